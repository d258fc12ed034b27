/*
 * Supplies image bytes for a URI by trying two caches in turn and only then fetching over HTTP.
 * load first makes sure the shared disk cache exists, then asks CacheManager, then CacheUtils. On
 * a miss it downloads, following one 301, 302 or 303 redirect, and stores the body in the
 * CacheUtils disk cache unless Cache-Control forbids storing. It then reads the stored copy back
 * from disk. An error status yields null, and the returned Response marks whether the bytes came
 * from a cache.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.net.Uri;

import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.cache.CacheUtils;
import com.squareup.picasso.Downloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageDownloader sets up caching before doing anything else
 */
public class ImageDownloader implements Downloader {

    private final Context mContext;

    static final String CACHE_CONTROL_HEADER = "Cache-Control";
    static final String NO_STORE = "no-store";

    public ImageDownloader(Context context) {
        // Keeps the application context rather than the caller's, since it is held for the
        // downloader's whole life and used only for cache access.
        mContext = context.getApplicationContext();
    }

    /**
     * Milliseconds: 15 s to establish the connection and 20 s of silence allowed while reading.
     */
    static final int URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT = 15000;
    static final int URL_CONNECTION_DEFAULT_READ_TIMEOUT = 20000;

    protected HttpURLConnection openConnection(Uri path) throws IOException {
        DebugLog.method(7, path);

        HttpURLConnection connection = (HttpURLConnection) new URL(path.toString()).openConnection();
        connection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
        connection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);

        return connection;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        DebugLog.method(7, uri, networkPolicy);
        // Must run before the CacheUtils lookups below, which read the shared disk cache.
        installCacheIfNeeded(mContext);

        boolean fromCache = false;
        InputStream inputStream = null;

        try {
            // Any failure here is logged and treated as a miss, so the lookup falls through to the
            // disk cache.
            inputStream = CacheManager.getInputStream(mContext, uri.toString());
        } catch (Exception e) {
            DebugLog.ex(e);
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.d("CacheManager inputStream =", inputStream);
        }

        if (inputStream != null) {
            fromCache = true;
        } else {
            inputStream = CacheUtils.getInputStream(uri.toString());

            if (DebugLog.isInDebugMode()) {
                DebugLog.d("Cached inputStream =", inputStream);
            }

            if (inputStream != null) {
                fromCache = true;
            } else {
                // Write the download to disk first, then read it back from disk
                // to keep memory pressure low.

                HttpURLConnection connection = openConnection(uri);

                int responseCode = connection.getResponseCode();
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("responseCode =", responseCode);
                }

                // For example, 200 goes on to read the body, 302 follows Location once, and 404
                // disconnects and returns null.
                if (responseCode >= 300) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        // handleRedirect gives null when the second target also answers 300 or
                        // more, so at most one hop is followed.
                        connection = handleRedirect(connection);

                        if (connection == null) {
                            return null;
                        }
                    } else {
                        connection.disconnect();
                        return null;
                    }
                }

                try {
                    inputStream = connection.getInputStream();

                    String cacheHeaderValue = connection.getHeaderField(CACHE_CONTROL_HEADER);

                    // The check ignores case: "private, No-Store" skips caching, while a missing
                    // header or "max-age=60" stores the body.
                    if (cacheHeaderValue == null || !cacheHeaderValue.toLowerCase().contains(NO_STORE)) {
                        CacheUtils.putInputStream(uri.toString(), inputStream);
                    }

                } catch (Exception e) {
                    // A read or store failure is only logged, and the code below still runs with
                    // whatever inputStream holds.
                    DebugLog.ex(e);
                }

                // When caching was skipped and no earlier entry exists, this is null and the
                // network stream is returned as is.
                InputStream cachedStream = CacheUtils.getInputStream(uri.toString());

                if (inputStream != null && cachedStream != null) {
                    inputStream.close();

                    inputStream = cachedStream;
                }
            }
        }

        DebugLog.method(6, inputStream);
        // -1 tells the caller the content length is unknown.
        return new Response(inputStream, fromCache, -1L);
    }

    private HttpURLConnection handleRedirect(HttpURLConnection connection) {
        // Location is read before disconnecting, because the new request needs the old response's
        // headers.
        String location = connection.getHeaderField("Location");
        try {
            connection.disconnect();
            connection = openConnection(Uri.parse(location));
            int responseCode = connection.getResponseCode();
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("responseCode =", responseCode);
            }

            if (responseCode >= 300) {
                connection = null;
            }
        } catch (Exception e) {
            DebugLog.ex(e);
            connection = null;
        }

        return connection;
    }

    private static final Object mLock = new Object();

    /**
     * Double-checked so the common path takes no lock, while two threads racing on the first load
     * still initialise the cache only once.
     */
    private static void installCacheIfNeeded(Context context) {
        DebugLog.method(7, context);
        if (CacheUtils.sDiskCache == null) {
            synchronized (mLock) {
                if (CacheUtils.sDiskCache == null) {
                    CacheUtils.initDiskCache(context);
                }
            }
        }
    }

    @Override
    public void shutdown() {
        // Holds nothing to release, so it only logs the call.
        DebugLog.method(7);
    }
}
