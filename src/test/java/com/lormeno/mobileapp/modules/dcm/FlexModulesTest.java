package com.lormeno.mobileapp.modules.dcm;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The flex modules opened from "All Modules": "Events" lists the server's items and syncs an added
 * one, "Store Finder" orders and limits its stores by the phone's position, "Photo Studio" stores
 * and caches the overlays of its configuration and refuses an item without its required title (its
 * camera step is a device: not run here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlexModulesTest {

    private StubServer mServer;
    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    private void assertShown(String... texts) {
        assertTrue(mApp.texts().toString(), mApp.texts().containsAll(Arrays.asList(texts)));
    }

    @Test
    public void eventsListsTheServersItemsAndSyncsAnAddedOne() {
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Events");
        assertShown("Home buyer seminar", "Retirement planning");
        mApp.menu(R.id.options_menu_item_add).menu(R.id.options_menu_item_save);
        assertEquals(mApp.activity().getString(R.string.missing_required_fields), ShadowToast.getTextOfLatestToast());
        mApp.enter("Title", "Budget clinic").enter("Summary", "Friday 2pm").menu(R.id.options_menu_item_save);
        assertShown("Budget clinic", "Home buyer seminar");
        List<Map<String, String>> sent = mServer.received("/upload/events");
        assertEquals(1, sent.size());
        assertEquals("Budget clinic", sent.get(0).get("title"));
    }

    @Test
    public void storeFinderListsTheNearestStoreFirst() {
        AppDriver.setLocation(40.7098, -74.0100);
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Store Finder");
        List<String> texts = mApp.texts();
        assertTrue(texts.toString(), texts.contains("Mall ATM") && texts.indexOf("Station ATM") < texts.indexOf("Mall ATM"));
    }

    @Test
    public void storeFinderLeavesOutStoresBeyondTheMaximumDistance() {
        AppDriver.setLocation(42.3601, -71.0589);
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Store Finder");
        assertTrue("about 190 miles away: " + mApp.texts(), mApp.texts().stream().noneMatch(t -> t.endsWith("ATM")));
    }

    @Test
    public void photoStudioStoresAndCachesItsOverlays() {
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Photo Studio");
        assertShown("Frame");
        Cursor overlays = DatabaseManager.getInstance().openDatabase()
                .rawQuery(new FlexOverlayDataTable(mApp.activity(), "1032").queryOverlayImageTable(), null);
        assertTrue(overlays.moveToFirst());
        assertEquals("frame-park", overlays.getString(overlays.getColumnIndex(FlexOverlayDataTable.COL_FILE_ID)));
        String url = overlays.getString(overlays.getColumnIndex(FlexOverlayDataTable.COL_URL));
        assertTrue(url, url.endsWith("/images/park.png"));
        assertEquals(1, overlays.getCount());
        overlays.close();
        File cached = new File(mApp.activity().getCacheDir(), "images/" + url.hashCode());
        assertNotNull("the downloaded overlay is cached", BitmapFactory.decodeFile(cached.getPath()));

        mApp.menu(R.id.options_menu_item_add).menu(R.id.options_menu_item_save);
        assertEquals(mApp.activity().getString(R.string.missing_required_fields), ShadowToast.getTextOfLatestToast());
        assertTrue("the title is required: not saved", mServer.received("/upload/overlays").isEmpty());
    }
}
