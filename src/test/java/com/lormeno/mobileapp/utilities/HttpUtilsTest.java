package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The requests HttpUtils.getUrlConnection really sends, as seen by a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer mServer;
    /**
     * volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private volatile HttpExchange mSeen;
    private volatile String mSeenBody;
    private String mUrl;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 0 leaves the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // The whole body is read before replying, so it is complete by the time the client
            // sees the response.
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                mSeenBody = body.toString("UTF-8");
            }
            mSeen = exchange;
            // Length -1 means the 204 reply has no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        mServer.start();
        // The real port is read back after start, since it was chosen by the system.
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/items";
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void send(String verb, String url, ContentValues params, ContentValues headers, boolean basicAuth,
            boolean paramsInQuery, JSONObject json) throws Exception {
        // getResponseCode sends the request and waits for the reply, so mSeen and mSeenBody are
        // already set when send returns. The credentials "user" and "pw" matter only when
        // basicAuth is true.
        HttpURLConnection conn = HttpUtils.getUrlConnection(mContext, verb, url, params, headers, basicAuth, "user", "pw",
                paramsInQuery, json, false);
        assertEquals(204, conn.getResponseCode());
        conn.disconnect();
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    public void getSendsParamsInTheQueryWithHeadersAndBasicAuth() throws Exception {
        send("get", mUrl + "?v=1", values("q", "a b&c"), values("X-App", "mobile"), true, false, null);
        assertEquals("GET", mSeen.getRequestMethod());
        // Lower-case "get" still goes out as GET; params are appended to the existing query with
        // "&", a space encoded as %20 and "&" as %26.
        assertEquals("/api/items?v=1&q=a%20b%26c", mSeen.getRequestURI().toString());
        assertEquals("mobile", mSeen.getRequestHeaders().getFirst("X-App"));
        // The value is the Base64 encoding of the "user:pw" pair that send passes.
        assertEquals("Basic dXNlcjpwdw==", mSeen.getRequestHeaders().getFirst("Authorization"));
        assertEquals("", mSeenBody);
    }

    @Test
    public void postSendsParamsAsAFormBodyOrInTheQueryWhenAsked() throws Exception {
        send("POST", mUrl, values("name", "Ann Lee"), null, false, false, null);
        assertEquals("/api/items", mSeen.getRequestURI().toString());
        assertEquals("application/x-www-form-urlencoded", mSeen.getRequestHeaders().getFirst("Content-Type"));
        // In the form body a space is encoded as %20, not "+".
        assertEquals("name=Ann%20Lee", mSeenBody);
        assertNull(mSeen.getRequestHeaders().getFirst("Authorization"));

        // With paramsInQuery true the same params go into the URL and the body stays empty.
        send("POST", mUrl, values("name", "Ann"), null, false, true, null);
        assertEquals("/api/items?name=Ann", mSeen.getRequestURI().toString());
        assertEquals("", mSeenBody);
    }

    @Test
    public void aJsonBodyIsSentAsJsonUnlessTheHeadersNameAnotherType() throws Exception {
        send("PUT", mUrl, null, null, false, false, new JSONObject().put("id", 7));
        assertEquals("PUT", mSeen.getRequestMethod());
        // A JSON body gets this content type when the headers name none.
        assertEquals("application/json; charset=utf-8", mSeen.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("{\"id\":7}", mSeenBody);

        // A Content-Type in the headers replaces the default, and the JSON is still sent as the
        // body.
        send("POST", mUrl, null, values("Content-Type", "application/vnd.app+json"), false, false, new JSONObject().put("id", 8));
        assertEquals("application/vnd.app+json", mSeen.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("{\"id\":8}", mSeenBody);
    }

    @Test
    public void withoutANetworkNoConnectionIsMade() throws Exception {
        // Setting the active network to null makes the device look offline.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(HttpUtils.getUrlConnection(mContext, "GET", mUrl, null, null, false, null, null, false, null, false));
        // mSeen staying null shows no request reached the server.
        assertNull(mSeen);
    }
}
