package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One action: its type (REST, SUBMIT, DELETE, GOTO, DISMISS), the target page id for GOTO ("id"),
 * the HTTP request it sends ("httpRequest") and the values it hands on ("httpRequestArgs").
 */
public class ConfigRESTAction extends ConfigDataBaseCls {
	public String id;
	public String actionType;
	public ConfigRESTHttpRequest httpRequest;
	public ConfigRESTRequestUrlArgs httpRequestArgs;

	public ConfigRESTAction(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		this.id = selfJO.optString("id");
		// Upper case, so callers can switch on "SUBMIT", "GOTO" and the other names.
		this.actionType = selfJO.optString("actionType").toUpperCase(Locale.ROOT);
		// This stays null when there is no "httpRequest" object, so check it before sending.
		JSONObject requestJO = selfJO.optJSONObject("httpRequest");
		if (requestJO != null) {
			this.httpRequest = new ConfigRESTHttpRequest(requestJO, saveJO);
		}
		// Only a JSON array is taken. An object or string under "httpRequestArgs" leaves the field
		// null.
		if (selfJO.optJSONArray("httpRequestArgs") != null) {
			this.httpRequestArgs = new ConfigRESTRequestUrlArgs(selfJO.optJSONArray("httpRequestArgs"));
		}
	}

	/**
	 * This is false both for no args and for an empty array, so callers need only one check.
	 */
	public boolean hasValidHttpRequestArgs() {
		return (httpRequestArgs != null) && (httpRequestArgs.argsArray.length > 0);
	}
}
