package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CalculatorDataTable Manages the Database implementation for all calculators.
 * This is a master table that will store all main details incl. date, name, type and objectId
 */

public class CalculatorDataTable extends SmartDbTableBase {

    //Table contstants
    public static final String RESULTS_MASTER_TABLE         = "result_master_table";

    //Master table columns
    public static final String RMT_COL_ID                   = "id";             //column id (primary key)
    public static final String RMT_COL_DATE                 = "date";           //Date
    public static final String RMT_COL_NAME                 = "name";           //name
    public static final String RMT_COL_MODULE_ID            = "moduleId";       //module id for the type of data (i.e. repayment, borrowing etc)
    public static final String RMT_COL_TABLENAME            = "tableName";      //Table of results
    /**
     * Holds the id of the row in the table named by tableName; getSelectedResults matches it
     * against "id".
     */
    public static final String RMT_COL_OBJECT_ID            = "objectId";       //Column id for the object in other table

    //Master table create statement
    public static final String RMT_CREATE                   = "CREATE TABLE IF NOT EXISTS " + RESULTS_MASTER_TABLE + " (" +
                                                                RMT_COL_ID          + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                                RMT_COL_NAME        + " TEXT, " +
                                                                RMT_COL_MODULE_ID   + " TEXT, " +
                                                                RMT_COL_TABLENAME   + " TEXT, " +
                                                                RMT_COL_DATE        + " NUMERIC, " +
                                                                RMT_COL_OBJECT_ID   + " NUMERIC)";

    //Other Table column NAMES (standard columns)
    public static final String CALC_REPAYMENT               = "results_repayment";
    public static final String COLUMN_RESULTS               = "loanResults";

    /*****************************************************
     * Global Vars
     ******************************************************/
    protected ArrayList<String> createSQLTableQueries = new ArrayList<>();
    /**
     * Counts each list entry processed, null entries included; createTable resets it to 0.
     */
    protected long queryCount                   = 0;

    /**
     * Constructor of our master results table.
     *
     * @param context the context
     */
    public CalculatorDataTable(Context context) {
        super(context);
        // Queries in this class run against the master table unless a subclass changes mTableName.
        mTableName = RESULTS_MASTER_TABLE;
    }


    /**
     * Create Table
     * Creates the master results table if it does not exist
     *
     * @return Return result to indicate a successful event
     */
    protected boolean createTable() {
        boolean returnValue = true;
        //Getting database
        SQLiteDatabase db = mDatabaseManager.openDatabase();

        //Adding master create table
        createSQLTableQueries.add(RMT_CREATE);

        try {
            db.beginTransaction();
            for(String query : createSQLTableQueries) {
                if (query != null) {
                    DebugLog.d("Create Table SQL: " + query);
                    db.execSQL(query);
                }
                queryCount++;
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            DebugLog.e(e);
            // On failure the list is not cleared; the transaction is rolled back and the database closed.
            db.endTransaction();
            mDatabaseManager.closeDatabase();
            return false;
        }
        db.endTransaction();
        mDatabaseManager.closeDatabase();
        // Clearing the list after commit lets subclasses add their own schema without re-running
        // the master statement.
        createSQLTableQueries.clear();
        queryCount = 0;
        return returnValue;
    }

    /**
     * Get list of all results
     * This wil query the results table and then return all
     * the content values
     *
     * @return the result table as a data map list
     */
    public List<ContentValues> getResultMasterTable() {
        List<ContentValues> returnValue = new ArrayList<>();
        String orderBy = RMT_COL_DATE + " DESC";
        Cursor cursor = mDatabaseManager.queryTableByColumn(mTableName, null, null, orderBy);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DebugLog.d("getResultMasterTable: cursor=" + cursor + ", count=" + cursor.getCount());
                while(!cursor.isAfterLast()) {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put(RMT_COL_ID,   cursor.getInt(cursor.getColumnIndex(RMT_COL_ID)));
                    contentValue.put(RMT_COL_NAME,   cursor.getString(cursor.getColumnIndex(RMT_COL_NAME)));
                    contentValue.put(RMT_COL_MODULE_ID, cursor.getString(cursor.getColumnIndex(RMT_COL_MODULE_ID)));
                    contentValue.put(RMT_COL_TABLENAME,   cursor.getString(cursor.getColumnIndex(RMT_COL_TABLENAME)));
                    contentValue.put(RMT_COL_OBJECT_ID, cursor.getInt(cursor.getColumnIndex(RMT_COL_OBJECT_ID)));
                    // The stored date is read as epoch milliseconds and turned into a locale
                    // string, so it leaves as text rather than as a number.
                    contentValue.put(RMT_COL_DATE, new Date(cursor.getLong(cursor.getColumnIndex(RMT_COL_DATE))).toLocaleString());

                    returnValue.add(contentValue);
                    cursor.moveToNext();
                }
                DebugLog.d("getResultMasterTable: contentValues count=" + returnValue.size());
            }
            cursor.close();
        }
        // Closes the database even when the cursor was null.
        mDatabaseManager.closeDatabase();
        return returnValue;
    }

    /**
     * Get Selected Results
     * This will return the results of a selected results
     *
     * @return a cursor over the stored results of the selected entry
     */
    public Cursor getSelectedResults(ContentValues contentValue) {
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        // The id is concatenated into the where clause, e.g. objectId 7 gives "id = 7".
        return db.query(contentValue.getAsString(RMT_COL_TABLENAME), new String[]{COLUMN_RESULTS}, "id = " + contentValue.getAsInteger(RMT_COL_OBJECT_ID), null,  null, null,  null);
    }
}
