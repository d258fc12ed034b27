package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Base of the app's HTTP requests: sends the request, hands the answer back as an MSHttpResponse
 * and lets the subclass store a fresh answer (onResponseSuccess) or supply the body of a 304
 * answer (onResponseNotModified).
 */
public abstract class MSHttpRequestBase {
	protected Context mContext;
	protected String mMethod;
	protected String mRequestUrl;
	protected ContentValues mRequestHeaders;
	protected MSHttpResponse mResponse;

	public MSHttpRequestBase(Context context, String method, String requestUrl) {
		mContext = context;
		mMethod = method;
		mRequestUrl = requestUrl;
	}

	/**
	 * Called when the server answered 200; mResponse holds the answer.
	 */
	protected abstract void onResponseSuccess();

	/**
	 * Called when the server answered 304.
	 *
	 * @return the body to hand back in place of the empty one
	 */
	protected abstract String onResponseNotModified();

	/**
	 * Sends the request to mRequestUrl with mMethod.
	 *
	 * @param params            form or query parameters, or null
	 * @param headers           headers of this request, or null
	 * @param useRequestHeaders whether mRequestHeaders are sent too
	 * @param userName          user for basic authentication, or null for none
	 * @param password          password for basic authentication
	 * @param paramsInQuery     whether params go in the query even for POST and PUT
	 * @param jsonBody          JSON body, or null
	 * @param useCaches         whether the HTTP cache may be used and filled
	 * @param date              date of the stored answer, sent as If-Modified-Since, or null
	 * @param etag              etag of the stored answer, sent as If-None-Match, or null
	 * @return the answer, or null when there is no network
	 */
	protected MSHttpResponse sendHttpRequest(ContentValues params, ContentValues headers, boolean useRequestHeaders,
			String userName, String password, boolean paramsInQuery, JSONObject jsonBody, boolean useCaches,
			String date, String etag) throws IOException {
		// Later puts win: the per-call headers override mRequestHeaders, and the conditional
		// headers override both.
		ContentValues requestHeaders = new ContentValues();
		if (useRequestHeaders && (mRequestHeaders != null)) {
			requestHeaders.putAll(mRequestHeaders);
		}
		if (headers != null) {
			requestHeaders.putAll(headers);
		}
		if (AppUtility.isValidString(date)) {
			requestHeaders.put("If-Modified-Since", date);
		}
		if (AppUtility.isValidString(etag)) {
			requestHeaders.put("If-None-Match", etag);
		}
		// The authentication flag is true for any non-null user name, an empty one included.
		HttpURLConnection conn = HttpUtils.getUrlConnection(mContext, mMethod, mRequestUrl, params, requestHeaders,
				userName != null, userName, password, paramsInQuery, jsonBody, useCaches);
		if (conn == null) {
			return null;
		}
		try {
			MSHttpResponse resp = new MSHttpResponse(conn.getResponseCode(), conn.getResponseMessage(), conn.getHeaderFields(), null);
			DebugLog.d(mMethod, mRequestUrl, resp.respCode);
			// Set before either callback runs so both can read it; onResponseSuccess also sees the
			// body, because it runs only after the body is read.
			mResponse = resp;
			if (resp.respCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// A 304 carries no body, so the subclass supplies the stored one and no stream is
				// read.
				resp.bodyText = onResponseNotModified();
			} else {
				// getInputStream throws IOException for error codes, so their body comes from the
				// error stream, which may be null.
				InputStream is = HttpUtils.isBadRequest(resp.respCode) ? conn.getErrorStream() : conn.getInputStream();
				if (is != null) {
					resp.bodyText = FileIOUtils.readInputStream(is);
				}
				// Only 200 counts as fresh; other codes return their body without calling
				// onResponseSuccess.
				if (resp.respCode == HttpURLConnection.HTTP_OK) {
					onResponseSuccess();
				}
			}
			return resp;
		} finally {
			// Runs on every path, including a throw from a callback or from the read.
			conn.disconnect();
		}
	}
}
