package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * One entry of the app config's "tabs": the module id the tab opens, its title and its icon.
 */
public class ConfigJsonTabData extends ConfigDataBaseCls {
	public String id;
	public String tabDisplayName;
	public String tabIcon;

	public static final class ConfigJsonTabNames {
		public static final String id = "id";
		public static final String tabDisplayName = "tabDisplayName";
		public static final String tabIcon = "tabIcon";
	}

	public ConfigJsonTabData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// Absent keys give "", so a tab without "id" matches no module whose id is set.
		this.id = selfJO.optString(ConfigJsonTabNames.id);
		this.tabDisplayName = selfJO.optString(ConfigJsonTabNames.tabDisplayName);
		this.tabIcon = selfJO.optString(ConfigJsonTabNames.tabIcon);
	}
}
