package com.lormeno.mobileapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Reads the bundled places database (copied from the assets by SmartAppCredentials): the cities
 * and zip codes offered for place auto-completion.
 */
public class LocationsDbOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "locations.sqlite";
	public static final String TABLE_LOCATIONS = "locations";
	public static final String COL_CITY = "city";
	public static final String COL_ZIPCODE = "zipcode";

	public LocationsDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * The data comes with the copied file, so there is nothing to create or upgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Distinct cities starting with prefix (all of them for null), in alphabetical order.
	 */
	public ArrayList<String> matchCities(String prefix) {
		return matchColumn(COL_CITY, prefix);
	}

	public ArrayList<String> matchZipcodes(String prefix) {
		return matchColumn(COL_ZIPCODE, prefix);
	}

	private ArrayList<String> matchColumn(String column, String prefix) {
		ArrayList<String> matches = new ArrayList<String>();
		// The prefix is bound as an argument and SQL appends the %; for example, "Ber" matches
		// "Berlin". A % or _ inside the prefix acts as a wildcard, and SQLite LIKE ignores ASCII
		// case.
		String where = prefix == null ? null : column + " LIKE ? || '%'";
		String[] args = prefix == null ? null : new String[]{prefix};
		try {
			// distinct is true and results are ordered by the column itself.
			Cursor c = getReadableDatabase().query(true, TABLE_LOCATIONS, new String[]{column}, where, args, null, null, column, null);
			while (c.moveToNext()) {
				matches.add(c.getString(0));
			}
			c.close();
		} catch (SQLException e) {
			DebugLog.e(e, column);
		} finally {
			// The database is closed after every lookup and reopened by the next one.
			close();
		}
		return matches;
	}
}
