package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Content download GET request: sends the validators of the stored answer, uses the HTTP cache
 * when the server allowed it and stores the cache control of each fresh answer.
 */
public class DownloadContentRequest extends MSHttpRequestBase {

	protected ModuleCacheCtlPrefs mCacheCtlPrefs;

	public DownloadContentRequest(Context context, String requestUrl, ConfigJsonDCMData moduleConfig) {
		super(context, "GET", requestUrl);
		mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(context);
	}

	@Override
	protected void onResponseSuccess() {
		// Stored per URL. The next request reads it back to decide on caching and to send
		// validators.
		mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
	}

	/**
	 * A 304 keeps the content already stored, so there is no body to hand back.
	 */
	@Override
	protected String onResponseNotModified() {
		// Callers must treat a null body on a 304 as "keep what is stored".
		return null;
	}

	/**
	 * @return the answer, or null when there is no network or the request failed
	 */
	public MSHttpResponse makeRequest() {
		try {
			// When nothing has been stored for this URL yet, caching is allowed.
			boolean useCaches = doesServerAllowCaching(mCacheCtlPrefs.getCacheCtl(mRequestUrl));
			// The stored Date and ETag of the last fresh answer are sent as validators.
			return sendHttpRequest(null, null, true, null, null, false, null, useCaches,
					mCacheCtlPrefs.getDate(mRequestUrl), mCacheCtlPrefs.getEtag(mRequestUrl));
		} catch (IOException e) {
			DebugLog.ex(e);
		}
		return null;
	}

	/**
	 * False only when the server's Cache-Control forbids storing ("no-store").
	 */
	protected boolean doesServerAllowCaching(String cacheCtl) {
		// The match ignores case, so "No-Store" also forbids caching. Values such as "no-cache" or
		// "private" still allow it.
		return (cacheCtl == null) || !cacheCtl.toLowerCase().contains("no-store");
	}

	/**
	 * Answers the request from the HTTP cache only.
	 *
	 * @return the cached answer, or null when nothing is cached
	 */
	protected MSHttpResponse forceCacheResponse() {
		ContentValues headers = new ContentValues();
		// only-if-cached keeps the request off the network. A max-stale of Integer.MAX_VALUE
		// (2147483647 seconds) accepts a cached answer of any age.
		headers.put("Cache-Control", "only-if-cached, max-stale=" + Integer.MAX_VALUE);
		try {
			// No validators are sent here; the cache is the only source.
			MSHttpResponse resp = sendHttpRequest(null, headers, true, null, null, false, null, true, null, null);
			// Anything but 200, such as the 504 that a cache miss gives, is treated as nothing
			// cached.
			if ((resp != null) && (resp.respCode == HttpURLConnection.HTTP_OK)) {
				return resp;
			}
		} catch (IOException e) {
			DebugLog.ex(e);
		}
		return null;
	}
}
