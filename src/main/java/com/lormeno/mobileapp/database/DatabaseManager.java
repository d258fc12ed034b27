package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * The one app database shared by every table wrapper. openDatabase and closeDatabase are counted:
 * the database closes when the last open is matched, and extra closes do nothing. Table names are
 * written into the SQL text; values always go as arguments.
 */
public class DatabaseManager {

	public static final String DATABASE_NAME = "SmartApp.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Set once by initializeInstance and never cleared.
	 */
	private static DatabaseManager sInstance = null;

	private final SQLiteOpenHelper mOpenHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCount = 0;

	private DatabaseManager(Context context) {
		// Tables are created by their wrappers, so the helper has no schema of its own.
		mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Creates the shared instance on the first call; later calls keep it.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseManager(context);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
		}
		return sInstance;
	}

	/**
	 * Every call must be matched by one closeDatabase. While the helper holds the database open,
	 * this returns that same database.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		mDatabase = mOpenHelper.getWritableDatabase();
		mOpenCount++;
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// The count never goes below zero, so an unmatched close is ignored.
		if (mOpenCount > 0 && --mOpenCount == 0) {
			mOpenHelper.close();
		}
	}

	/**
	 * Runs one statement; a failure is logged. closeDb false leaves this call's open standing.
	 */
	public synchronized void execSQLCommand(String sql, boolean closeDb) {
		// This open is counted even when the statement fails. With closeDb false, the caller owes
		// one closeDatabase.
		SQLiteDatabase db = openDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			DebugLog.e(e, sql);
		}
		if (closeDb) {
			closeDatabase();
		}
	}

	/**
	 * The columns of the table on disk; none when the table does not exist.
	 */
	public synchronized String[] getColumnNames(String table) {
		SQLiteDatabase db = openDatabase();
		// PRAGMA, since a cached "SELECT *" keeps its column list after ALTER TABLE.
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		String[] names = new String[c.getCount()];
		while (c.moveToNext()) {
			names[c.getPosition()] = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		closeDatabase();
		return names;
	}

	public synchronized boolean containsColumn(String table, String column) {
		for (String name : getColumnNames(table)) {
			// SQLite column names are case-insensitive.
			if (name.equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addColumn(String table, ColumnInfo column) {
		// Table, name and type are put into the SQL text unquoted.
		execSQLCommand(String.format("ALTER TABLE %s ADD COLUMN %s %s", table, column.mColName, column.mColType), true);
	}

	/**
	 * Adds the columns the table does not have yet; false when the table is missing.
	 */
	public synchronized boolean addColumns(String table, ArrayList<ColumnInfo> columns) {
		if (!tableExists(table)) {
			return false;
		}
		if (columns != null) {
			for (ColumnInfo column : columns) {
				// Each check reads the columns anew, so a name listed twice is added only once.
				if (!containsColumn(table, column.mColName)) {
					addColumn(table, column);
				}
			}
		}
		return true;
	}

	public synchronized boolean tableExists(String table) {
		SQLiteDatabase db = openDatabase();
		try {
			return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
					new String[]{table}) > 0;
		} finally {
			closeDatabase();
		}
	}

	public synchronized void dropTableIfExists(String table) {
		execSQLCommand("DROP TABLE IF EXISTS " + table, true);
	}

	/**
	 * True when the table has no rows or does not exist.
	 */
	public synchronized boolean tableEmpty(String table) {
		SQLiteDatabase db = openDatabase();
		try {
			// The count fails on a missing table, and that is reported as empty.
			return DatabaseUtils.queryNumEntries(db, table) == 0;
		} catch (SQLException e) {
			return true;
		} finally {
			closeDatabase();
		}
	}

	public synchronized boolean tableEmptyOrNotExists(String table) {
		return !tableExists(table) || tableEmpty(table);
	}

	public synchronized void emptyTable(String table) {
		SQLiteDatabase db = openDatabase();
		try {
			// A null where clause deletes every row.
			db.delete(table, null, null);
		} catch (SQLException e) {
			DebugLog.e(e, table);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Leaves the database open for the returned cursor (getContentValuesAL closes it); returns
	 * null, with the database released, when the query fails.
	 */
	public synchronized Cursor queryTable(String table, String[] columns, String where, String[] whereArgs, String order) {
		SQLiteDatabase db = openDatabase();
		try {
			// On success, the open from this call stays counted until the cursor's reader calls
			// closeDatabase.
			return db.query(table, columns, where, whereArgs, null, null, order);
		} catch (SQLException e) {
			DebugLog.e(e, table);
			closeDatabase();
			return null;
		}
	}

	/**
	 * Rows whose column holds one of the given values; a null or empty selection gives all rows.
	 */
	public synchronized Cursor queryTableByColumn(String table, String column, String[] columnSelection, String order) {
		if (column == null || columnSelection == null || columnSelection.length == 0) {
			return queryTable(table, null, null, null, order);
		}
		// Each value is bound to one placeholder from formQuerySelection.
		return queryTable(table, null, DatabaseUtilities.formQuerySelection(column, columnSelection), columnSelection, order);
	}

	/**
	 * Reads every row of the cursor (values as text, blobs as bytes) and closes it; null for a
	 * null cursor. closeDb releases the open made by the query.
	 */
	public ArrayList<ContentValues> getContentValuesAL(Cursor cursor, boolean closeDb) {
		if (cursor == null) {
			return null;
		}
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		while (cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, row);
			rows.add(row);
		}
		cursor.close();
		// Pass true only for cursors from queryTable or queryTableByColumn, whose open is still
		// counted.
		if (closeDb) {
			closeDatabase();
		}
		return rows;
	}

	/**
	 * Runs a full SELECT; null when it finds no row or fails.
	 */
	public synchronized ArrayList<ContentValues> rawQueryTable(String query) {
		SQLiteDatabase db = openDatabase();
		Cursor cursor;
		try {
			cursor = db.rawQuery(query, null);
		} catch (SQLException e) {
			DebugLog.e(e, query);
			closeDatabase();
			return null;
		}
		// true releases the open made at the start of this method.
		ArrayList<ContentValues> rows = getContentValuesAL(cursor, true);
		// An empty result also gives null, so callers cannot tell no rows from a failure.
		return rows.isEmpty() ? null : rows;
	}

	/**
	 * Deletes the rows whose column holds one of the values; an empty selection deletes nothing.
	 */
	public synchronized int deleteSelection(String table, String column, String[] columnSelection) {
		SQLiteDatabase db = openDatabase();
		try {
			// An empty selection becomes "column IN ()", which matches nothing.
			return db.delete(table, DatabaseUtilities.formQuerySelection(column, columnSelection), columnSelection);
		} catch (SQLException e) {
			DebugLog.e(e, table);
			return 0;
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public synchronized long insertRow(String table, ContentValues values) {
		SQLiteDatabase db = openDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Inserts all rows in one transaction; returns how many were inserted, or -1 (and nothing is
	 * kept) when one fails.
	 */
	public synchronized long insertRows(String table, ArrayList<ContentValues> rows) {
		return writeRows(table, rows, false);
	}

	/**
	 * True when every row was written; a failure leaves none of them.
	 */
	public synchronized boolean replaceRows(String table, ArrayList<ContentValues> rows) {
		return writeRows(table, rows, true) >= 0;
	}

	public synchronized long replaceRow(String table, ContentValues values) {
		SQLiteDatabase db = openDatabase();
		try {
			return db.replace(table, null, values);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Updates the rows whose column equals where; returns the number changed, or -1 on failure.
	 */
	public synchronized long updateRow(String table, ContentValues values, String column, String where) {
		SQLiteDatabase db = openDatabase();
		try {
			// The value is bound as an argument; the column name goes into the SQL text.
			return db.update(table, values, column + "=?", new String[]{where});
		} catch (SQLException e) {
			DebugLog.e(e, table);
			return -1;
		} finally {
			closeDatabase();
		}
	}

	private long writeRows(String table, ArrayList<ContentValues> rows, boolean replace) {
		SQLiteDatabase db = openDatabase();
		long count = 0;
		// Returning -1 before setTransactionSuccessful makes endTransaction roll back every row
		// written so far.
		db.beginTransaction();
		try {
			// An empty list commits nothing and returns 0.
			for (ContentValues row : rows) {
				if ((replace ? db.replace(table, null, row) : db.insert(table, null, row)) == -1) {
					return -1;
				}
				count++;
			}
			db.setTransactionSuccessful();
			return count;
		} finally {
			// The transaction ends before the open is released, while the connection is still
			// held.
			db.endTransaction();
			closeDatabase();
		}
	}
}
