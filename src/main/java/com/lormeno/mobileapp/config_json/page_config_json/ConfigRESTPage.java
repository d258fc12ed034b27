/*
 * Parses downloaded page text and keeps its "page" object as a ConfigRESTPageObj.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloaded page configuration: the JSON text holds the page under "page".
 */
public class ConfigRESTPage extends ConfigDataBaseCls {
	public ConfigRESTPageObj pageObj;

	public ConfigRESTPage(String pageJson, boolean saveJO) throws JSONException {
		// new JSONObject throws JSONException on malformed text, and this constructor passes it on
		// to the caller.
		this(new JSONObject(pageJson), saveJO);
	}

	private ConfigRESTPage(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		JSONObject pageJO = selfJO.optJSONObject("page");
		// No "page" object leaves pageObj null.
		if (pageJO != null) {
			this.pageObj = new ConfigRESTPageObj(pageJO, saveJO);
		}
	}
}
