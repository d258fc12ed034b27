package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.util.ArrayList;

/**
 * The items a user picked for a user selected item list, table "usil_data_table_mboid_[mboId]":
 * one row per item guid, in the order they were picked.
 */
public class USILDataTable extends SmartDbTableBase {

	/**
	 * The mboId is put into the table name, so each list keeps its rows in a table of its own.
	 */
	public static final String TABLE_NAME_FORMAT = "usil_data_table_mboid_%s";

	public static final String COL_MBO_ID = ListModuleConst.COL_MBO_ID;
	public static final String COL_ITEM_GUID = ListModuleConst.COL_ITEM_GUID;

	/**
	 * The database rejects a second row with the same item guid; insert checks first and returns
	 * -1 instead.
	 */
	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_MBO_ID, "TEXT"),
			new ColumnInfo(COL_ITEM_GUID, "TEXT UNIQUE")
	};

	public USILDataTable(Context context, String mboId) {
		super(context);
		createTableIfNotExists(String.format(TABLE_NAME_FORMAT, mboId), COLUMNS);
	}

	/**
	 * Adds the item unless it is in the list already; returns its row id, or -1.
	 */
	public long insert(String mboId, String itemGuid) {
		// Without this check a duplicate guid would reach the UNIQUE column.
		if (isItemExist(itemGuid)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COL_MBO_ID, mboId);
		values.put(COL_ITEM_GUID, itemGuid);
		return insertRow(values);
	}

	public int delete(String itemGuid) {
		return deleteSelection(COL_ITEM_GUID, new String[]{itemGuid});
	}

	public boolean isItemExist(String itemGuid) {
		ArrayList<ContentValues> rows = getContentValuesByColumn(COL_ITEM_GUID, new String[]{itemGuid}, null);
		return rows != null && rows.size() > 0;
	}
}
