package com.lormeno.mobileapp.components.httpRequest.restHttp;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The answer to a REST request with its body parsed: json is a JSONObject or JSONArray, or null
 * when the body is empty or not JSON.
 */
public class RESTResponseJson extends MSHttpResponse {
	public Object json;

	public RESTResponseJson(MSHttpResponse resp) {
		super(resp.respCode, resp.respMsg, resp.headers, resp.bodyText);
		// Blank bodies leave json null without logging a parse error.
		if ((bodyText != null) && (bodyText.trim().length() > 0)) {
			try {
				// nextValue reads the first value only, and gives a String, Number, Boolean or
				// JSONObject.NULL for bodies that are not an object or array.
				json = new JSONTokener(bodyText).nextValue();
			} catch (JSONException e) {
				// A body that fails to parse leaves json null; the error is only logged.
				DebugLog.ex(e);
			}
		}
	}
}
