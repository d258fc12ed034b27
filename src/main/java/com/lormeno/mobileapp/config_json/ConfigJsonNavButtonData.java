package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

/**
 * The button that opens a navigation view; navStyle says how the view opens ("dropdown" or
 * "slideOut").
 */
public class ConfigJsonNavButtonData extends ConfigBaseAndTheme {
	public NavStyle navStyle;

	public static final class ConfigJsonNavButtonNames {
		public static final String navStyle = "navStyle";
		public static final String navType = "navType";
	}

	public static class NavStyle {
		public String mNavType;

		NavStyle(JSONObject styleJO) {
			this.mNavType = styleJO != null ? styleJO.optString(ConfigJsonNavButtonNames.navType) : "";
		}
	}

	/**
	 * selfJO must not be null.
	 */
	public ConfigJsonNavButtonData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// Always built: a missing "navStyle" gives an empty mNavType, never null.
		this.navStyle = new NavStyle(selfJO.optJSONObject(ConfigJsonNavButtonNames.navStyle));
	}
}
