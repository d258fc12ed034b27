/*
 * Keeps the keywords of one list module's content, one table per mboId.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.util.ArrayList;

/**
 * The keywords of one list module's content, table "keywords_table_mboid_[mboId]", one per row.
 */
public class KeywordsTable extends SmartDbTableBase {

	public static final String TABLE_NAME_FORMAT = "keywords_table_mboid_%s";

	public static final String COL_KEYWORD = ListModuleConst.COL_KEYWORD;

	/**
	 * UNIQUE makes the database itself reject a second row with the same keyword.
	 */
	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_KEYWORD, "TEXT UNIQUE")
	};

	public KeywordsTable(Context context, String mboId) {
		super(context);
		createTableIfNotExists(String.format(TABLE_NAME_FORMAT, mboId), COLUMNS);
	}

	/**
	 * Stores each keyword once; reset first removes the stored ones.
	 */
	public boolean storeListKeywordsToDataBase(ArrayList<String> keywords, boolean reset) {
		// Without reset, the earlier keywords stay and the new ones are added to them.
		if (reset) {
			emptyTable();
		}
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		// keywords must not be null, because the loop reads it without a check.
		for (String keyword : keywords) {
			ContentValues values = new ContentValues();
			values.put(COL_KEYWORD, keyword);
			rows.add(values);
		}
		return replaceRows(rows);
	}
}
