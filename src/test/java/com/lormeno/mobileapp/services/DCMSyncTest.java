/*
 * Tests DCMSyncRemoteSvrService on the Events flex table, mboId 1030, by opening Events, changing
 * rows in the table directly and running a sync on the StubServer. After a good sync, a row
 * created on the device is posted and its created flag cleared, and a deleted row is posted as
 * inactive and then removed. With no server the flag stays. A 401 reply leaves the flag too, and
 * is announced by a local broadcast to the module.
 */
package com.lormeno.mobileapp.services;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DCMSyncRemoteSvrService's rules on the Events flex module (mboId 1030, sendToServer). */
public class DCMSyncTest extends StubServerTest {

    private AppDriver mApp;
    private Context mContext;
    private FlexModuleDataTable mTable;

    @Before
    public void setUp() throws Exception {
        // Opening Events fills the table, and the first test relies on it holding at least one
        // row.
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Events");
        mContext = RuntimeEnvironment.getApplication();
        mTable = new FlexModuleDataTable(mContext, "1030");
    }

    /**
     * Returns null when no row has the GUID, so assertNull can confirm that a row was deleted.
     */
    private ContentValues row(String guid) {
        ArrayList<ContentValues> rows = mTable.getContentValues(null, "GUID=?", new String[] {guid}, null);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    private void sync() {
        DCMSyncRemoteSvrService.startSyncServerService(mContext, "sync");
        // Lets the service's work run to its end before anything is checked.
        mApp.settle();
    }

    @Test
    public void sentRowsClearedAndInactiveRowDeleted() {
        // The first row in the table came from the server when Events opened.
        String serverGuid = mTable.getContentValues(null, null, null, null).get(0).getAsString("GUID");
        // A new row with GUID d1, whose MAF_IsCreatedOnDevice reads 1 until a sync succeeds.
        mTable.insertRow(mTable.addStaticColsForInsert(new ContentValues(), 1, 1, 1, "d1"));
        // The row is not gone yet: the post sends it with MAF_IsActive 0, and it disappears only
        // after the sync.
        mTable.deleteDCMRow(1, serverGuid);
        sync();
        List<Map<String, String>> posts = mServer.received("/upload/events");
        // The deleted row is posted first, then the new one.
        assertEquals(2, posts.size());
        assertEquals(serverGuid, posts.get(0).get("GUID"));
        assertEquals("0", posts.get(0).get("MAF_IsActive"));
        assertEquals("d1", posts.get(1).get("GUID"));
        // A successful post clears the created flag.
        assertEquals("0", row("d1").getAsString("MAF_IsCreatedOnDevice"));
        assertNull(row(serverGuid));
    }

    /** No server: the row stays flagged; a 401 (stale sign-in token) tells the module to ask for a sign-in. */
    @Test
    public void failureKeepsFlagsAndUnauthorizedAsksSignIn() throws Exception {
        mTable.insertRow(mTable.addStaticColsForInsert(new ContentValues(), 1, 1, 1, "d2"));
        // With the server closed the post fails, so the flag must stay 1.
        mServer.close();
        sync();
        assertEquals("1", row("d2").getAsString("MAF_IsCreatedOnDevice"));

        // A fresh server is needed so the next sync gets a reply, here the 401.
        mServer = StubServer.start();
        List<Intent> told = new ArrayList<>();
        // Listens for the module's change broadcast, named with mboId 1030 at the end.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("event_dcm_content_change1030"));
        AuthenticationManager.commitAuthToken(mContext, "stale");
        sync();
        assertEquals("1", row("d2").getAsString("MAF_IsCreatedOnDevice"));
        // Exactly one broadcast arrives, carrying the 401 and marked as coming from the sync
        // service.
        assertEquals(1, told.size());
        assertEquals(401, told.get(0).getIntExtra("HTTP_Response", 0));
        assertTrue(told.get(0).getBooleanExtra("sync_service", false));
    }
}
