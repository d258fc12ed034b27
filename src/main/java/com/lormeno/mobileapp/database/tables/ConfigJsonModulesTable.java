/*
 * Holds the app config's module list as table rows so modules can be looked up by data type or
 * mboid. getInstance creates one shared table on the application context, and every call copies
 * the modules from the config held by AppConfigDataPrefs into the rows. mStoredConfig remembers
 * the config object last written, so this copy is skipped while the prefs keep returning that same
 * object. Lookups by type return the first matching row in config order.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.ModuleConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import java.util.ArrayList;

/**
 * The modules of the app config, one row each (id, mboid, dataType, displayName, authType). The
 * rows are rewritten whenever the app config held by AppConfigDataPrefs has changed.
 */
public class ConfigJsonModulesTable extends SmartDbTableBase {

	public static final String TABLE_NAME = "config_json_modules_table";

	public static final String COL_ID = "id";
	public static final String COL_MBOID = "mboid";
	public static final String COL_DATA_TYPE = "dataType";
	public static final String COL_DISPLAY_NAME = "displayName";
	public static final String COL_AUTH_TYPE = "authType";

	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_ID, "TEXT"),
			new ColumnInfo(COL_MBOID, "TEXT"),
			new ColumnInfo(COL_DATA_TYPE, "TEXT"),
			new ColumnInfo(COL_DISPLAY_NAME, "TEXT"),
			new ColumnInfo(COL_AUTH_TYPE, "TEXT")
	};

	/**
	 * One instance for the whole app; getInstance is synchronized, so only one thread can create
	 * it or copy the config at a time.
	 */
	private static ConfigJsonModulesTable sInstance = null;

	/**
	 * Compared by reference, not equals. It is set only after insertRows succeeds, so a failed
	 * write is retried on the next getInstance.
	 */
	private AndroidAppConfigJsonData mStoredConfig = null;

	private ConfigJsonModulesTable(Context context) {
		super(context);
		createTableIfNotExists(TABLE_NAME, COLUMNS);
	}

	public static synchronized ConfigJsonModulesTable getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConfigJsonModulesTable(context.getApplicationContext());
		}
		// Runs on every call, not just the first, so callers always read the modules of the config
		// the prefs hold now.
		sInstance.storeAppConfigModules();
		return sInstance;
	}

	private void storeAppConfigModules() {
		AndroidAppConfigJsonData appConfig = AppConfigDataPrefs.getInstance(mContext).getAppConfigDataFromPrefs();
		// A null config or a missing module list leaves the stored rows as they are instead of
		// emptying the table.
		if (appConfig == null || appConfig == mStoredConfig || appConfig.modulesConfigData == null) {
			return;
		}
		// All rows are built before the table is emptied, so the old rows are removed only just
		// before the new ones go in.
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		for (ConfigJsonModuleData module : appConfig.modulesConfigData) {
			ContentValues values = new ContentValues();
			values.put(COL_ID, module.id);
			values.put(COL_MBOID, module.mboId);
			values.put(COL_DATA_TYPE, module.dataType);
			values.put(COL_DISPLAY_NAME, module.displayName);
			values.put(COL_AUTH_TYPE, module.authType);
			rows.add(values);
		}
		emptyTable();
		if (insertRows(rows) >= 0) {
			mStoredConfig = appConfig;
		}
	}

	/**
	 * The modules of one data type, in config order.
	 */
	public ArrayList<ContentValues> getModuleByType(String dataType) {
		// Sorting by the autoincrement id gives config order, because the rows were inserted in
		// the loop's order over modulesConfigData.
		return getContentValuesByColumn(COL_DATA_TYPE, new String[]{dataType}, BASE_COLUMNS_ID + " ASC");
	}

	public String getModuleMboId(String dataType) {
		// If two modules share a data type, the one listed first in the config wins.
		return getFirstValue(dataType, COL_MBOID);
	}

	public String getRegistrationModuleId() {
		return getFirstValue(ModuleConstants.MCDModuleTypes.REGISTRATION_MODULE, COL_ID);
	}

	/**
	 * The authType of the user authentication module, or null when there is none.
	 */
	public String getAuthModuleType() {
		return getFirstValue(ModuleConstants.MCDModuleTypes.USER_AUTHENTICATION_MODULE, COL_AUTH_TYPE);
	}

	/**
	 * The module's config json (kept by ModuleConfigJsonPrefs once downloaded); null when the app
	 * config has no module with this mboId.
	 */
	public ModuleConfigJsonData queryConfigXmlModuleDataByMboId(String mboId) {
		// The row only confirms that the module is in the current config; the json text comes from
		// ModuleConfigJsonPrefs, not from this table.
		ArrayList<ContentValues> rows = getContentValuesByColumn(COL_MBOID, new String[]{mboId}, null);
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		return new ModuleConfigJsonData(mboId, ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonString(mboId));
	}

	/**
	 * Returns null both when no module has the type and when the first such module has no value in
	 * the column.
	 */
	private String getFirstValue(String dataType, String column) {
		ArrayList<ContentValues> rows = getModuleByType(dataType);
		return rows != null && rows.size() > 0 ? rows.get(0).getAsString(column) : null;
	}
}
