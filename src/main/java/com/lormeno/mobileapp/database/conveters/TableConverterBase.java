package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Base of the converters that move the tables of the app's old database ("BaseAppImpl", which the
 * How I feel diaries still use for their own tables) into the current tables. An old table is
 * read whole, handed to storeRows and dropped once its rows are stored, so a later run finds
 * nothing left to convert.
 */
public abstract class TableConverterBase {

	public static final String OLD_DATABASE_NAME = "BaseAppImpl";

	protected final Context mContext;

	public TableConverterBase(Context context) {
		mContext = context;
	}

	public static boolean oldDatabaseExist(Context context) {
		return context.getDatabasePath(OLD_DATABASE_NAME).exists();
	}

	/**
	 * Stores the rows of an old table in the current table(s); false keeps the old table.
	 */
	protected abstract boolean storeRows(String mboId, ArrayList<ContentValues> rows);

	/**
	 * Moves the old table's rows (without their old row ids) and drops it. Returns the number of
	 * rows moved; 0 when the old database or table is missing, -1 when storing failed.
	 */
	protected int convertTable(String oldTable, String mboId) {
		// Opening without CREATE would fail on a missing file, so that case returns early.
		if (!oldDatabaseExist(mContext)) {
			return 0;
		}
		// Read-write, because the table is dropped after the move.
		SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(OLD_DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		try {
			// A missing table gives 0, the same as a table already converted.
			if (DatabaseUtils.longForQuery(oldDb, "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
					new String[]{oldTable}) == 0) {
				return 0;
			}
			ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
			// The table name goes into the SQL text.
			Cursor c = oldDb.rawQuery("SELECT * FROM " + oldTable, null);
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				// The old row id is dropped so the new table assigns its own.
				row.remove("_id");
				rows.add(row);
			}
			c.close();
			// All rows are read and the cursor closed before storeRows runs.
			if (!storeRows(mboId, rows)) {
				return -1;
			}
			// Dropped only after storeRows succeeded; on failure the table stays for a later run.
			oldDb.execSQL("DROP TABLE " + oldTable);
			DebugLog.d("converted " + oldTable, rows.size());
			return rows.size();
		} catch (SQLException e) {
			DebugLog.e(e, oldTable);
			return -1;
		} finally {
			// Closed on every return path, including failures.
			oldDb.close();
		}
	}
}
