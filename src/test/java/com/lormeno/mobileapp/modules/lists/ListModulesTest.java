package com.lormeno.mobileapp.modules.lists;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.modules.lists.socialmedia.YouTubeModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list modules opened as a user does (home, All Modules, title) against the stand-in server:
 * News rows and detail, News refined by a keyword, a bookmark shown in Bookmarks, a note kept in
 * My Notes, a pick kept in the Reading List, Branches with and without a location fix and
 * refreshed, Photo Gallery folders and rows and a photo posted from its camera screen, Headlines
 * rows, Videos (its feed pointed at the stand-in server) and the All Modules and flyout menu lists.
 */
public class ListModulesTest extends StubServerTest {

    private AppDriver mApp;

    private AppDriver open(String title) {
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules");
        return mApp.click(title);
    }

    /** The module container shown. */
    private Object module() {
        return mApp.activity().getSupportFragmentManager().findFragmentById(R.id.module_layout);
    }

    private boolean menuShows(int itemId) {
        android.view.MenuItem item = shadowOf(mApp.activity()).getOptionsMenu().findItem(itemId);
        return item != null && item.isVisible();
    }

    @Test
    public void newsItemBookmarkedIsListedInBookmarks() {
        List<String> texts = open("News").texts();
        assertTrue(texts.containsAll(Arrays.asList("Branch opening hours extended", "New savings account", "Mobile app update")));
        assertTrue(mApp.click("New savings account").texts().contains("Save every month and earn bonus interest on your whole balance."));
        assertFalse(menuShows(R.id.options_menu_item_list_refresh));
        mApp.menu(R.id.options_menu_item_bookmark).back().back().click("Bookmarks");
        assertTrue(mApp.texts().containsAll(Arrays.asList("News", "    New savings account")));
        assertNull(mApp.find("    Mobile app update"));
        // a long press on the group title drops the module's bookmarks
        mApp.longClick("News");
        assertNull(mApp.find("    New savings account"));
        // News opened again: its list comes back unchanged (304) and shows the stored rows
        mApp.back().click("News").click("New savings account").menu(R.id.options_menu_item_bookmark).back().back().click("Bookmarks");
        // a tap opens the item in its own module
        texts = mApp.click("    New savings account").texts();
        assertTrue(texts.containsAll(Arrays.asList("News", "Save every month and earn bonus interest on your whole balance.")));
    }

    @Test
    public void newsRefinedByAKeywordListsTheItemsCarryingIt() {
        open("News").menu(R.id.options_menu_item_list_refine).click("savings").click("OK");
        List<String> texts = mApp.texts();
        assertTrue(texts.contains("New savings account"));
        assertFalse(texts.contains("Branch opening hours extended") || texts.contains("Mobile app update"));
    }

