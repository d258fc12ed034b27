package com.lormeno.mobileapp.components;

import android.content.Context;

import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;

/**
 * A module's config json as stored in the ConfigJsonModulesTable.
 */
public class ModuleConfigJsonData {
	public final String mMboId;
	public final String mConfigJson;

	public ModuleConfigJsonData(String mboId, String configJson) {
		mMboId = mboId;
		mConfigJson = configJson;
	}

	/**
	 * Saves the config json to the module config prefs, where the module reads it from.
	 */
	public void saveConfigDataToSharedPrefs(Context context) {
		// A null or empty json is not saved, so the config saved earlier for this mboId stays in
		// place.
		if (AppUtility.isValidString(mConfigJson)) {
			ModuleConfigJsonPrefs.getInstance(context).saveModuleConfigJsonString(mMboId, mConfigJson);
		}
	}
}
