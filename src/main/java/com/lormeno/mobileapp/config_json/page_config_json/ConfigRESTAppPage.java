package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * One entry of the app configuration's "pages" array: the page id, its title, the URL of its page
 * configuration and its type ("RESTPage" or "RESTInputPage").
 */
public class ConfigRESTAppPage extends ConfigDataBaseCls {
	public String pageId;
	public String displayName;
	public String configUrl;
	public String dataType;

	public ConfigRESTAppPage(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// The JSON key is "id" while the field is pageId. Absent keys give "".
		this.pageId = selfJO.optString("id");
		this.displayName = selfJO.optString("displayName");
		this.configUrl = selfJO.optString("configUrl");
		this.dataType = selfJO.optString("dataType");
	}
}
