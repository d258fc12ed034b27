/*
 * Drives OAuth sign-in through `processCallBack` the way the web view would, handing it each URL
 * the provider redirects to. An implicit-flow callback is read for its access token at once. A
 * code callback starts an exchange at the module's token URL, which here is a local `HttpServer`
 * whose status and answer each test sets. `AsyncTask` work runs inline, so idling the main looper
 * is enough for the exchange result to reach the object and `AuthenticationManager`. One test also
 * builds the authorization URL and checks how the client, redirect and scope values are encoded
 * into it.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OAuth sign-in as the web view drives it: the callback URL the provider redirects to carries
 * either the access token (implicit flow) or a code that is exchanged at the token URL, served
 * here by a small server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OauthAuthenticationTest {

    /**
     * This is the redirect URI the app uses when the module sets no `callbackUrl`. In form and
     * query values it appears escaped as com.lormeno.mobileapp%3A%2F%2Foauth-callback.
     */
    private static final String CALLBACK = "com.lormeno.mobileapp://oauth-callback";

    private HttpServer mServer;
    /**
     * It is written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String mTokenRequestBody;
    private int mTokenStatus = 200;
    /**
     * It must be set before any code callback reaches the server, because the handler encodes it
     * as the response body.
     */
    private String mTokenAnswer;
    private String mTokenUrl;
    private Activity mActivity;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the token
        // URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/token", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // The method and raw body are recorded together so a test can check both in one
                // string.
                mTokenRequestBody = exchange.getRequestMethod() + " " + body.toString("UTF-8");
            }
            byte[] answer = mTokenAnswer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, so the client reads the whole answer and nothing
            // more.
            exchange.sendResponseHeaders(mTokenStatus, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        mTokenUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/token";
        // Background `AsyncTask` work runs at once on the calling thread, leaving only the
        // main-looper step to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mWebView = new WebView(mActivity);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private OauthAuthentication signIn() throws Exception {
        // The spaces in the client id and the scope show how values are percent-encoded. The auth
        // URL already has a query, so added parameters follow with an ampersand.
        JSONObject module = new JSONObject().put("id", "login").put("mboId", "7").put("authType", "OAuth")
                .put("clientId", "app 1").put("clientSecret", "s3cret").put("scope", "read write")
                .put("authUrl", "https://provider.example/authorize?lang=en")
                .put("tokenUrl", mTokenUrl);
        // A new object on each call starts unauthenticated, while any token stored earlier remains
        // in `AuthenticationManager`.
        return new OauthAuthentication(mActivity, null, false, false, "", new ConfigJsonModuleData(module, false));
    }

    @Test
    public void anImplicitCallbackStoresTheTokenFromTheUrlOnce() throws Exception {
        OauthAuthentication auth = signIn();
        // A URL that is not the callback is not taken: false comes back and nothing is stored.
        assertFalse(auth.processCallBack(mWebView, "https://provider.example/login?next=1"));
        assertFalse(auth.isAuthenticated());

        // In the implicit flow the token is read from the URL fragment, and true means the
        // callback was handled.
        assertTrue(auth.processCallBack(mWebView, CALLBACK + "#access_token=tok-1&token_type=bearer"));
        assertTrue(auth.isAuthenticated());
        assertEquals("tok-1", AuthenticationManager.getOAuthTokenValue(mActivity));
        // The same object accepts only its first callback, so a second one returns false and
        // leaves "tok-1" stored.
        assertFalse("handled once", auth.processCallBack(mWebView, CALLBACK + "#access_token=tok-2"));
        assertEquals("tok-1", AuthenticationManager.getOAuthTokenValue(mActivity));

        // A token in the query works as well, and a new sign-in overwrites the stored token.
        assertTrue(signIn().processCallBack(mWebView, CALLBACK + "?access_token=tok-3"));
        assertEquals("tok-3", AuthenticationManager.getOAuthTokenValue(mActivity));
    }

    @Test
    public void aCodeCallbackIsExchangedAtTheTokenUrl() throws Exception {
        mTokenAnswer = "{\"access_token\":\"tok-json\",\"token_type\":\"bearer\"}";
        OauthAuthentication auth = signIn();
        // True comes back as soon as the exchange starts. The result is applied only once the main
        // looper is idled.
        assertTrue(auth.processCallBack(mWebView, CALLBACK + "?code=c0de%2F1&state=x"));
        shadowOf(Looper.getMainLooper()).idle();
        // The body is a form-encoded POST. The code shows as c0de%2F1, just as in the callback.
        // The space in the client id becomes %20, and the callback's colon and slashes are
        // escaped.
        assertEquals("POST grant_type=authorization_code&code=c0de%2F1&redirect_uri=com.lormeno.mobileapp%3A%2F%2Foauth-callback"
                + "&client_id=app%201&client_secret=s3cret", mTokenRequestBody);
        assertTrue(auth.isAuthenticated());
        assertEquals("tok-json", AuthenticationManager.getOAuthTokenValue(mActivity));

        // A form-encoded token answer is also accepted, and its `access_token` field is taken.
        mTokenAnswer = "access_token=tok-form&expires=3600";
        assertTrue(signIn().processCallBack(mWebView, CALLBACK + "?code=c2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-form", AuthenticationManager.getOAuthTokenValue(mActivity));
    }

    @Test
    public void theStandInServerGivesItsOwnTokenForACode() throws Exception {
        StubServer stub = StubServer.start();
        try {
            // The token URL is pointed at `StubServer`, which records each request it gets by
            // path.
            mTokenUrl = "http://127.0.0.1:8089/auth/token";
            OauthAuthentication auth = signIn();
            assertTrue(auth.processCallBack(mWebView, CALLBACK + "?code=c4"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(auth.isAuthenticated());
            // `StubServer` records the posted form fields by name, so the code from the callback
            // can be checked.
            assertEquals("c4", stub.received("/auth/token").get(0).get("code"));
        } finally {
            stub.close();
        }
    }

    @Test
    public void aRefusedOrEmptyExchangeFailsAndDropsTheStoredToken() throws Exception {
        mTokenStatus = 400;
        mTokenAnswer = "{\"error\":\"invalid_grant\"}";
        OauthAuthentication auth = signIn();
        // A token is stored first, so the test can show that a failed exchange removes it.
        AuthenticationManager.commitOAuthToken(mActivity, new org.scribe.model.Token("old", ""));
        assertTrue(auth.processCallBack(mWebView, CALLBACK + "?code=bad"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.isAuthenticated());
        // A 400 answer fails the sign-in and clears the stored token.
        assertNull(AuthenticationManager.getOAuthTokenValue(mActivity));

        mTokenStatus = 200;
        // A 200 answer with no `access_token` also fails.
        mTokenAnswer = "{\"token_type\":\"bearer\"}";
        OauthAuthentication second = signIn();
        assertTrue(second.processCallBack(mWebView, CALLBACK + "?code=c3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAuthenticated());
    }

    @Test
    public void theAuthorizationUrlCarriesClientRedirectAndScope() throws Exception {
        OAuth20Service service = AuthenticationManager.createOAuthService(mActivity,
                new ConfigJsonModuleData(new JSONObject().put("clientId", "app 1").put("scope", "read write")
                        .put("authUrl", "https://provider.example/authorize?lang=en"), false));
        assertEquals(CALLBACK, service.getCallBackUrl());
        // `response_type`, `client_id`, `redirect_uri` and `scope` are appended in that order
        // after the existing query. Spaces become %20.
        assertEquals("https://provider.example/authorize?lang=en&response_type=code&client_id=app%201"
                + "&redirect_uri=com.lormeno.mobileapp%3A%2F%2Foauth-callback&scope=read%20write",
                service.getAuthorizationUrl(null));
        // A `callbackUrl` in the module replaces the default callback.
        assertEquals("https://p/cb", AuthenticationManager.createOAuthService(mActivity,
                new ConfigJsonModuleData(new JSONObject().put("callbackUrl", "https://p/cb"), false)).getCallBackUrl());
    }
}
