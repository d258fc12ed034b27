/*
 * Builds the whole parsed app config from one root object, all in the constructor. The
 * "application" block becomes an ApplicationData with optional settings and an AppTheme, and
 * "features" goes to ConfigJsonAppFeaturesData. The module, tab and home view parts are handed to
 * ParseConfigDataUtils. The results stay in public fields, and getModuleConfigDataById then
 * searches the parsed modules.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;

import org.json.JSONObject;

/**
 * The whole app config (res/raw/android_app_config.json): the "application" block (settings and
 * bar colours), the "features", the "modules" and "tabs" arrays and the home screen "views".
 */
public class AndroidAppConfigJsonData extends ConfigDataBaseCls {
	public ApplicationData applicationConfigData;
	public ConfigJsonAppFeaturesData appFeaturesConfigData;
	public ConfigJsonModuleData[] modulesConfigData;
	public ConfigJsonTabData[] tabsConfigData;
	public ConfigJsonGeneralViewData homeScreenViewConfigData;
	public ConfigJsonGeneralViewData homeScreenViewSmallConfigData;

	public static final class AndroidAppConfigJsonNames {
		public static final String application = "application";
		public static final String config = "config";
		public static final String theme = "theme";
		public static final String features = "features";
		public static final String homeScreenView = "homeScreenView";
		public static final String homeScreenViewSmall = "homeScreenViewSmall";
		public static final String navBarColorBg = "navBarColorBg";
		public static final String navBarColorText = "navBarColorText";
		public static final String tabBarColorBg = "tabBarColorBg";
		public static final String tabBarColorText = "tabBarColorText";
	}

	/**
	 * The "application" block: its "config" settings (null when absent) and its "theme".
	 */
	public static class ApplicationData {
		public ConfigJsonApplicationConfigData configData;
		public AppTheme appTheme;

		ApplicationData(JSONObject appJO, boolean saveJO) {
			// optJSONObject gives null when "config" is missing or is not an object, and either
			// case leaves configData null.
			JSONObject configJO = appJO.optJSONObject(AndroidAppConfigJsonNames.config);
			if (configJO != null) {
				this.configData = new ConfigJsonApplicationConfigData(configJO, saveJO);
			}
			// The theme object may be null here, and AppTheme then leaves every colour null. A
			// theme that lacks only one key gives "" for that colour, so callers meet both null
			// and empty colours.
			this.appTheme = new AppTheme(appJO.optJSONObject(AndroidAppConfigJsonNames.theme));
		}
	}

	/**
	 * The colours of the action bar and the tab bar, as "#RRGGBB" strings.
	 */
	public static class AppTheme {
		public String navBarColorBg;
		public String navBarColorText;
		public String tabBarColorBg;
		public String tabBarColorText;

		AppTheme(JSONObject themeJO) {
			if (themeJO != null) {
				this.navBarColorBg = themeJO.optString(AndroidAppConfigJsonNames.navBarColorBg);
				this.navBarColorText = themeJO.optString(AndroidAppConfigJsonNames.navBarColorText);
				this.tabBarColorBg = themeJO.optString(AndroidAppConfigJsonNames.tabBarColorBg);
				this.tabBarColorText = themeJO.optString(AndroidAppConfigJsonNames.tabBarColorText);
			}
		}
	}

	/**
	 * applicationConfigData and appFeaturesConfigData are always set; the arrays and views are null
	 * when absent or empty.
	 */
	public AndroidAppConfigJsonData(JSONObject selfJO, boolean saveJO) {
		// selfJO must not be null; every top-level key below is read from it directly.
		super(selfJO, saveJO);
		JSONObject appJO = selfJO.optJSONObject(AndroidAppConfigJsonNames.application);
		// A missing or non-object "application" is replaced by an empty object. ApplicationData's
		// own lookups then run on a real object and yield no config and an all-null theme.
		this.applicationConfigData = new ApplicationData(appJO != null ? appJO : new JSONObject(), saveJO);
		// A missing "features" passes null, which ConfigJsonAppFeaturesData accepts, leaving
		// stand-alone mode false and every feature block null.
		this.appFeaturesConfigData = new ConfigJsonAppFeaturesData(selfJO.optJSONObject(AndroidAppConfigJsonNames.features), saveJO);
		this.modulesConfigData = ParseConfigDataUtils.parseModuleArr(selfJO);
		this.tabsConfigData = ParseConfigDataUtils.parseTabArr(selfJO);
		this.homeScreenViewConfigData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(selfJO, AndroidAppConfigJsonNames.homeScreenView);
		this.homeScreenViewSmallConfigData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(selfJO, AndroidAppConfigJsonNames.homeScreenViewSmall);
	}

	/**
	 * The module whose id is moduleId, or null.
	 */
	public ConfigJsonModuleData getModuleConfigDataById(String moduleId) {
		// A linear scan in config order, so with duplicate ids the first module wins. A null
		// moduleId or no parsed modules gives null.
		if (modulesConfigData != null && moduleId != null) {
			for (ConfigJsonModuleData module : modulesConfigData) {
				// module.id comes from optString and is "" for a module without "id", so asking
				// for "" finds the first such module.
				if (moduleId.equals(module.id)) {
					return module;
				}
			}
		}
		return null;
	}
}