    @Test
    public void noteAddedIsListedAndKeptOnReopening() {
        assertTrue(open("My Notes").texts().contains("No notes yet: add one"));
        // an empty form is not saved: the form stays
        mApp.menu(R.id.options_menu_item_eugl_add).menu(R.id.options_menu_item_eugl_save);
        assertEquals(mApp.activity().getString(R.string.Please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(menuShows(R.id.options_menu_item_eugl_save));
        mApp.enter("Title", "Buy milk").enter("Note", "two litres").menu(R.id.options_menu_item_eugl_save);
        assertTrue(menuShows(R.id.options_menu_item_eugl_add));
        mApp.back().click("My Notes");
        assertTrue(mApp.texts().contains("Buy milk"));
        assertTrue(mApp.click("Buy milk").texts().contains("two litres"));
        // an edit updates the note in place
        mApp.menu(R.id.options_menu_item_eugl_edit).enter("Title", "Buy bread").menu(R.id.options_menu_item_eugl_save);
        mApp.back().click("My Notes");
        assertTrue(mApp.texts().contains("Buy bread"));
        assertNull(mApp.find("Buy milk"));
    }

    @Test
    public void itemPickedIntoReadingListIsListedOnReopening() {
        assertTrue(open("Reading List").texts().contains("Nothing here yet"));
        mApp.menu(R.id.options_menu_item_usil_add);
        assertTrue(mApp.texts().containsAll(Arrays.asList("Buying your first home", "Refinancing", "Budgeting basics")));
        mApp.click("Refinancing").menu(R.id.options_menu_item_usil_save);
        assertTrue(menuShows(R.id.options_menu_item_usil_delete));
        assertFalse(menuShows(R.id.options_menu_item_usil_save));
        mApp.back().back().back().click("Reading List");
        assertTrue(mApp.texts().contains("Refinancing"));
        assertNull(mApp.find("Budgeting basics"));
        // taken off again from its detail
        mApp.click("Refinancing").menu(R.id.options_menu_item_usil_delete);
        assertTrue(menuShows(R.id.options_menu_item_usil_save));
    }

    @Test
    public void branchesAskForALocationWithoutAFix() {
        List<String> texts = open("Branches").texts();
        assertTrue(texts.containsAll(Arrays.asList("Location settings", "Use my current location", "Enter a ZIP code")));
        assertNull(mApp.find("City branch"));
        // a wrong ZIP code is refused; a valid one relaunches Branches once, so Back leaves it
        mApp.click("Enter a ZIP code").enter("ZIP code", "123").click("OK");
        assertEquals(mApp.activity().getString(R.string.location_settings_invalid_zip), ShadowToast.getTextOfLatestToast());
        // Robolectric's geocoder finds no place, so a fix stands in for the one it would give
        AppDriver.setLocation(40.71, -74.0);
        assertTrue(mApp.enter("ZIP code", "10007").click("OK").texts().contains("City branch"));
        mApp.back().click("News").click("New savings account");
        assertTrue(menuShows(R.id.options_menu_item_bookmark));
    }

    @Test
    public void branchesAreListedWithAFix() {
        AppDriver.setLocation(40.71, -74.0);
        List<String> texts = open("Branches").texts();
        assertTrue(texts.containsAll(Arrays.asList("City branch", "1 Main Street", "Harbour branch", "20 Wharf Road")));
        assertFalse(texts.contains("Location settings"));
        assertTrue(mApp.click("Harbour branch").texts().containsAll(Arrays.asList("20 Wharf Road, Springfield", "555-0101")));
        // Refresh shows Branches relaunched once: Back leaves it, and a News item offers its bookmark
        mApp.back();
        Object before = module();
        assertTrue(mApp.menu(R.id.options_menu_item_list_refresh).texts().contains("City branch"));
        assertNotSame(before, module());
        mApp.back().click("News").click("New savings account");
        assertTrue(menuShows(R.id.options_menu_item_bookmark));
    }

    @Test
    public void galleryAndHeadlinesListTheServedItems() {
        // the gallery opens on its folders, shown again by a refresh; a folder lists its photos
        open("Photo Gallery");
        Object before = module();
        assertTrue(mApp.menu(R.id.options_menu_item_list_refresh).texts().containsAll(Arrays.asList("Waterfront", "Parks")));
        assertNotSame(before, module());
        assertTrue(mApp.click("Parks").texts().contains("City park"));
        assertNull(mApp.find("Harbour at dusk"));
        // a photo picked for the camera screen is posted on Submit, then the list is back
        Intent picker = shadowOf(mApp.menu(R.id.options_menu_item_pg_camera).activity()).getNextStartedActivity();
        shadowOf(mApp.activity()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/content/images/park.png"))));
        mApp.settle().click("Submit");
        assertTrue("the photo is posted", mServer.received("/upload/photos").stream().anyMatch(p -> p.containsKey("image")));
        assertTrue(mApp.texts().contains("City park"));
        mApp.back().back().click("Headlines");
        List<String> texts = mApp.texts();
        assertTrue(texts.containsAll(Arrays.asList("Rates unchanged this month", "Scam warning", "Fri, 08 Mar 2024 09:00:00 GMT")));
        assertTrue(texts.indexOf("Rates unchanged this month") < texts.indexOf("Scam warning"));
        assertTrue(mApp.click("Scam warning").texts().contains("We never ask for your password by email or text."));
    }

    @Test
    public void anOpenHeadlinesListRefreshesAtTheIntervalPickedInSettings() {
        open("Settings").click("Auto-refresh").click("Every 5 minutes").back().click("Headlines");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1:8089/lists/rss.xml", refresh.getStringExtra("service_extra1"));
    }

    @Test
    public void videosListTheUploadsOfTheConfiguredUser() {
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules");
        // set after the launch, which puts the app's statics back
        YouTubeModule.UPLOAD_URL = "http://127.0.0.1:8089/youtube/users/";
        assertTrue(mApp.click("Videos").texts().containsAll(Arrays.asList("Opening an account in the app", "Paying with your phone")));
        assertTrue(mApp.click("Paying with your phone").texts().contains("Add your card to your phone and pay at the till."));
    }

    @Test
    public void allModulesAndFlyoutListTheConfiguredModules() {
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules");
        List<String> texts = mApp.texts();
        List<String> first = Arrays.asList("News", "Reading List", "Bookmarks", "My Notes", "Branches", "Photo Gallery", "Headlines", "Videos");
        assertEquals(first, texts.subList(0, first.size()));
        assertTrue(mApp.click("Borrowing Power").texts().contains("Borrowing Power"));
        mApp.back().openFlyout();
        assertTrue(mApp.texts().containsAll(Arrays.asList("Home", "All Modules", "Accounts", "Sign In", "Settings")));
    }
}
