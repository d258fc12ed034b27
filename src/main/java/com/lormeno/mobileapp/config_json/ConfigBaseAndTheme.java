package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * A config element made of a "base" block (what it shows) and a "theme" block (how it looks).
 * base is null when the block is absent; theme is always built, with its defaults when absent.
 */
public class ConfigBaseAndTheme extends ConfigDataBaseCls {
	public ConfigJsonBaseData base;
	public ConfigJsonThemeData theme;

	public static final class ConfigBaseAndThemeNames {
		public static final String base = "base";
		public static final String theme = "theme";
	}

	/**
	 * A null selfJO leaves base null and gives a default theme.
	 */
	public ConfigBaseAndTheme(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// optJSONObject gives null for a missing key or a value that is not an object, so "base":
		// "x" also leaves base null.
		JSONObject baseJO = selfJO != null ? selfJO.optJSONObject(ConfigBaseAndThemeNames.base) : null;
		if (baseJO != null) {
			this.base = new ConfigJsonBaseData(baseJO, saveJO);
		}
		// The theme is always built with saveJO false, whatever was asked for this element.
		this.theme = new ConfigJsonThemeData(selfJO != null ? selfJO.optJSONObject(ConfigBaseAndThemeNames.theme) : null, false);
	}
}
