package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * One row per flex module whose content has been stored: its root classification node, its DCM
 * type and the server's content date of the stored content.
 */
public class FlexModulesTable extends SmartDbTableBase {

	public static final String TABLE_NAME = "flex_modules_table";

	public static final String COL_MBOID = "MBOID";
	public static final String COL_ROOT_NODE_ID = "RootNodeId";
	public static final String COL_DCM_TYPE = "DCMType";
	public static final String COL_SERVER_LAST_CONTENT_UPDATE = "ServerLastContentUpdate";

	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(COL_MBOID, "TEXT PRIMARY KEY"),
			new ColumnInfo(COL_ROOT_NODE_ID, "TEXT"),
			new ColumnInfo(COL_DCM_TYPE, "TEXT"),
			new ColumnInfo(COL_SERVER_LAST_CONTENT_UPDATE, "INTEGER")
	};

	private static FlexModulesTable sInstance = null;

	private FlexModulesTable(Context context) {
		super(context);
		createTableIfNotExists(TABLE_NAME, COLUMNS);
	}

	public static synchronized FlexModulesTable getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FlexModulesTable(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Writes (or rewrites) the module's row after its content was stored.
	 */
	public long insertOrUpdateFlexModule(String mboId, ConfigJsonGeneralData generalData, String rootNodeId, ConfigJsonDCMOptionsData dcmOptions) {
		ContentValues values = new ContentValues();
		values.put(COL_MBOID, mboId);
		values.put(COL_ROOT_NODE_ID, rootNodeId);
		// Without DCM options the type is stored as null.
		values.put(COL_DCM_TYPE, dcmOptions == null ? null : dcmOptions.mDCMType);
		// Without general data the content date is stored as 0.
		values.put(COL_SERVER_LAST_CONTENT_UPDATE, generalData == null ? 0 : generalData.mLastContentUpdate);
		return replaceRow(values);
	}

	/**
	 * The root node id of the first row whose column holds one of the values, or null.
	 */
	public String getRootNodeId(String column, String[] values) {
		// No order is given, so with several matches "first" is whichever row the query returns
		// first.
		ArrayList<ContentValues> rows = getContentValuesByColumn(column, values, null);
		return rows != null && rows.size() > 0 ? rows.get(0).getAsString(COL_ROOT_NODE_ID) : null;
	}
}
