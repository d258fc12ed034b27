package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * The overlay images of one augmented reality flex module, table
 * "flex_overlay_data_table_mboid_[mboId]", as OverlayDownloadService parses them.
 */
public class FlexOverlayDataTable extends SmartDbTableBase {

	public static final String TABLE_NAME_FORMAT = "flex_overlay_data_table_mboid_%s";

	public static final String COL_FILE_ID = "fileID";
	public static final String COL_SORT_ORDER = "sortOrder";
	public static final String COL_PUB_DATE = "pubDate";
	public static final String COL_EXP_DATE = "expDate";
	public static final String COL_URL = "url";
	public static final String COL_IS_ACTIVE = "isActive";

	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_FILE_ID, "TEXT"),
			new ColumnInfo(COL_SORT_ORDER, "INTEGER"),
			new ColumnInfo(COL_PUB_DATE, "TEXT"),
			new ColumnInfo(COL_EXP_DATE, "TEXT"),
			new ColumnInfo(COL_URL, "TEXT"),
			new ColumnInfo(COL_IS_ACTIVE, "INTEGER")
	};

	public FlexOverlayDataTable(Context context, String mboId) {
		super(context);
		createTableIfNotExists(String.format(TABLE_NAME_FORMAT, mboId), COLUMNS);
	}

	/**
	 * Replaces the stored overlays; null (no overlays) leaves the table empty and gives false.
	 */
	public boolean replaceOverlays(ArrayList<ContentValues> overlays) {
		// The table is emptied before the null check, so null clears the overlays as well.
		emptyTable();
		return overlays != null && insertRows(overlays) >= 0;
	}

	/**
	 * The query for the active overlays in their sort order.
	 */
	public String queryOverlayImageTable() {
		// Only SQL text is returned; the caller runs it.
		return String.format("SELECT * FROM %s WHERE %s=1 ORDER BY %s ASC", mTableName, COL_IS_ACTIVE, COL_SORT_ORDER);
	}
}
