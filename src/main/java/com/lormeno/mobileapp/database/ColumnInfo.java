package com.lormeno.mobileapp.database;

/**
 * Name and SQLite type (with any constraints, e.g. "INTEGER DEFAULT 0") of one table column.
 */
public class ColumnInfo {
	public final String mColName;
	/**
	 * Written after the name, as it stands, in ALTER TABLE ... ADD COLUMN.
	 */
	public final String mColType;

	public ColumnInfo(String colName, String colType) {
		mColName = colName;
		mColType = colType;
	}
}
