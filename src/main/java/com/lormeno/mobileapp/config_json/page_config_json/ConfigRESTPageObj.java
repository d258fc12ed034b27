/*
 * Parses a page object into its components, in array order, and an optional navigation view whose
 * button is a ConfigRESTView.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page: its components ("components") and its action bar navigation ("navigationView").
 */
public class ConfigRESTPageObj extends ConfigDataBaseCls {
	public ConfigRESTComponent[] componentArr;
	public NavigationView navigationView;

	public ConfigRESTPageObj(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		JSONArray componentsJA = selfJO.optJSONArray("components");
		// componentArr is null when "components" is missing or is not an array, and zero-length
		// for [].
		if (componentsJA != null) {
			this.componentArr = new ConfigRESTComponent[componentsJA.length()];
			for (int i = 0; i < componentsJA.length(); i++) {
				this.componentArr[i] = new ConfigRESTComponent(componentsJA.optJSONObject(i), saveJO);
			}
		}
		JSONObject navigationJO = selfJO.optJSONObject("navigationView");
		// navigationView, and navButton inside it, stay null when their objects are missing.
		// Callers therefore check both before using the action bar button.
		if (navigationJO != null) {
			this.navigationView = new NavigationView(navigationJO, saveJO);
		}
	}

	/**
	 * The page's navigation view; its "navButton" is shown in the action bar.
	 */
	public static class NavigationView extends ConfigDataBaseCls {
		public ConfigRESTView navButton;

		public NavigationView(JSONObject selfJO, boolean saveJO) {
			super(selfJO, saveJO);
			JSONObject navButtonJO = selfJO.optJSONObject("navButton");
			if (navButtonJO != null) {
				this.navButton = new ConfigRESTView(navButtonJO, saveJO);
			}
		}
	}
}
