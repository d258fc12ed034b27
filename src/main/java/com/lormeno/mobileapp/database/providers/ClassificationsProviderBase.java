/*
 * Serves read-only queries against one classifications table that is injected statically rather
 * than created here. Each query first checks that the table is set, that its name passes
 * AppUtility.isValidString and that it is not empty; if any check fails, it returns null. A cursor
 * that is returned carries the caller's URI as its notification URI and is watched by an observer
 * made in onCreate. That observer turns every change into one change event. Because the table
 * field is static, every subclass instance reads the same table.
 */
package com.lormeno.mobileapp.database.providers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

public class ClassificationsProviderBase extends SmartContentProviderBase {
    //Logs
    private static final String TAG = ClassificationsProviderBase.class.getSimpleName();

    //Event codes
    public static final String EVENT_CLASSIFICATIONS_CONTENT_CHANGE = "event_classifications_content_change";

    //Table
    protected static ClassificationsTable mClassificationsTable = null;
    /**
     * Because the field is static, one call sets the table for ClassificationsProvider1,
     * ClassificationsProvider2 and any other subclass; until then query returns null.
     */
    public static void setClassificationsTable(ClassificationsTable table) {    mClassificationsTable = table; }

    //Content observer
    protected ClassificationsContentObserver mClassificationsObserver = null;

    @Override
    public boolean onCreate() {
        //Create our observer
        mClassificationsObserver = new ClassificationsContentObserver();
        // The observer is made first so that query has one to register on returned cursors.
        return super.onCreate();
    }

    /**
     * Left empty because the table comes from setClassificationsTable.
     */
    @Override
    protected void createTableIfNotExists() {
    }

    /**
     * Synchronized, so calls on one instance run one at a time while each call overwrites the
     * instance field mTableName.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] httpRequestArgs, String sortOrder) {
        Cursor returnCursor = null;
        //Make sure our table is setup
        if (mClassificationsTable == null) {
            Log.d(TAG, "query: Data table is not set");
        } else {
            //Get our table name
            mTableName = mClassificationsTable.getTableName();
            if (AppUtility.isValidString(mTableName)) {
                // An empty or missing table gives null, not an empty cursor, so callers must check
                // for null.
                boolean isEmpty = mDatabaseManger.tableEmptyOrNotExists(mTableName);
                Log.d(TAG, "query: mTableName=" + mTableName + ", empty=" + isEmpty + ", projection=" + projection + ", selection=" + selection + ", httpRequestArgs=" + (httpRequestArgs == null ? 0 : httpRequestArgs.length));
                for(int i = 0; httpRequestArgs != null && i < httpRequestArgs.length; i++) {
                    Log.d(TAG, "query: selectionArgs[" + i + "]=" + httpRequestArgs[i]);
                }
                //If the classification table is not empty query for the data
                if (!isEmpty) {
                    SQLiteDatabase db = mDatabaseManger.openDatabase();
                    returnCursor = db.query(mTableName, projection, selection, httpRequestArgs, null, null, sortOrder);
                    // Notifications sent to the caller's URI through the resolver reach this
                    // cursor's observers.
                    returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
                    // Changes seen by this cursor go to the observer, which raises the
                    // classifications event.
                    returnCursor.registerContentObserver(mClassificationsObserver);
                    Log.d(TAG, "query: selection=" + selection + ", arg=" + (httpRequestArgs != null && httpRequestArgs.length > 0 ? httpRequestArgs[0] : null) + ", sortOrder=" + sortOrder + ", found=" + returnCursor.getCount() + ", cols=" + returnCursor.getColumnCount());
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
    protected class ClassificationsContentObserver extends ContentObserver {
        public ClassificationsContentObserver() {
            // With a null Handler, onChange runs on the thread that delivers the notification.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange: changed=" + selfChange + ", uri=" + uri);
            // Every change maps to the same event name, whatever the URI.
            sendContentChangeEvent(EVENT_CLASSIFICATIONS_CONTENT_CHANGE);
        }
    }
}
