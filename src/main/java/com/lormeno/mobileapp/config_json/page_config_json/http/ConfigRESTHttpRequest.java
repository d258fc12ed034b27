package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The HTTP request of an action: verb ("requestVerb", GET when absent), URL template
 * ("requestUrl", with {name} placeholders) and extra headers ("header": name to value).
 */
public class ConfigRESTHttpRequest extends ConfigDataBaseCls {
	public String requestVerb;
	public String requestUrl;
	public Header header;

	public ConfigRESTHttpRequest(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// "GET" applies only when the key is absent. The verb's case is kept as given.
		this.requestVerb = selfJO.optString("requestVerb", "GET");
		// This is "" when absent. The {name} placeholders stay in the text for the caller to fill.
		this.requestUrl = selfJO.optString("requestUrl");
		JSONObject headerJO = selfJO.optJSONObject("header");
		if (headerJO != null) {
			this.header = new Header(headerJO, saveJO);
		}
	}

	public static class Header extends ConfigDataBaseCls {
		/**
		 * ContentValues holds one value per name, so each header name carries one value.
		 */
		private ContentValues mHeaderValues = new ContentValues();

		public Header(JSONObject selfJO, boolean saveJO) {
			super(selfJO, saveJO);
			Iterator<String> names = selfJO.keys();
			while (names.hasNext()) {
				String name = names.next();
				// Non-string values become text; for example, 10 gives "10".
				mHeaderValues.put(name, selfJO.optString(name));
			}
		}

		/**
		 * A copy, so the caller may add headers of its own.
		 */
		public ContentValues getHttpHeaderContentValues() {
			return new ContentValues(mHeaderValues);
		}
	}
}
