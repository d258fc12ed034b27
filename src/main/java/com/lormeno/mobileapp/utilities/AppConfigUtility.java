/*
 * Static lookups over the app configuration saved in preferences. App-wide data comes from
 * AppConfigDataPrefs, while per-module JSON comes from ModuleConfigJsonPrefs and is parsed again
 * on each call.
 */
package com.lormeno.mobileapp.utilities;

import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import org.json.JSONObject;

public class AppConfigUtility {

	public static AndroidAppConfigJsonData getAppConfigData(Context context) {
		AppConfigDataPrefs appCfgPrefs = AppConfigDataPrefs.getInstance(context);
		return appCfgPrefs.getAppConfigDataFromPrefs();
	}

	public static boolean hasFlyoutMenu(Context context) {
		boolean hasFlyout;

		AndroidAppConfigJsonData appConfig = getAppConfigData(context);
		hasFlyout = appConfig.applicationConfigData.configData.hasFlyout;

		return hasFlyout;
	}

	/**
	 * Get the ConfigJsonModuleData for a particular ID.
	 */
	public static ConfigJsonModuleData getModuleConfigData(Context context, String moduleId) {
		// Stays null when the stored data, its module list or a matching id is missing; a null
		// moduleId matches nothing, since equals(null) is false.
		ConfigJsonModuleData moduleMatch = null;
		AppConfigDataPrefs appCfgPrefs = AppConfigDataPrefs.getInstance(context);

		AndroidAppConfigJsonData androidAppConfigJsonData = appCfgPrefs.getAppConfigDataFromPrefs();

		// Search through module list
		if (androidAppConfigJsonData != null && androidAppConfigJsonData.modulesConfigData != null && androidAppConfigJsonData.modulesConfigData.length > 0) {
			for (ConfigJsonModuleData moduleConfigJsonData : androidAppConfigJsonData.modulesConfigData) {
				if (moduleConfigJsonData.id != null && moduleConfigJsonData.id.equals(moduleId)) {
					moduleMatch = moduleConfigJsonData;
					// The first module with an equal id wins, and later duplicates are ignored.
					break;
				}
			}
		}

		return moduleMatch;
	}

	/**
	 * Returns the mDCMType parsed from the JSON stored for this id, or null when no JSON is stored
	 * or it carries no options.
	 */
	public static String getFlexModuleType(Context context, String flexModuleMboid) {
		String type = null;

		ModuleConfigJsonPrefs prefs = ModuleConfigJsonPrefs.getInstance(context);
		JSONObject jo = prefs.getModuleConfigJsonObject(flexModuleMboid);
		ConfigJsonDCMData dcmComfigData;
		if (jo != null) {
			dcmComfigData = new ConfigJsonDCMData(jo, false);
			if (dcmComfigData != null && dcmComfigData.dcmOptions != null) {
				type = dcmComfigData.dcmOptions.mDCMType;
			}
		}
		return type;
	}

}
