/*
 * Checks AuthenticationManager's static rules, which read and write the app's shared preferences
 * and the AppConfigDataPrefs singleton. Each test resets that singleton, stores sign-in state with
 * the commit methods, then asks needsAuthentication with the stored or a passed sign-in type. Its
 * last argument is true at start (splash) and false on resume. Other tests check how tokens are
 * appended to URLs and where the OAuth module config decides the token goes.
 */
package com.lormeno.mobileapp.authentication;

import android.content.Context;

import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.scribe.model.Token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sign-in state rules: when the splash screen and a resumed screen must ask for sign-in, and how tokens join URLs. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationManagerTest {

    private Context mContext;

    @Before
    public void setUp() {
        // The reset comes first, so the next getInstance builds an instance on this test's
        // application and not one bound to an earlier test's.
        Singletons.reset(AppConfigDataPrefs.class);
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Moves the stored session start back, as time passing would. */
    private void sessionStartedMinutesAgo(long minutes) {
        // The file and key names must match what AuthenticationManager writes. commit is
        // synchronous, so the next check already sees the value; 6 minutes sets the start 360000
        // ms back.
        mContext.getSharedPreferences("authentication_prefs", Context.MODE_PRIVATE).edit()
                .putLong("session_start", System.currentTimeMillis() - minutes * 60 * 1000).commit();
    }

    @Test
    public void tokenSignInIsNeededUntilATokenIsStoredAndAgainWhenTheSessionTimesOut() {
        // With type "Token" stored and no token, sign-in is needed only at start. The first
        // argument acts as the timeout in minutes: with 5, a session begun 4 minutes ago holds and
        // one begun 6 minutes ago has timed out.
        AuthenticationManager.commitAuthInfo(mContext, "5", "Token", "auth");
        assertTrue(AuthenticationManager.needsAuthentication(mContext, null, true));
        assertFalse("no token yet, but not at start", AuthenticationManager.needsAuthentication(mContext, null, false));

        AuthenticationManager.commitAuthToken(mContext, "abc");
        // The timeout is measured from the start recorded here.
        AuthenticationManager.startSessionTimer(mContext);
        assertFalse(AuthenticationManager.needsAuthentication(mContext, null, true));
        assertFalse(AuthenticationManager.needsAuthentication(mContext, null, false));

        sessionStartedMinutesAgo(4);
        assertFalse(AuthenticationManager.needsAuthentication(mContext, null, false));
        sessionStartedMinutesAgo(6);
        assertTrue("timed out", AuthenticationManager.needsAuthentication(mContext, null, false));
        assertTrue(AuthenticationManager.needsAuthentication(mContext, "Token", true));

        // An empty timeout turns the expiry off, even for the 6-minute-old session.
        AuthenticationManager.commitAuthInfo(mContext, "", "Token", "auth");
        assertFalse("no timeout configured: the session never ends",
                AuthenticationManager.needsAuthentication(mContext, null, false));
    }

    @Test
    public void activationOAuthAndSessionSignInFollowTheirOwnStoredState() {
        // Nothing is stored yet, so a null type means no sign-in.
        assertFalse("no sign-in configured", AuthenticationManager.needsAuthentication(mContext, null, true));

        assertTrue(AuthenticationManager.needsAuthentication(mContext, "Activation", true));
        AuthenticationManager.commitActivated(mContext, true);
        assertFalse(AuthenticationManager.needsAuthentication(mContext, "Activation", true));

        assertTrue(AuthenticationManager.needsAuthentication(mContext, "OAuth", true));
        AuthenticationManager.commitOAuthToken(mContext, new Token("oauth-token", ""));
        assertEquals("oauth-token", AuthenticationManager.getOAuthTokenValue(mContext));
        assertFalse(AuthenticationManager.needsAuthentication(mContext, "OAuth", true));
        // Storing null clears the token, and sign-in is needed again.
        AuthenticationManager.commitOAuthToken(mContext, null);
        assertTrue(AuthenticationManager.needsAuthentication(mContext, "OAuth", true));

        AuthenticationManager.commitAuthToken(mContext, "abc");
        // Session asks at every start even with a token stored, but never on resume.
        assertTrue("a session sign-in is asked on every start",
                AuthenticationManager.needsAuthentication(mContext, "Session", true));
        assertFalse(AuthenticationManager.needsAuthentication(mContext, "Session", false));
    }

    @Test
    public void tokensAreAddedToUrlsAsEncodedParameters() {
        String url = "http://127.0.0.1:8089/modules/1001/content.xml";
        // With no token stored, the URL comes back unchanged.
        assertEquals(url, AuthenticationManager.addTokenToContentUrl(mContext, url));

        AuthenticationManager.commitAuthToken(mContext, "a b&c");
        // The token is percent-encoded (space to %20, & to %26). It is joined with "?" or, when
        // the URL already has a query, with "&".
        assertEquals(url + "?token=a%20b%26c", AuthenticationManager.addTokenToContentUrl(mContext, url));
        assertEquals(url + "?v=2&token=a%20b%26c", AuthenticationManager.addTokenToContentUrl(mContext, url + "?v=2"));

        // Here the parameter is access_token, and the token value is the one passed in, not a
        // stored one.
        assertEquals("https://h/api?x=1&access_token=t1", AuthenticationManager.getOAuthURL(mContext, "https://h/api?x=1", "t1"));
        assertEquals("https://h/api?access_token=t1", AuthenticationManager.getOAuthURL(mContext, "https://h/api", "t1"));
    }

    @Test
    public void theOAuthModuleOfTheAppConfigDecidesWhereTheTokenGoes() throws Exception {
        AppConfigDataPrefs.getInstance(mContext).saveAppConfigJsonString("{\"modules\":[{\"id\":\"home\",\"mboId\":\"1\"},"
                + "{\"id\":\"login\",\"mboId\":\"2\",\"dataType\":\"UserAuthentication\",\"authType\":\"OAuth\",\"tokenInHeader\":false}]}");
        // Saving the app config alone sets up no OAuth properties, so the header default of true
        // holds.
        assertTrue("no OAuth module set up yet", AuthenticationManager.sendOauthTokenInHeader(mContext));

        // The login module's config is copied into the sign-in state; its mboId "2" and
        // tokenInHeader false are then read back from there.
        AuthenticationManager.commitOAuthProperties(mContext,
                AppConfigDataPrefs.getInstance(mContext).getModuleConfigDataFromPrefsById("login"));
        assertEquals("2", AuthenticationManager.getOAuthProperties(mContext).mboId);
        assertFalse(AuthenticationManager.sendOauthTokenInHeader(mContext));
    }
}
