package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * One view of the "views" block (list view, detail view, home screen...): base and theme, the
 * child elements drawn on it, its navigation view and whether it lists published items only.
 */
public class ConfigJsonGeneralViewData extends ConfigBaseAndTheme {
	public ConfigJsonChildData[] mChildDataArr;
	public ConfigJsonNavigationViewData mNavigationView;
	public boolean mPublishingEnabled = false;

	public static final class ConfigJsonGeneralViewNames {
		public static final String navigationView = "navigationView";
		public static final String publishingEnabled = "publishingEnabled";
	}

	/**
	 * A null selfJO gives a view with a default theme and nothing else.
	 */
	public ConfigJsonGeneralViewData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// Only base and theme handle a null selfJO; everything below needs the object.
		if (selfJO != null) {
			this.mChildDataArr = ParseConfigDataUtils.parseListViewChildren(selfJO);
			JSONObject navJO = selfJO.optJSONObject(ConfigJsonGeneralViewNames.navigationView);
			if (navJO != null) {
				// Stays null unless "navigationView" is an object.
				this.mNavigationView = new ConfigJsonNavigationViewData(navJO, saveJO);
			}
			// optBoolean is true only for true or the string "true" in any case; a missing key or
			// any other value gives false.
			this.mPublishingEnabled = selfJO.optBoolean(ConfigJsonGeneralViewNames.publishingEnabled);
		}
	}
}
