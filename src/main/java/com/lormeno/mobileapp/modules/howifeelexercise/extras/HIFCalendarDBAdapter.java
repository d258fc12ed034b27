/*
 * Wraps a SQLite table named "moods_" plus HowIFeelModule.mHIFModuleMboId, holding one row per
 * day: the date in epoch milliseconds as primary key, a mood id and a 0/1 treatment flag. open
 * must run before any other call; it builds the helper, gets a writable database and runs the
 * create-if-not-exists statement, so the table exists even in an older database file. Rows are
 * matched by exact millisecond value. close releases the helper, and open can be called again
 * afterwards.
 */
package com.lormeno.mobileapp.modules.howifeelexercise.extras;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.modules.howifeelexercise.HowIFeelModule;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Assert;

public class HIFCalendarDBAdapter {
	
	private static final String DATABASE_NAME = "BaseAppImpl";
	private static final String CALENDAR_DATABASE_TABLE_FORMAT = "moods_%s";	
	
	/**
	 * Static and set in the helper's constructor, so it stays null until the first open.
	 */
	private static String mCalendarTableName = null;
	
	public static final String KEY_CALENDAR_ROWID = "_id";
	public static final String KEY_CALENDAR_DATE = "date";
	public static final String KEY_CALENDAR_MOOD = "mood";
	public static final String KEY_CALENDAR_MEDS = "treatment";
	
	public static final String KEY_WIG_WIG = "wig";
	public static final String KEY_WIG_THUMB = "thumb";
	
	/**
	 * One shared formatter using the default locale and time zone; CalendarView also uses it to
	 * build and parse its day keys.
	 */
	public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");
	
	private static final String TAG = "DiveTablesDBAdapter";
	private SQLiteDatabase mDb;
	private HIFDatabaseHelper mDbHelper;
	/**
	 * Static, so each new adapter replaces it; getDatabaseVersion reads it during helper class
	 * initialisation.
	 */
	public static Context mCtx;
	
	private static class HIFDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Computed once, on first use of the helper class, after the adapter constructor has set
		 * mCtx. If TableConverterBase.oldDatabaseExist reports a file, its stored version is
		 * reused, so SQLiteOpenHelper sees no version change; otherwise the version is 1.
		 */
		private static final int DATABASE_VERSION = getDatabaseVersion();

		private static int getDatabaseVersion() {
			int oldDbVersion = 1;
			if (TableConverterBase.oldDatabaseExist(mCtx)) {
			SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(
				mCtx.getDatabasePath(DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
			oldDbVersion = oldDatabase.getVersion();
			oldDatabase.close();
			}
			return oldDbVersion;
		}

		HIFDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Sets the table name before onCreate or any query uses it.
			mCalendarTableName = String.format(CALENDAR_DATABASE_TABLE_FORMAT, HowIFeelModule.mHIFModuleMboId);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
		     /* Create the calendar table */
		     String CALENDAR_DATABASE_CREATE = String.format(
		        "create table if not exists %s (%s numeric primary key, %s numeric not null,"
		            + "%s numeric not null);",
		            mCalendarTableName, 
		        		KEY_CALENDAR_DATE,
		            	KEY_CALENDAR_MOOD,
		            	KEY_CALENDAR_MEDS);
		     
		     db.execSQL(CALENDAR_DATABASE_CREATE);
		}		

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Drops the tables named calendar and wigs, then recreates the moods table if it is
			// absent.
			db.execSQL("DROP TABLE IF EXISTS calendar");
			db.execSQL("DROP TABLE IF EXISTS wigs");
			onCreate(db);
		}
	}
	
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public HIFCalendarDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}
	
	/**
	 * Open the calendar database, creating it and its table if needed.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public HIFCalendarDBAdapter open() throws SQLException {
		mDbHelper = new HIFDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        // Make sure the calendar table exists
        mDbHelper.onCreate(mDb);
		return this;
	}		
	
	public void close() {
		mDbHelper.close();
	}	
	
	/**
	 * The date is the primary key, so a second insert with the same milliseconds fails, and insert
	 * returns -1.
	 */
	public long createCalendarEntry(int moodID, Date date, boolean meds) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CALENDAR_MOOD, moodID);
		initialValues.put(KEY_CALENDAR_MEDS, meds ? 1 : 0);
		initialValues.put(KEY_CALENDAR_DATE, date.getTime());
		return mDb.insert(mCalendarTableName, null, initialValues);
	}
	
	/**
	 * Matches the row by the date's milliseconds and returns true when at least one row changed;
	 * getMood must be non-null.
	 */
	public boolean updateCalendarEntry(DayData dayData) {
		ContentValues args = new ContentValues();	
		args.put(KEY_CALENDAR_MEDS, dayData.isMeds() ? 1 : 0);
		args.put(KEY_CALENDAR_MOOD, dayData.getMood().getId());
        return mDb.update(mCalendarTableName, args, KEY_CALENDAR_DATE + "=" + 
        		"\"" + dayData.getDate().getTime() + "\"", null) > 0;
	}
	
	/**
	 * Returns rows with dates from fDate to tDate inclusive; the caller must close the cursor.
	 */
	public Cursor fetchCalendars(Date fDate, Date tDate) {
		long fd = fDate.getTime();
		long td = tDate.getTime();
		
		String clause_start = "(";
		String clause_dates = HIFCalendarDBAdapter.KEY_CALENDAR_DATE + ">=\'" + fd + "\'";
		clause_dates += " AND ";
		clause_dates += HIFCalendarDBAdapter.KEY_CALENDAR_DATE + "<=\'" + td + "\'";
		String clause_end = ")";
		
		String clause = clause_start + clause_dates + clause_end;
		
		String[] columns = { HIFCalendarDBAdapter.KEY_CALENDAR_DATE,
	                 HIFCalendarDBAdapter.KEY_CALENDAR_MOOD,
	                 HIFCalendarDBAdapter.KEY_CALENDAR_MEDS };
		
		return mDb
			.query(mCalendarTableName, columns, clause, null, null, null, null);
	}
	
	/**
	 * Returns null when no row has exactly this date. The mood is null when its id is not in
	 * moods.
	 */
	public DayData fetchCalendar(Date day, MoodHashMap moods) {
		long date = day.getTime();
		Cursor c = mDb.query(mCalendarTableName, new String[] {KEY_CALENDAR_MOOD, KEY_CALENDAR_MEDS }, KEY_CALENDAR_DATE + "=\"" + date + "\"", 
				null, null, null, null);
		 
		DayData dayData = null;
		
        if (c.moveToFirst()) {
          dayData = new DayData();
          dayData.setDate(day);
          int moodID = c.getInt(c.getColumnIndex(KEY_CALENDAR_MOOD));
          MoodData md = moods.get(moodID);
          dayData.setMood(md);
          dayData.setMeds(c.getInt(c.getColumnIndex(KEY_CALENDAR_MEDS)));          	
        }
        c.close();
	    return dayData;
	}	
	
	/**
	 * Assert throws if the DayData or its date is null; otherwise rows with that exact date are
	 * deleted.
	 */
	public void deleteCalendarEntry(DayData dayData) {
		Assert.assertNotNull(dayData);
		Assert.assertNotNull(dayData.getDate());
		long date = dayData.getDate().getTime();
		mDb.delete(mCalendarTableName, KEY_CALENDAR_DATE + "=\"" + date + "\"", null);		
	}
	
	public class DataNotPresentException extends Exception {
		  private static final long serialVersionUID = 805356828053346542L;

		  private DataNotPresentException() {}
		  public DataNotPresentException(String message)
		  {
		    super(message);
		  }
	}
	
}
