package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;

/**
 * The cache validators (Cache-Control, Date, ETag) of the last answer for each request URL, kept in
 * SharedPreferences.
 */
public class ModuleCacheCtlPrefs {

	private static final String PREFS_NAME = "module_cache_ctl_prefs";
	private static final String KEY_CACHE_CTL = "cache_ctl_";
	private static final String KEY_DATE = "date_";
	private static final String KEY_ETAG = "etag_";

	private static ModuleCacheCtlPrefs sInstance;

	private SharedPreferences mPrefs;

	private ModuleCacheCtlPrefs(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ModuleCacheCtlPrefs getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ModuleCacheCtlPrefs(context);
		}
		return sInstance;
	}

	/**
	 * Stores the answer's validators for the URL; a header the answer lacks is removed.
	 */
	public void saveHttpResponse(String url, MSHttpResponse response) {
		// All three headers go in one edit, so a URL's validators are written together. Each URL
		// has its own keys, e.g. "etag_" + url.
		mPrefs.edit()
				.putString(KEY_CACHE_CTL + url, response.getHeader("Cache-Control"))
				.putString(KEY_DATE + url, response.getHeader("Date"))
				.putString(KEY_ETAG + url, response.getHeader("ETag"))
				.apply();
	}

	public String getCacheCtl(String url) {
		// Null when no answer was saved for the URL or the answer had no such header.
		return mPrefs.getString(KEY_CACHE_CTL + url, null);
	}

	public String getDate(String url) {
		return mPrefs.getString(KEY_DATE + url, null);
	}

	public String getEtag(String url) {
		return mPrefs.getString(KEY_ETAG + url, null);
	}
}
