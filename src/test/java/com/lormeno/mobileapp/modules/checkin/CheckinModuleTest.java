/*
 * Drives the Check-in module on a running StubServer and fakes each QR scan by answering the
 * scanner activity's start with a result whose "capture_data" extra holds a JSON code. scan()
 * performs one scan from start to finish, and the single test depends on the order of its scans: a
 * wrong-kind code first, then a check-in, a refused redeem and an accepted one. Points are checked
 * on screen and through UserSettings, including after the module is reopened.
 */
package com.lormeno.mobileapp.modules.checkin;

import android.app.Activity;
import android.content.Intent;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Check-in" opened from "All Modules": a scanned check-in code earns its points once, a redeem
 * code needs enough points, and a code of the wrong kind earns nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckinModuleTest {

    /**
     * Set by the test's launch before any scan() call, which reads it.
     */
    private AppDriver mApp;

    /** Taps the button, checks the scanner was started and hands back the scanned code. */
    private void scan(String button, String code) {
        mApp.click(button);
        // Only Redeem needs a Proceed tap before the scanner starts; Check in starts it directly.
        if ("Redeem".equals(button)) {
            mApp.click("Proceed");
        }
        // This takes the intent the tap queued; if nothing was started it is null, and the next
        // line fails with a NullPointerException.
        Intent started = shadowOf(mApp.activity()).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), started.getComponent().getClassName());
        // The scanner's answer is delivered back to the module's activity. In the codes, type 1
        // acts as a check-in code and type 2 as a redeem code, as the assertions below show.
        shadowOf(mApp.activity()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("capture_data", code));
        // Lets the work the result triggers finish before anything is asserted.
        mApp.settle();
    }

    private void assertShown(String... texts) {
        assertTrue(mApp.texts().toString(), mApp.texts().containsAll(Arrays.asList(texts)));
    }

    @Test
    public void scannedCodesEarnAndRedeemPoints() throws Exception {
        StubServer server = StubServer.start();
        try {
            mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Check-in");
            assertTrue("the screen fills the module area", mApp.fillsTheModuleArea());
            scan("Check in", "{\"points\":10,\"text\":\"City gym\",\"type\":2}");
            // A type 2 code scanned through Check in leaves the balance at its starting 0.
            assertEquals("a redeem code does not check in", 0, new UserSettings(mApp.activity()).getCurrentPoints());

            scan("Check in", "{\"points\":10,\"text\":\"City gym\",\"type\":1}");
            assertShown("City gym", "You have earned 10pts for Checkin");
            // After one check-in the button stays disabled.
            assertFalse("one check-in at a time", mApp.find("Check in").isEnabled());

            // 20 points asked against a balance of 10 is refused.
            scan("Redeem", "{\"points\":20,\"text\":\"Movie ticket\",\"type\":2}");
            assertShown("Sorry you don't have enough points");
            // 5 against 10 is accepted: current points drop to 10 - 5 = 5, and total earned stays
            // 10.
            scan("Redeem", "{\"points\":5,\"text\":\"Free coffee\",\"type\":2}");
            assertShown("Enjoy your new Free coffee", "5", "10");
            // Leaving and reopening the module shows that the balances were stored and are not
            // just on screen.
            mApp.back().back().click("All Modules").click("Check-in");
            assertShown("My points", "5", "Total points earned", "10");
            UserSettings points = new UserSettings(mApp.activity());
            assertEquals(5, points.getCurrentPoints());
            assertEquals(10, points.getTotalPoints());
        } finally {
            // Runs even when an assertion fails, so the server is always closed.
            server.close();
        }
    }
}
