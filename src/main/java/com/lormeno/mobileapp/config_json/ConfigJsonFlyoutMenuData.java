package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * The configuration of the flyout menu's module: its views, of which the menuListView holds the
 * menu options; mFlyoutMenuViews is null without "views".
 */
public class ConfigJsonFlyoutMenuData extends ConfigDataBaseCls {
	public ConfigJsonViewsData mFlyoutMenuViews;

	public ConfigJsonFlyoutMenuData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// Only "views" is read; any other top-level key is reachable only through getJsonObject
		// when saved.
		this.mFlyoutMenuViews = ParseConfigDataUtils.parseViewsConfig(selfJO);
	}
}
