/*
 * Stores each module's config json under its mboId as the key, and a changed flag under
 * "modified_" plus the mboId, both in one private SharedPreferences file reached through a single
 * instance. getModuleConfigJsonObject parses the stored text anew on every call; nothing is
 * cached.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config json of each module (by mboId) and whether its last download changed it, kept in
 * SharedPreferences.
 */
public class ModuleConfigJsonPrefs {

	private static final String PREFS_NAME = "module_config_json_prefs";
	private static final String KEY_MODIFIED = "modified_";

	private static ModuleConfigJsonPrefs sInstance;

	private SharedPreferences mPrefs;

	private ModuleConfigJsonPrefs(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ModuleConfigJsonPrefs getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ModuleConfigJsonPrefs(context);
		}
		return sInstance;
	}

	public void saveModuleConfigJsonString(String mboId, String configJson) {
		// A null json removes the module's entry, since SharedPreferences treats a null string as
		// a removal.
		mPrefs.edit().putString(mboId, configJson).apply();
	}

	public String getModuleConfigJsonString(String mboId) {
		return mPrefs.getString(mboId, null);
	}

	public boolean hasModuleConfigJsonString(String mboId) {
		return AppUtility.isValidString(getModuleConfigJsonString(mboId));
	}

	/**
	 * Null when nothing is stored for the module or the stored text is not a JSON object.
	 */
	public JSONObject getModuleConfigJsonObject(String mboId) {
		String configJson = getModuleConfigJsonString(mboId);
		if (AppUtility.isValidString(configJson)) {
			try {
				return new JSONObject(configJson);
			} catch (JSONException e) {
				DebugLog.e(e, mboId);
			}
		}
		return null;
	}

	public void saveModuleConfigModified(String mboId, boolean modified) {
		mPrefs.edit().putBoolean(KEY_MODIFIED + mboId, modified).apply();
	}

	public void removeModuleConfigModified(String mboId) {
		// Unlike saving false, this leaves no key for the module at all.
		mPrefs.edit().remove(KEY_MODIFIED + mboId).apply();
	}
}
