package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * The class options (choices) of the input fields of one list module, table
 * "class_options_table_mboid_[mboId]": an input stores the option's position as its item id, and
 * the table gives back the option's name.
 */
public class ClassOptionsTable extends SmartDbTableBase {

	public static final String TABLE_NAME_FORMAT = "class_options_table_mboid_%s";

	public static final String COL_ITEM_ID = "itemId";
	public static final String COL_NAME = "name";
	public static final String COL_COL_NAME = "colName";

	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_ITEM_ID, "TEXT"),
			new ColumnInfo(COL_NAME, "TEXT"),
			new ColumnInfo(COL_COL_NAME, "TEXT")
	};

	public ClassOptionsTable(Context context, String mboId) {
		super(context);
		createTableIfNotExists(String.format(TABLE_NAME_FORMAT, mboId), COLUMNS);
	}

	/**
	 * Stores the option at this position of the field's column unless that position is stored
	 * already; returns the new row id, or -1 when nothing was inserted.
	 */
	public long insertRowIfNotExists(int position, String name, String colName) {
		String[] args = {String.valueOf(position), colName};
		ArrayList<ContentValues> rows = getContentValues(new String[]{COL_ITEM_ID}, COL_ITEM_ID + "=? AND " + COL_COL_NAME + "=?", args, null);
		if (rows != null && rows.size() > 0) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COL_ITEM_ID, args[0]);
		values.put(COL_NAME, name);
		values.put(COL_COL_NAME, colName);
		return insertRow(values);
	}

	/**
	 * The option stored under this item id for the field's column, or null.
	 */
	public ConfigJsonClassOptionData queryTableByItemId(String itemId, String colName) {
		ArrayList<ContentValues> rows = getContentValues(new String[]{COL_NAME}, COL_ITEM_ID + "=? AND " + COL_COL_NAME + "=?", new String[]{itemId, colName}, null);
		return rows != null && rows.size() > 0 ? new ConfigJsonClassOptionData(rows.get(0).getAsString(COL_NAME)) : null;
	}
}
