/*
 * Turns a view's "navigationView" JSON block into its opening button, its theme and its child
 * items; the button stays null when the block has no "navButton".
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * The "navigationView" of a view: the button that opens it, its theme and its items.
 */
public class ConfigJsonNavigationViewData extends ConfigDataBaseCls {
	public ConfigJsonNavButtonData mNavButton;
	public ConfigJsonThemeData mTheme;
	public ConfigJsonChildData[] mChildDataArr;

	public static final class ConfigJsonNavigationViewNames {
		public static final String navButton = "navButton";
		public static final String theme = "theme";
	}

	/**
	 * selfJO must not be null, since its keys are read directly.
	 */
	public ConfigJsonNavigationViewData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		JSONObject buttonJO = selfJO.optJSONObject(ConfigJsonNavigationViewNames.navButton);
		if (buttonJO != null) {
			this.mNavButton = new ConfigJsonNavButtonData(buttonJO, saveJO);
		}
		// The theme's own JSON is never saved, even when saveJO is true.
		this.mTheme = new ConfigJsonThemeData(selfJO.optJSONObject(ConfigJsonNavigationViewNames.theme), false);
		this.mChildDataArr = ParseConfigDataUtils.parseListViewChildren(selfJO);
	}
}
