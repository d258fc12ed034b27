/*
 * Parses the fallback theme and views of a component.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONObject;

/**
 * The theme and views a component shows while it has no data.
 */
public class ConfigRESTEmptyComponent extends ConfigDataBaseCls {
	public ConfigJsonThemeData theme;
	public ConfigRESTView[] views;

	public ConfigRESTEmptyComponent(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// A missing "theme" passes null on to ConfigJsonThemeData. views is null only when there
		// is no "views" array.
		this.theme = new ConfigJsonThemeData(selfJO.optJSONObject("theme"), saveJO);
		this.views = ConfigRESTView.parseViews(selfJO.optJSONArray("views"), saveJO);
	}
}
