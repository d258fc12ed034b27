/*
 * Drives the content modules as a user would, through AppDriver against the stub server that
 * StubServerTest provides. Most tests start at home(), which clicks through the two-page tour
 * shown at first start. Each test then opens a module from All Modules and checks the texts, web
 * view state or toast it produces, and ends with finish().
 */
package com.lormeno.mobileapp.modules;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The modules that show content: "Offers" (a list from the server), "About" (a web page), "Rewards"
 * (a native screen), "Loan Planner" (an applet zip downloaded and unzipped), "Beacon Settings", and
 * the "Getting Started" tour (shown once at first start, again on request).
 */
public class ContentModulesTest extends StubServerTest {

    private static AppDriver home() {
        // Next and Done pass the two tour pages, leaving the home screen.
        return AppDriver.launch().click("Next").click("Done");
    }

    @Test
    public void offersAboutAndRewardsShowTheirContent() {
        AppDriver app = home().click("All Modules").click("Offers");
        // On failure, the message lists every text that is shown.
        assertTrue(app.texts().toString(), app.texts().contains("This month: no fee home loans"));
        app.back().click("About");
        assertEquals("http://127.0.0.1:8089/pages/about.html", shadowOf(app.findView(WebView.class)).getLastLoadedUrl());
        app.menu(R.id.options_menu_item_list_refresh);
        // The refresh menu item reloads the page that is already loaded once; it does not load a
        // new URL.
        assertEquals(1, shadowOf(app.findView(WebView.class)).getReloadInvocations());
        app.back().click("Rewards");
        assertTrue(app.texts().toString(), app.texts().contains("My points"));
        app.finish();
    }

    @Test
    public void theLoanPlannerAppletIsDownloadedUnzippedAndItsPageLoaded() throws Exception {
        AppDriver app = home().click("All Modules").click("Loan Planner");
        WebView webView = app.findView(WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The applet page must run with both file-URL access settings off.
        assertFalse("its scripts read no other file", webView.getSettings().getAllowFileAccessFromFileURLs() || webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(url, url.startsWith("file:") && url.endsWith("/index.html"));
        String page = new String(Files.readAllBytes(Paths.get(new URI(url.replaceFirst("^file:/+", "file:/")))));
        assertTrue(page, page.contains("Plan your repayments."));
        // The stylesheet must lie in css/ next to index.html, which shows the zip was unpacked
        // with its folders kept.
        assertTrue("the stylesheet beside it", Files.isRegularFile(Paths.get(new URI(url.replaceFirst("^file:/+", "file:/").replace("index.html", "css/site.css")))));
        app.finish();
    }

    @Test
    public void beaconServicesStayOffWhileTheAppHasNoBeaconFeature() {
        AppDriver app = home().click("All Modules").click("Beacon Settings").click("Enable beacon services");
        // Tapping the option leaves the box unchecked.
        assertFalse(app.findView(CheckBox.class).isChecked());
        assertEquals(app.activity().getString(R.string.gimbal_not_enabled_in_app), ShadowToast.getTextOfLatestToast());
        app.finish();
    }

    @Test
    public void theTourIsShownOnceAtStartAndAgainFromTheModuleAndSettings() {
        AppDriver app = AppDriver.launch();
        assertNotNull(app.find("Welcome to Lormeno Bank"));
        app.click("Next");
        assertNotNull(app.find("Find everything under All Modules"));
        app.click("Done");
        // Done closes the tour, and home shows All Modules.
        assertNull(app.find("Done"));
        assertNotNull(app.find("All Modules"));
        app.finish();

        app = AppDriver.launch();
        // The second launch goes straight to home, so the tour is shown only once on its own.
        assertNull("not again at the next start", app.find("Welcome to Lormeno Bank"));
        app.click("All Modules").click("Getting Started");
        assertNotNull(app.find("Welcome to Lormeno Bank"));
        app.click("Next").click("Done");
        // Settings offers the tour again, as the module does.
        app.click("Settings").click("Show the app instructions again");
        assertNotNull(app.find("Welcome to Lormeno Bank"));
        app.finish();
    }
}
