/*
 * Drives the launched app through its first-start tour by clicking "Next" then "Done", then checks
 * the screen texts, the action bar title and the flyout drawer as the user moves between modules
 * by tab, back key, flyout and link. JUnit runs the superclass @Before first, so the server is up
 * before setUp launches the app; each test gets its own driver, finished in tearDown.
 */
package com.lormeno.mobileapp;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as StartApp starts it (splash, configuration, tour, home screen), and the
 * action bar, tab bar and flyout menu that the configuration names take the user to its modules.
 */
public class AppStartTest extends StubServerTest {

    /**
     * Reassigned by the link test, so tearDown finishes whichever driver is current at the end.
     */
    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        mApp = AppDriver.launch();
    }

    @After
    public void tearDown() {
        mApp.finish();
    }

    /**
     * String.valueOf turns a missing title into "null", so a wrong screen fails the assertEquals
     * with a message rather than a NullPointerException.
     */
    private String title() {
        return String.valueOf(mApp.activity().getActionBar().getTitle());
    }

    @Test
    public void startsToHomeScreen() {
        assertTrue(mApp.texts().toString(), mApp.texts().contains("Welcome to Lormeno Bank"));
        mApp.click("Next").click("Done");
        List<String> texts = mApp.texts();
        assertFalse(texts.contains("Welcome to Lormeno Bank"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lormeno Bank", "News", "Accounts", "Sign In", "All Modules")));
        // The tab labels are expected to be the last three texts, in order; with 12 texts this
        // compares indices 9 to 11.
        assertTrue(texts.toString(), texts.subList(texts.size() - 3, texts.size()).equals(Arrays.asList("Home", "News", "All")));
        assertEquals("Home", title());
        assertFalse(mApp.activity().getFlyoutMenu().isDrawerOpen());
    }

    @Test
    public void tabsSwitchModulesAndBackReturns() {
        mApp.click("Next").click("Done");
        mApp.click("News");
        assertEquals("News", title());
        assertTrue(mApp.texts().contains("Branch opening hours extended"));
        mApp.click("All");
        assertEquals("All Modules", title());
        mApp.click("Reading List");
        assertEquals("Reading List", title());
        // Back returns to the module list the item was opened from, not to Home.
        mApp.back();
        assertEquals("All Modules", title());
        assertTrue(mApp.texts().contains("Photo Gallery"));
        mApp.click("Home");
        assertEquals("Home", title());
        assertTrue(mApp.texts().contains("Sign In"));
    }

    @Test
    public void aLinkToAModuleTheConfigurationLacksOpensTheHomeScreen() throws Exception {
        // The first driver is finished before the second opens, so tearDown only has the new one
        // to finish.
        mApp.click("Next").click("Done").finish();
        // The link names module 9999, which the configuration lacks, as the test name says; the
        // app is expected to fall back to Home.
        mApp = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SmartApplicationImpl.class)
                .setData(Uri.parse("comlormenomobileapp://launch/9999")));
        assertEquals("Home", title());
        assertTrue(mApp.texts().toString(), mApp.texts().contains("All Modules"));
    }

    @Test
    public void flyoutListsItemsAndOpensModule() {
        mApp.click("Next").click("Done");
        mApp.openFlyout();
        assertTrue(mApp.activity().getFlyoutMenu().isDrawerOpen());
        assertTrue(mApp.texts().containsAll(Arrays.asList("All Modules", "News", "Accounts", "Sign In", "Settings")));
        // One click on a flyout item both closes the drawer and opens that module.
        mApp.click("Accounts");
        assertFalse(mApp.activity().getFlyoutMenu().isDrawerOpen());
        assertEquals("Accounts", title());
        assertTrue(mApp.texts().toString(), mApp.texts().containsAll(Arrays.asList("Everyday Account", "1520.40")));
    }
}
