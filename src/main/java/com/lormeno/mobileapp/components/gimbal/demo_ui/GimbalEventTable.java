/*
 * Stores Gimbal debug events as rows of one SQL table through SmartDbTableBase, so
 * GimbalEventListActivity can list them. The constructor sets the table name and creates the table
 * if it is missing. Each insert method fills a ContentValues row with a local-time key, a
 * RECEIVED_* kind and the event's fields, then hands the row to insertRow. Every column is text,
 * so times are stored as decimal millisecond strings, which the list activity parses back with
 * Long.valueOf.
 */
package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.database.tables.SmartDbTableBase;

/***
 * The Gimbal events table to store all events so the debug list tab on the 
 * front can view them quickly.  This is especially useful for debugging 
 * Gimbal service.
 * 
 *
 */
public class GimbalEventTable extends SmartDbTableBase {
    private static final String TABLE_NAME = "gimbal_event_table";
    
    /**
     * The primary key is the insert time in milliseconds, so two rows inserted in the same
     * millisecond share a key. How that conflict is handled is left to insertRow in the base
     * class.
     */
    public static final String COL_LOCAL_TIME = "localtime";
	public static final String COL_RECEIVED = "received";
	public static final String COL_EV_NAME = "name";
	public static final String COL_EV_MSG = "message";
	public static final String COL_PL_ID = "pl_id";
	public static final String COL_PL_TYPE = "pl_type";
	public static final String COL_EV_TYPE = "ev_type";
	public static final String COL_EV_TIME = "time";
	
	/**
	 * These RECEIVED_* values fill COL_RECEIVED. The list activity has row formats for VISIT,
	 * COMM, PUSH and REQUEST, but not for SIGHTING.
	 */
	public static final String RECEIVED_GIMBAL_REQUEST = "REQUEST";
	public static final String RECEIVED_GIMBAL_VISIT = "VISIT";
	public static final String RECEIVED_GIMBAL_SIGHT = "SIGHTING";
	public static final String RECEIVED_GIMBAL_COMM = "COMM";
	public static final String RECEIVED_GIMBAL_PUSH = "PUSH";

	// ----------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------
    public GimbalEventTable(Context context) {
        super(context);

        // Must be set before createTableIfNotExist, because the create statement reads mTableName.
        mTableName = TABLE_NAME;
        
        createTableIfNotExist();
    }

	// ---------------------------------------------------------------------------------------------
	// Create the table if it does not exist.
	// ---------------------------------------------------------------------------------------------
	private void createTableIfNotExist() {
		// The columns are localtime (primary key), received, time, name, message, pl_id, pl_type
		// and ev_type, all of them text.
		String create = String.format("create table if not exists %s (%s text primary key, %s text, %s text, %s text, %s text, %s text, %s text, %s text);",
						mTableName, COL_LOCAL_TIME, COL_RECEIVED, COL_EV_TIME, COL_EV_NAME, COL_EV_MSG, COL_PL_ID, COL_PL_TYPE, COL_EV_TYPE);		
		mDatabaseManager.execSQLCommand(create, true);
	}

	// ---------------------------------------------------------------------------------------------
	// Insert the request result into the table, with only event name and message info.
	// ---------------------------------------------------------------------------------------------
	public void insertRequestResult(String evName, String evMsg) {
		ContentValues v = new ContentValues();
		// The local time and the event time come from separate currentTimeMillis calls, so they
		// can differ by a millisecond.
		v.put(COL_LOCAL_TIME, currentTimeMillisString());
		v.put(COL_RECEIVED, RECEIVED_GIMBAL_REQUEST);
		v.put(COL_EV_TIME, currentTimeMillisString());
		v.put(COL_EV_NAME, evName);
		v.put(COL_EV_MSG, evMsg);
		insertRow(v);
	}

	// ---------------------------------------------------------------------------------------------
	// Insert the place event results.
	// ---------------------------------------------------------------------------------------------
	public void insertPlaceEvent(long time, String plName, String plId, String plType, String evType, String msg) {
		ContentValues v = new ContentValues();
		v.put(COL_LOCAL_TIME, currentTimeMillisString());
		v.put(COL_RECEIVED, RECEIVED_GIMBAL_VISIT);
		// A time of zero or less leaves COL_EV_TIME unset, so the row has no event time.
		if (time > 0)
			v.put(COL_EV_TIME, String.valueOf(time));
		v.put(COL_EV_TYPE, evType);
		v.put(COL_EV_NAME, plName);
		v.put(COL_PL_ID, plId);
		// A null or empty place type or message is left out of the row instead of being stored as
		// an empty string.
		if (!TextUtils.isEmpty(plType)) v.put(COL_PL_TYPE, plType);
		if (!TextUtils.isEmpty(msg)) v.put(COL_EV_MSG, msg);
		insertRow(v);
	}

	// ---------------------------------------------------------------------------------------------
	// Insert the beacon sighting events.
	// ---------------------------------------------------------------------------------------------
	public void insertBeaconEvent(long time, String plName, String plId, String plType, String evType, String msg) {
		ContentValues v = new ContentValues();
		v.put(COL_LOCAL_TIME, currentTimeMillisString());
		// Same layout as insertPlaceEvent; only the RECEIVED kind differs.
		v.put(COL_RECEIVED, RECEIVED_GIMBAL_SIGHT);
		if (time > 0)
			v.put(COL_EV_TIME, String.valueOf(time));
		v.put(COL_EV_TYPE, evType);
		v.put(COL_EV_NAME, plName);
		v.put(COL_PL_ID, plId);
		if (!TextUtils.isEmpty(plType)) v.put(COL_PL_TYPE, plType);
		if (!TextUtils.isEmpty(msg)) v.put(COL_EV_MSG, msg);
		insertRow(v);
	}

	// ---------------------------------------------------------------------------------------------
	// Insert the push/comm results.
	// ---------------------------------------------------------------------------------------------
	public void insertPushEvent(long time, String evType, String title, String msg) {
		ContentValues v = new ContentValues();
		v.put(COL_LOCAL_TIME, currentTimeMillisString());
		// Only "Visit-Comm" and "Instant-Push" set a RECEIVED kind. Any other evType is inserted
		// without a COL_RECEIVED value.
		if ("Visit-Comm".equals(evType))
			v.put(COL_RECEIVED, RECEIVED_GIMBAL_COMM);
		else if ("Instant-Push".equals(evType))
			v.put(COL_RECEIVED, RECEIVED_GIMBAL_PUSH);
		if (time > 0)
			v.put(COL_EV_TIME, String.valueOf(time));
		v.put(COL_EV_TYPE, evType);
		v.put(COL_EV_NAME, title);
		v.put(COL_EV_MSG, msg);
		// Unlike the place inserts, title and message are stored even when they are null or empty.
		insertRow(v);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Convert the local currently time milliseconds in String form.
	// ---------------------------------------------------------------------------------------------
	private static String currentTimeMillisString() {
		// Gives the wall-clock time as a decimal string, for example "1700000000000", to fit the
		// text columns.
		return (String.valueOf(System.currentTimeMillis()));
	}
}
