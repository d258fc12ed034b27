/*
 * A single shared table listing which items (by module and guid) have a custom alert. getInstance
 * builds it once on the application context. Rows are read and written through the
 * SmartDbTableBase methods.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

/**
 * The items that have a manual custom alert: MboId is the module, SysId the item guid.
 */
public class CustomAlertItemsTable extends SmartDbTableBase {

	public static final String TABLE_NAME = "custom_alert_items_table";

	public static final String COL_MBO_ID = "MboId";
	public static final String COL_SYS_ID = "SysId";

	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_MBO_ID, "TEXT"),
			new ColumnInfo(COL_SYS_ID, "TEXT")
	};

	private static CustomAlertItemsTable sInstance = null;

	private CustomAlertItemsTable(Context context) {
		super(context);
		createTableIfNotExists(TABLE_NAME, COLUMNS);
	}

	public static synchronized CustomAlertItemsTable getInstance(Context context) {
		if (sInstance == null) {
			// The application context is stored rather than the caller's, so the long-lived
			// singleton does not keep an activity alive.
			sInstance = new CustomAlertItemsTable(context.getApplicationContext());
		}
		return sInstance;
	}
}
