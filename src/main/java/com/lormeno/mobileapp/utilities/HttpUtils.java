package com.lormeno.mobileapp.utilities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP helpers: opening HttpURLConnections for the app's requests and checking URLs and answers.
 */
public class HttpUtils {

	/**
	 * The limit applies to the connect and separately to each read, so a slow answer can take
	 * longer than 30 s in total.
	 */
	private static final int TIMEOUT_MS = 30000;
	/**
	 * These characters are left unencoded, so separators survive and a space becomes %20. Because
	 * '%' is kept, existing escapes are not encoded twice.
	 */
	private static final String URL_ALLOWED_CHARS = "@#&=*+-_.,:!?()/~'%;$[]";

	/**
	 * Opens a connection for the request. Params go in the query for GET/DELETE (or when
	 * paramsInQuery is set) and otherwise form-encoded in the body, unless a JSON body is given.
	 * A body is written here; without one the caller may still add headers before reading.
	 *
	 * @return null when there is no network
	 */
	public static HttpURLConnection getUrlConnection(Context context, String verb, String url,
			ContentValues params, ContentValues headers, boolean useBasicAuth, String userName,
			String password, boolean paramsInQuery, JSONObject jsonBody, boolean useCaches) throws IOException {
		// Returns null without opening a connection, and callers must handle that.
		if (!AppUtility.isNetworkConnected(context)) {
			DebugLog.d("No network", url);
			return null;
		}
		// Only POST and PUT put params in the body; every other verb sends them in the query.
		boolean bodyVerb = "POST".equalsIgnoreCase(verb) || "PUT".equalsIgnoreCase(verb);
		String query = null;
		if (params != null && params.size() > 0) {
			Uri.Builder builder = new Uri.Builder();
			for (Map.Entry<String, Object> entry : params.valueSet()) {
				// A null value is sent as the text "null".
				builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
			}
			// Keys and values are percent-encoded, so a=1 and b="x y" give "a=1&b=x%20y".
			query = builder.build().getEncodedQuery();
			if (paramsInQuery || !bodyVerb) {
				// Uses "&" when the URL already has a query.
				url += (url.contains("?") ? "&" : "?") + query;
				query = null;
			}
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// HttpURLConnection accepts only uppercase method names and throws ProtocolException for
		// "post".
		conn.setRequestMethod(verb.toUpperCase());
		conn.setUseCaches(useCaches);
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		if (headers != null) {
			for (Map.Entry<String, Object> entry : headers.valueSet()) {
				conn.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		if (useBasicAuth) {
			String credentials = userName + ":" + password;
			// NO_WRAP keeps the Base64 on one line, since a line break would split the header.
			conn.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		}

		String body = null;
		String contentType = null;
		if (jsonBody != null) {
			body = jsonBody.toString();
			contentType = "application/json; charset=utf-8";
		} else if (query != null) {
			body = query;
			contentType = "application/x-www-form-urlencoded";
		}
		if (body != null) {
			// A Content-Type passed in headers takes precedence over this default.
			if (conn.getRequestProperty("Content-Type") == null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setDoOutput(true);
			// Opening the output stream connects, so no header can be set after this point for a
			// request with a body.
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		}
		DebugLog.d(verb, url);
		return conn;
	}

	/**
	 * True for client and server error codes (400 and up).
	 */
	public static boolean isBadRequest(int responseCode) {
		return responseCode >= HttpURLConnection.HTTP_BAD_REQUEST;
	}

	public static boolean isValidUrl(String url) {
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	/**
	 * Trims the URL and gives one without a scheme "http://".
	 */
	public static String validateUrl(String url) {
		if (AppUtility.isValidString(url)) {
			url = url.trim();
			if (Uri.parse(url).getScheme() == null) {
				url = "http://" + url;
			}
		}
		return url;
	}

	/**
	 * Percent-encodes the characters a URL may not hold (spaces and the like), keeping its structure.
	 */
	public static String encodeHttpRequestURL(String url) {
		return Uri.encode(url, URL_ALLOWED_CHARS);
	}

	public static String addLatLongToContentUrl(String url, double latitude, double longitude) {
		// The coordinates print through Double.toString, so 1.5 and -0.25 give
		// "latitude=1.5&longitude=-0.25".
		return url + (url.contains("?") ? "&" : "?") + "latitude=" + latitude + "&longitude=" + longitude;
	}

	/**
	 * Asks the user whether to go on loading a page whose certificate failed; cancels otherwise.
	 */
	public static void processSslError(Context context, final SslErrorHandler handler, SslError error) {
		DebugLog.d("SslError=" + error);
		// The dialog cannot be cancelled, so the handler gets exactly one call: proceed or cancel.
		new AlertDialog.Builder(context)
				.setTitle(R.string.network)
				.setMessage(R.string.ssl_certificate_error)
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				}).show();
	}

	/**
	 * Deals with an error answer to a module's content request: 401 starts the sign-in module,
	 * other errors show a message.
	 *
	 * @return true when the code was an error and has been handled here
	 */
	public static boolean handleServerResponseCode(SmartModuleActivity activity,
			OnModuleLoaderStateChange listener, String mboId, int responseCode) {
		// Codes below 400, including -1 when there was no answer, are left to the caller.
		if (!isBadRequest(responseCode)) {
			return false;
		}
		DebugLog.d("mboId=" + mboId, "responseCode=" + responseCode);
		// A 401 opens the sign-in module; any other error only shows a toast.
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			AuthenticationManager.launchAuthenticationModule(activity, listener);
		} else {
			AppUtility.showError(activity, R.string.rest_data_load_error);
		}
		return true;
	}
}
