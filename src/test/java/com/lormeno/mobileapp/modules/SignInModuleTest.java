/*
 * Drives the "Sign In" module against the stub server and checks the token and session behaviour
 * that follow. A wrong password leaves the form open and no token on content URLs. The right one
 * stores a token that `addTokenToContentUrl` appends as a `token` query parameter, then returns to
 * the home screen. The second test moves the stored session start back past 30 minutes and expects
 * the app, on resume, to bring back the sign-in form.
 */
package com.lormeno.mobileapp.modules;

import android.content.Context;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;
import com.lormeno.mobileapp.authentication.AuthenticationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The "Sign In" module (token sign-in against the server) and the sign-in asked again once the session has timed out. */
public class SignInModuleTest extends StubServerTest {

    /**
     * Any content URL does; it is only passed to `addTokenToContentUrl` to see whether a token
     * gets appended.
     */
    private static final String URL = "http://127.0.0.1:8089/lists/news.xml";

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
    }

    private static AppDriver signIn(AppDriver app, String password) {
        return app.enter("User name", "demo").enter("Password", password).click("Sign in");
    }

    @Test
    public void aWrongPasswordStaysOnTheFormAndTheRightOneStoresTheTokenAndGoesBack() {
        AppDriver app = AppDriver.launch().click("Next").click("Done").click("Sign In");
        assertTrue("the form fills the screen", app.fillsTheModuleArea());
        signIn(app, "wrong");
        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertNotNull("still on the form", app.find("Sign in"));
        // Before a successful sign-in the URL comes back unchanged.
        assertEquals(URL, AuthenticationManager.addTokenToContentUrl(mContext, URL));

        signIn(app, "demo123");
        assertEquals("Signed in.", ShadowToast.getTextOfLatestToast());
        assertNull(app.find("Sign in"));
        assertNotNull("back home", app.find("All Modules"));
        assertEquals("only the right password is accepted", 1, mServer.received("/auth/signin").size());
        // After sign-in the token is appended as the first query parameter, "?token=".
        assertTrue(AuthenticationManager.addTokenToContentUrl(mContext, URL).startsWith(URL + "?token="));
        app.finish();
    }

    @Test
    public void resumingAfterTheSessionTimeoutAsksForSignInAgain() {
        AppDriver app = signIn(AppDriver.launch().click("Next").click("Done").click("Sign In"), "demo123");
        app.backgroundAndResume();
        // Resuming shortly after sign-in does not bring the form back.
        assertNull("within the 30 minute session", app.find("Sign in"));

        // Sets the session start 31 minutes back, just past the 30-minute limit. `commit` writes
        // synchronously, so the next resume sees it.
        mContext.getSharedPreferences("authentication_prefs", Context.MODE_PRIVATE).edit()
                .putLong("session_start", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        app.backgroundAndResume();
        assertNotNull("sent to the sign-in module", app.find("Sign in"));
        app.finish();
    }
}
