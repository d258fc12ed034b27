/*
 * Drives the app from its first-start screens into the News module and checks, against the stub
 * server, that the module's config and list content are fetched and stored. The inherited mServer
 * field is closed to make downloads fail, and in one test a newly started server is assigned back
 * to it so a later tap can retry. saved() reads the stored config for module id "1001", the id
 * these tests use for News, and the content test listens for that module's local broadcast.
 */
package com.lormeno.mobileapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The download services as a module uses them: ConfigDownloadService fetches the module's config
 * from its configUrl into the prefs, ContentDownloadService its list content into its table.
 */
public class ModuleDownloadTest extends StubServerTest {

    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        // Tapping "Next" then "Done" passes the first-start screens, so every test begins from the
        // same screen.
        mApp = AppDriver.launch().click("Next").click("Done");
    }

    private JSONObject saved() {
        // The failure test expects this to return null when no config was stored for "1001".
        return ModuleConfigJsonPrefs.getInstance(RuntimeEnvironment.getApplication()).getModuleConfigJsonObject("1001");
    }

    @Test
    public void moduleConfigFetchedSavedAndUsed() throws Exception {
        mApp.click("News");
        String served = new String(Files.readAllBytes(Paths.get("stubs/server/content/modules/news/config.json")), StandardCharsets.UTF_8);
        // Both sides go through JSONObject.toString, so whitespace and layout in the served file
        // do not affect the comparison.
        assertEquals(new JSONObject(served).toString(), saved().toString());
        assertEquals("News", String.valueOf(mApp.activity().getActionBar().getTitle()));
        assertTrue(mApp.texts().contains("Branch opening hours extended"));
    }

    /** Server unreachable: the wait ends without the module, and a later tap tries again. */
    @Test
    public void failedDownloadLeavesModuleClosedAndRetries() throws Exception {
        // With the server closed, the config download fails; the title staying "Home" and no
        // "Loading" text show the wait ended without opening the module.
        mServer.close();
        mApp.click("News");
        assertEquals("Home", String.valueOf(mApp.activity().getActionBar().getTitle()));
        assertFalse(mApp.texts().toString(), mApp.texts().contains("Loading"));
        assertNull(saved());
        // The new server is assigned to the field so later requests reach it; tapping Home and
        // then News starts the download again.
        mServer = StubServer.start();
        mApp.click("Home").click("News");
        assertEquals("News", String.valueOf(mApp.activity().getActionBar().getTitle()));
        assertTrue(mApp.texts().contains("Branch opening hours extended"));
    }

    /** Content is stored and its count broadcast; a failed download says -1 and keeps the stored rows. */
    @Test
    public void listContentStoredBroadcastAndKeptOnFailure() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The default -2 tells a broadcast without the status extra apart from the -1 that
                // reports a failed download.
                statuses.add(intent.getIntExtra("key_list_content_status", -2));
            }
        }, new IntentFilter("event_listdata_content_change1001"));
        mApp.click("News");
        ListDataTable table = new ListDataTable(context, "1001");
        // Opening News gives exactly one broadcast, carrying 3, and the table holds the same three
        // rows.
        assertEquals(Arrays.asList(3), statuses);
        assertEquals(3, table.getContentValues(null, null, null, null).size());

        mServer.close();
        // A direct call with the server closed forces a failed content download for the same
        // module and list.
        ContentDownloadService.downloadContentXml(context, "http://127.0.0.1:8089/lists/news.xml", "1001", true);
        // settle lets the download and its broadcast finish before the checks run.
        mApp.settle();
        assertEquals(Arrays.asList(3, -1), statuses);
        // Still three rows: a failed download leaves the stored content as it was.
        assertEquals(3, table.getContentValues(null, null, null, null).size());
    }
}
