/*
 * Runs module content downloads against a local `HttpServer` on an ephemeral port and checks what
 * gets parsed, stored and sent back as validators. The server records every request's headers in
 * `mRequests` and returns the current `mStatus`, `mBody` and `mEtag`. A test changes these between
 * calls to script the next answer. `moduleConfig` builds a module config whose retrieve URL points
 * at this server, with a chosen `LastContentUpdate`. The tests then read `ModuleCacheCtlPrefs` to
 * see which ETag and date were kept for the URL, and count requests to see when a download was
 * skipped.
 */
package com.lormeno.mobileapp.managers;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.content_xml.ListXmlParserTest;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ResponseCache;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Download, parse and store of a module's list content against a server on 127.0.0.1, with ETag/date revalidation. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
    /**
     * The handler thread appends here, so access is synchronized. Index n holds the headers of the
     * n-th request received.
     */
    private final List<Headers> mRequests = new ArrayList<Headers>();
    /**
     * Volatile because the server thread reads these fields while the test thread changes them
     * between requests.
     */
    private volatile int mStatus = 200;
    private volatile String mEtag = "\"v1\"";
    private volatile String mBody = ListXmlParserTest.XML;
    private HttpServer mServer;
    private String mUrl;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Resets the singletons so stored configs, validators and flex module records from other
        // tests cannot affect these.
        Singletons.reset(DatabaseManager.class, ModuleConfigJsonPrefs.class, ModuleCacheCtlPrefs.class, FlexModulesTable.class);
        // Clears any default `ResponseCache` so `HttpURLConnection` cannot answer from a JVM-wide
        // cache and every call reaches the server.
        ResponseCache.setDefault(null);
        // Port 0 lets the system choose a free port; `mUrl` reads it back after start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            synchronized (mRequests) {
                mRequests.add(exchange.getRequestHeaders());
            }
            if (mEtag != null) {
                exchange.getResponseHeaders().set("ETag", mEtag);
            }
            byte[] body = mStatus == 304 ? new byte[0] : mBody.getBytes(StandardCharsets.UTF_8);
            // A 304 gets an empty body, and -1 tells `HttpServer` to send no body at all.
            exchange.sendResponseHeaders(mStatus, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/content.xml";
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() { mServer.stop(0); }

    /**
     * `LastContentUpdate` is the config's content date compared with the stored one: 200 first,
     * then 0 and 300 in the second test.
     */
    private JSONObject moduleConfig(long lastContentUpdate) throws Exception {
        return new JSONObject(ListXmlParserTest.CONFIG).put("LastContentUpdate", lastContentUpdate)
                .put("dcmOptions", new JSONObject().put("retrieve", new JSONObject().put("url", mUrl)));
    }

    @Test
    public void flexModuleContentIsDownloadedParsedAndStored() throws Exception {
        ModuleConfigJsonPrefs.getInstance(mContext).saveModuleConfigJsonString("m1", moduleConfig(200).toString());
        ContentManager manager = new ContentManager(mContext, "m1", null);
        // The config comes from `ModuleConfigJsonPrefs`, saved just above, since the manager is
        // given null. A null URL makes it use `dcmOptions.retrieve.url`.
        ArrayList<ContentValues> rows = manager.getContent(null, false, true);

        assertEquals(200, manager.getHttpResponseCode());
        assertEquals(2, rows.size());
        assertEquals("First & best", rows.get(0).getAsString("Title"));
        assertEquals("42", manager.getRootNodeId());
        assertEquals(2, new KeywordsTable(mContext, "m1").getContentValues(null, null, null, null).size());
        assertEquals("Jazz", new ClassificationsTable(mContext, "m1").rawQueryCategoryName("c2"));
        assertEquals(2, new ClassificationToItemsTable(mContext, "m1").getContentValues(null, null, null, null).size());
        // The ETag of a 200 answer is stored against the URL for later revalidation.
        assertEquals("\"v1\"", ModuleCacheCtlPrefs.getInstance(mContext).getEtag(mUrl));
    }

    @Test
    public void storedFlexContentIsFetchedOnlyWhenNewerAndA304GivesTheStoredRows() throws Exception {
        ConfigJsonDCMData config = new ConfigJsonDCMData(moduleConfig(200), false);
        ContentManager manager = new ContentManager(mContext, "m2", config);
        // The first download always goes out: request 0.
        ArrayList<ContentValues> rows = manager.getContent(null, false, true);
        // stored as DCMContentDownloadService stores it
        FlexModuleDataTable table = new FlexModuleDataTable(mContext, "m2");
        table.createTableIfNotExists(config.fields);
        // Stores the rows and the flex module record, so later managers for "m2" find content and
        // a stored date to compare with.
        table.storeDCMContentsToDataTable(rows, false);
        FlexModulesTable.getInstance(mContext).insertOrUpdateFlexModule("m2", manager.getGeneralConfigData(),
                manager.getRootNodeId(), manager.getDCMOptionsData());

        // config content date not newer than the stored one, or not given: no request
        assertNull(new ContentManager(mContext, "m2", config).getContent(null, false, true));
        // Neither the same date 200 nor a missing date 0 is newer than the stored one, so no
        // request is made and `getContent` returns null; the count stays at 1.
        assertNull(new ContentManager(mContext, "m2", new ConfigJsonDCMData(moduleConfig(0), false)).getContent(null, false, true));
        assertEquals(1, mRequests.size());

        mStatus = 304;
        // Date 300 is newer, so a request goes out with the stored validators. The server answers
        // 304, and the rows come back from the database instead.
        ContentManager again = new ContentManager(mContext, "m2", new ConfigJsonDCMData(moduleConfig(300), false));
        ArrayList<ContentValues> stored = again.getContent(null, false, true);
        assertEquals(304, again.getHttpResponseCode());
        assertEquals(2, stored.size());
        assertEquals("Second", stored.get(1).getAsString("Title"));
        Headers sent = mRequests.get(1);
        assertEquals("\"v1\"", sent.getFirst("If-None-Match"));
        assertNotNull(sent.getFirst("If-Modified-Since"));
        // If-Modified-Since repeats exactly the date string stored for this URL.
        assertEquals(ModuleCacheCtlPrefs.getInstance(mContext).getDate(mUrl), sent.getFirst("If-Modified-Since"));

        // remotely hosted data is always fetched
        JSONObject remote = moduleConfig(200);
        remote.getJSONObject("dcmOptions").put("dataRemotelyHosted", 1);
        // With `dataRemotelyHosted` set, date 200 no longer prevents the request: a third request
        // is made.
        assertEquals(2, new ContentManager(mContext, "m2", new ConfigJsonDCMData(remote, false)).getContent(null, false, true).size());
        assertEquals(3, mRequests.size());
    }

    @Test
    public void validatorsFollowTheLastFreshAnswerOnly() throws Exception {
        ContentManager list = new ContentManager(mContext, "m3", new ConfigJsonDCMData(new JSONObject(ListXmlParserTest.CONFIG), false));
        // First request for this URL in this test, so nothing is stored yet and no If-None-Match
        // is sent.
        assertEquals(2, list.getContent(mUrl, false, false).size());
        assertNull(mRequests.get(0).getFirst("If-None-Match"));

        // an error answer hands back its body and keeps the stored validators
        mStatus = 500;
        mBody = "boom";
        MSHttpResponse failed = new DownloadContentRequest(mContext, mUrl, null).makeRequest();
        assertEquals(500, failed.respCode);
        assertEquals("boom", failed.bodyText);
        // A 500 answer leaves the ETag from the earlier 200 in place.
        assertEquals("\"v1\"", ModuleCacheCtlPrefs.getInstance(mContext).getEtag(mUrl));

        // a fresh answer without an ETag drops the stored one
        mStatus = 200;
        mEtag = null;
        // `mBody` is still "boom" from the error case. This 200 answer has no ETag header, so the
        // stored ETag is cleared.
        assertEquals("boom", new DownloadContentRequest(mContext, mUrl, null).makeRequest().bodyText);
        assertNull(ModuleCacheCtlPrefs.getInstance(mContext).getEtag(mUrl));
        new DownloadContentRequest(mContext, mUrl, null).makeRequest();
        // Request 3 follows that fresh answer: no ETag to send, but a stored date still yields
        // If-Modified-Since.
        assertNull(mRequests.get(3).getFirst("If-None-Match"));
        assertNotNull(mRequests.get(3).getFirst("If-Modified-Since"));
    }
}
