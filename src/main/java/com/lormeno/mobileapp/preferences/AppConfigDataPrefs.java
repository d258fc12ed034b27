/*
 * Keeps the application config json and related app-wide values in one private SharedPreferences
 * file, reached through a single instance. Module and tab lookups go through
 * getAppConfigDataFromPrefs, which parses the stored json once and keeps the result until
 * saveAppConfigJsonString replaces the json. Page lookups parse the stored json again on every
 * call. The current module and page are stored only as ids, so the module is looked up in
 * whichever app config is stored when it is read.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application config json and the app-wide config pieces that go with it (flyout menu and
 * instruction module configs, the module or page being loaded, the GCM token), kept in
 * SharedPreferences.
 */
public class AppConfigDataPrefs {

	private static final String PREFS_NAME = "app_config_data_prefs";
	private static final String KEY_APP_CONFIG = "app_config_json";
	private static final String KEY_CURRENT_MODULE_ID = "current_module_id";
	private static final String KEY_CURRENT_PAGE_ID = "current_page_id";
	private static final String KEY_FLYOUT_MENU_CONFIG = "flyout_menu_config_json";
	private static final String KEY_INSTRUCTION_MODULE_CONFIG = "instruction_module_config_json";
	private static final String KEY_GCM_TOKEN = "gcm_token";

	private static AppConfigDataPrefs sInstance;

	private SharedPreferences mPrefs;
	/** Parsed from the stored json on first use; dropped when new json is saved. */
	private AndroidAppConfigJsonData mAppConfigData;

	private AppConfigDataPrefs(Context context) {
		// The application context is held rather than the caller's, so the singleton keeps no
		// activity alive.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AppConfigDataPrefs getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppConfigDataPrefs(context);
		}
		return sInstance;
	}

	/**
	 * Synchronized with getAppConfigDataFromPrefs, so no read can cache a parse of the old json
	 * between the write and the clearing of mAppConfigData.
	 */
	public synchronized void saveAppConfigJsonString(String configJson) {
		// commit writes before returning, unlike the apply of the other setters, so the new json
		// is stored when the method ends.
		mPrefs.edit().putString(KEY_APP_CONFIG, configJson).commit();
		mAppConfigData = null;
	}

	/**
	 * Null when no valid app config json is stored.
	 */
	public synchronized AndroidAppConfigJsonData getAppConfigDataFromPrefs() {
		// When nothing valid is stored the field stays null, so every later call reads and parses
		// the preference again.
		if (mAppConfigData == null) {
			JSONObject jo = getJsonObject(KEY_APP_CONFIG);
			if (jo != null) {
				mAppConfigData = new AndroidAppConfigJsonData(jo, false);
			}
		}
		return mAppConfigData;
	}

	public ConfigJsonTabData[] getTabArrConfigDataFromPrefs() {
		AndroidAppConfigJsonData appConfig = getAppConfigDataFromPrefs();
		return appConfig != null ? appConfig.tabsConfigData : null;
	}

	public ConfigJsonModuleData getModuleConfigDataFromPrefsById(String moduleId) {
		AndroidAppConfigJsonData appConfig = getAppConfigDataFromPrefs();
		return appConfig != null ? appConfig.getModuleConfigDataById(moduleId) : null;
	}

	public ConfigJsonModuleData getModuleConfigDataFromPrefs(String mboId) {
		return findModule(mboId, null);
	}

	/**
	 * The first module of the given data type, or null.
	 */
	public ConfigJsonModuleData getModuleConfigDataFromPrefsByDataType(String dataType) {
		return findModule(null, dataType);
	}

	/**
	 * Callers pass either mboId or dataType and leave the other null, so only one test can match;
	 * with both null the result is null. The first match in array order wins: two modules of the
	 * same data type give the one listed first.
	 */
	private ConfigJsonModuleData findModule(String mboId, String dataType) {
		AndroidAppConfigJsonData appConfig = getAppConfigDataFromPrefs();
		if (appConfig != null && appConfig.modulesConfigData != null) {
			for (ConfigJsonModuleData module : appConfig.modulesConfigData) {
				if ((mboId != null && mboId.equals(module.mboId))
						|| (dataType != null && dataType.equals(module.dataType))) {
					return module;
				}
			}
		}
		return null;
	}

	/**
	 * The page of the app config with the given page id, or null.
	 */
	public ConfigRESTAppPage getAppPageConfigDataFromPrefsById(String pageId) {
		// Reads the raw stored json rather than mAppConfigData.
		JSONObject jo = getJsonObject(KEY_APP_CONFIG);
		ConfigRESTAppPage[] pages = (jo != null) ? ParseConfigDataUtils.parsePagesArr(jo) : null;
		if (pages != null && pageId != null) {
			for (ConfigRESTAppPage page : pages) {
				if (pageId.equals(page.pageId)) {
					return page;
				}
			}
		}
		return null;
	}

	/**
	 * Records the module being loaded; getModuleDataFromSharedPrefs gives it back.
	 */
	public void saveAppModuleConfigToSharedPrefs(ConfigJsonModuleData moduleData) {
		// The id, not the mboId, is saved because getModuleDataFromSharedPrefs looks modules up by
		// id; a null module stores null, which SharedPreferences treats as removing the key.
		mPrefs.edit().putString(KEY_CURRENT_MODULE_ID, moduleData != null ? moduleData.id : null).apply();
	}

	public ConfigJsonModuleData getModuleDataFromSharedPrefs() {
		// After new app config json is saved, the module is found in that new config, not in the
		// config that was stored when the id was saved.
		return getModuleConfigDataFromPrefsById(mPrefs.getString(KEY_CURRENT_MODULE_ID, null));
	}

	/**
	 * Records the page being loaded.
	 */
	public void saveAppPageConfigToSharedPrefs(ConfigRESTAppPage pageData) {
		mPrefs.edit().putString(KEY_CURRENT_PAGE_ID, pageData != null ? pageData.pageId : null).apply();
	}

	public void saveFlyoutMenuConfigJsonString(String configJson) {
		mPrefs.edit().putString(KEY_FLYOUT_MENU_CONFIG, configJson).apply();
	}

	public JSONObject getFlyoutMenuConfigJO() {
		return getJsonObject(KEY_FLYOUT_MENU_CONFIG);
	}

	public void saveInstructionModuleConfigJsonString(String configJson) {
		mPrefs.edit().putString(KEY_INSTRUCTION_MODULE_CONFIG, configJson).apply();
	}

	public JSONObject getInstructionModuleConfigJO() {
		return getJsonObject(KEY_INSTRUCTION_MODULE_CONFIG);
	}

	public String getGcmToken() {
		return mPrefs.getString(KEY_GCM_TOKEN, null);
	}

	public void saveGcmToken(String token) {
		mPrefs.edit().putString(KEY_GCM_TOKEN, token).apply();
	}

	/**
	 * Used by all three json getters: absent, invalid or unparsable text gives null, and a parse
	 * error is logged under its key.
	 */
	private JSONObject getJsonObject(String key) {
		String json = mPrefs.getString(key, null);
		if (AppUtility.isValidString(json)) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				DebugLog.e(e, key);
			}
		}
		return null;
	}
}
