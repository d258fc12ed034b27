package com.lormeno.mobileapp.database.providers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.utilities.AppUtility;

/**
 * Serves queries over a statically set data table and raises EVENT_LISTDATA_CONTENT_CHANGE when
 * observed content changes.
 */
public class ListDataProviderBase extends SmartContentProviderBase {

    //Logs
    private static final String TAG = ListDataProviderBase.class.getSimpleName();

    //Event codes
    public static final String EVENT_LISTDATA_CONTENT_CHANGE = "event_listdata_content_change";

    //Table
    protected static SmartDbTableBase mDataTable = null;
    public static SmartDbTableBase getListDataTable() { return mDataTable; }
    /**
     * Static and shared by all subclasses; until this is called every query returns null.
     */
    public static void setDataTable(SmartDbTableBase table) {    mDataTable = table; }

    //Content observer
    protected ListDataContentObserver mListDataObserver = null;

    /**
     * The observer has to be created before query attaches it to cursors.
     */
    @Override
    public boolean onCreate() {
        //Create our observer
        mListDataObserver = new ListDataContentObserver();
        return super.onCreate();
    }

    /**
     * Left empty, so this provider never creates its table.
     */
    @Override
    protected void createTableIfNotExists() {
    }

    /**
     * Synchronized because the shared mTableName field is rewritten on every call. Returns null
     * rather than an empty cursor when no table is set or the table is empty.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] httpRequestArgs, String sortOrder) {
        Cursor returnCursor = null;
        //Make sure our table is setup
        if (mDataTable == null) {
            Log.d(TAG, "query: Data table is not set");
        } else {
            //Get our table name
            mTableName = mDataTable.getTableName();
            Log.d(TAG, "query: mTableName=" + mTableName);
            if (AppUtility.isValidString(mTableName)) {
                boolean isEmpty = mDatabaseManger.tableEmptyOrNotExists(mTableName);
                //If the data table is not empty query for the data
                if (!isEmpty) {
                    SQLiteDatabase db = mDatabaseManger.openDatabase();
                    returnCursor = db.query(mTableName, projection, selection, httpRequestArgs, null, null, sortOrder);
                    // The notification URI is the caller's URI, so notifyChange on it updates this
                    // cursor.
                    returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
                    returnCursor.registerContentObserver(mListDataObserver);
                }
            }
        }
        return returnCursor;
    }


    /**
     * Class
     * This will listen for changes to the content that we have provided so that we can
     * update anyone that is listening
     */
    protected class ListDataContentObserver extends ContentObserver {
        public ListDataContentObserver() {
            // With a null handler, onChange runs on whichever thread delivers the change.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange: changed=" + selfChange + ", uri=" + uri);
            sendContentChangeEvent(EVENT_LISTDATA_CONTENT_CHANGE);
        }
    }
}
