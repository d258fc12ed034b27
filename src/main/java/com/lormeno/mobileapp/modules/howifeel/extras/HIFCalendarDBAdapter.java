package com.lormeno.mobileapp.modules.howifeel.extras;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.modules.howifeel.HowIFeelModule;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Assert;

/**
 * Reads and writes one mood row per day in a table named after the current module id, keyed by the
 * day's time in milliseconds.
 */
public class HIFCalendarDBAdapter {

	public class DataNotPresentException extends Exception {
		private static final long serialVersionUID = 805356828053346542L;

		private DataNotPresentException() {
		}

		public DataNotPresentException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	public static final String KEY_CALENDAR_DATE = "date";
	public static final String KEY_CALENDAR_MOOD = "mood";
	public static final String KEY_CALENDAR_MEDS = "treatment";
	public static final String KEY_CALENDAR_ROWID = "_id";
	public static final String KEY_WIG_WIG = "wig";
	public static final String KEY_WIG_THUMB = "thumb";
	
	private static final String TAG = "DiveTablesDBAdapter";

	/**
	 * Shared SimpleDateFormat; it is not thread-safe, so use it from one thread only.
	 */
	public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final String DATABASE_NAME = "BaseAppImpl";

	private static final String CALENDAR_DATABASE_TABLE_FORMAT = "moods_%s";

	/**
	 * Static and set by each helper construction, so all adapters use the table of whichever
	 * module opened last.
	 */
	private static String mCalendarTableName = null;

	private SQLiteDatabase mDb;
	private HIFDatabaseHelper mDbHelper;
	/**
	 * Static, so the last adapter built sets the context seen by getDatabaseVersion and every
	 * other adapter.
	 */
	public static Context mCtx;

	private static class HIFDatabaseHelper extends SQLiteOpenHelper {
		/**
		 * The version is read from any existing database file, so the helper opens it at its own
		 * version and onUpgrade does not run for it.
		 */
		private static final int DATABASE_VERSION = getDatabaseVersion();

		/**
		 * Falls back to 1 when no earlier database file exists.
		 */
		private static int getDatabaseVersion() {
			int oldDbVersion = 1;
			if (TableConverterBase.oldDatabaseExist(mCtx)) {
				java.io.File oldDbF = mCtx.getDatabasePath(DATABASE_NAME);
				SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(
						oldDbF.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				oldDbVersion = oldDatabase.getVersion();
				oldDatabase.close();
			}
			return oldDbVersion;
		}

		HIFDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			String currentModuleId = HowIFeelModule.mHIFModuleMboId;
			mCalendarTableName = String.format(CALENDAR_DATABASE_TABLE_FORMAT,
					currentModuleId);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "onCreate:");
			// The date column is the primary key, so a second entry for the same millisecond fails
			// to insert.
			String CALENDAR_DATABASE_CREATE = String
					.format("create table if not exists %s (%s numeric primary key, %s numeric"
							+ " not null,%s numeric not null);", mCalendarTableName, KEY_CALENDAR_DATE,
								KEY_CALENDAR_MOOD, KEY_CALENDAR_MEDS);
			db.execSQL(CALENDAR_DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// The tables dropped here are not the moods table, which onCreate only creates if it
			// is missing.
			db.execSQL("DROP TABLE IF EXISTS calendar");
			db.execSQL("DROP TABLE IF EXISTS wigs");
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public HIFCalendarDBAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Open the calendar database and make sure the calendar table exists.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public HIFCalendarDBAdapter open()
			throws SQLException {
		mDbHelper = new HIFDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		// Called by hand because onCreate runs only for a new database file; "if not exists" makes
		// this harmless when the table is there.
		mDbHelper.onCreate(mDb);
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new calendar entry using the params provided. If the entry is
	 * successfully created return the new rowId for that entry, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param mood
	 *            the mood
	 * @param day
	 *            date
	 * @param meds
	 *            taking treatment or not, boolean
	 * @return rowId or -1 if failed
	 */
	public long createCalendarEntry(int mood, Date day, boolean meds) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CALENDAR_MOOD, mood);
		initialValues.put(KEY_CALENDAR_MEDS, meds ? 1 : 0);
		// Stored as epoch milliseconds; reads match by exact value, so the same Date must be used
		// to update or delete.
		initialValues.put(KEY_CALENDAR_DATE, day.getTime());
		return mDb.insert(mCalendarTableName, null, initialValues);
	}

	/**
	 * Update the calendar entry using the details provided.
	 * 
	 * 
	 * @param day Dayinfo
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateCalendarEntry(DayData day) {
		ContentValues args = new ContentValues();
		args.put(KEY_CALENDAR_MEDS, day.isMeds() ? 1 : 0);
		// Throws if the day has no mood; the row is found by its exact millisecond date.
		args.put(KEY_CALENDAR_MOOD, day.getMood().getId());
		return mDb.update(mCalendarTableName, args, KEY_CALENDAR_DATE
				+ "=\"" + day.getDate().getTime() + "\"", null) > 0;
	}

	/**
	 * Return a Cursor over the list of days in the database.
	 * 
	 * @param from
	 *            leftest border
	 * @param to
	 *            rightest border
	 * @return Cursor over the days within the range
	 */
	public Cursor fetchCalendars(Date from, Date to) {
		// Both borders are inclusive.
		long s = from.getTime();
		long f = to.getTime();
		String command = "(" + KEY_CALENDAR_DATE + " >= '" + s + "'" + " AND "
				+ KEY_CALENDAR_DATE + " <= '" + f + "')";
		String[] columns = new String[] { KEY_CALENDAR_DATE, KEY_CALENDAR_MOOD,
				KEY_CALENDAR_MEDS };
		return mDb.query(mCalendarTableName, columns, command, null, null,
				null, null);
	}
	/**
	 * Returns null when no row has exactly this time; moods must not be null when a row is found.
	 */
	public DayData fetchCalendar(Date date, MoodHashMap moods) {
		long s = date.getTime();
		Cursor c = mDb.query(mCalendarTableName, new String[]{KEY_CALENDAR_MOOD, KEY_CALENDAR_MEDS}, KEY_CALENDAR_DATE + "=\"" + s+"\"", null, null, null, null);
		DayData dayData = null;
		if (c.moveToFirst()){
			dayData = new DayData();
			dayData.setDate(date);
			int moodColor = c.getInt(c.getColumnIndex(KEY_CALENDAR_MOOD));
			dayData.setMood(moods.get(moodColor));
			dayData.setMeds(c.getInt(c.getColumnIndex(KEY_CALENDAR_MEDS)));		
		}
		c.close();
		return dayData;
	}

	/**
	 * Delete the day entry with the given day
	 * 
	 * @param day
	 *            day whose entry is deleted
	 */
	public void deleteCalendarEntry(DayData day) {
		// Fails on a null day or date before any delete is attempted.
		Assert.assertNotNull(day);
		Assert.assertNotNull(day.getDate());
		long date = day.getDate().getTime();
		mDb.delete(mCalendarTableName, KEY_CALENDAR_DATE
				+ "=\"" + date+"\"", null);
	}
}
