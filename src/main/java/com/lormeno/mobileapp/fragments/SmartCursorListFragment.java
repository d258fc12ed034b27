/*
 * Backs a list with a cursor from a CursorLoader over ListDataProvider1. onCreate builds the
 * adapter and starts loader 1002 only when the configuration is valid. onCreateLoader limits rows
 * to the guids linked to the current classification. onActivityCreated points the static
 * ListDataProviderBase table at this module's table, and starts a download, when a different table
 * or none was current and a content URL exists. Each finished load is swapped into the adapter,
 * and a reset swaps in null.
 */
package com.lormeno.mobileapp.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.providers.ListDataProvider1;
import com.lormeno.mobileapp.database.providers.ListDataProviderBase;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;

public class SmartCursorListFragment extends SmartListFragmentBase
implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SmartCursorListFragment.class.getSimpleName();

    /**
     * The loader callbacks hand every cursor to this adapter.
     */
    protected SmartCursorAdapter mCursorAdapter = null;
    /**
     * Holds the loader most recently built by onCreateLoader.
     */
    protected CursorLoader mCursorLoader= null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the configuration is invalid, neither the adapter nor the loader is set up.
        if (isConfigurationValid()) {

            setSmartCursorAdapter();
            initSmartCursorLoader();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated: savedInstanceState=" + savedInstanceState
                + ", mModuleContentUrl=" + mModuleContentUrl);

        ListDataTable currenTable = (ListDataTable) ListDataProviderBase.getListDataTable();
        Log.d(TAG, "onActivityCreated: currentContentProvider: "
                + ((currenTable == null) ? "null" : currenTable.getTableName()));

        boolean sameTable = false;
        if (currenTable != null) {
            String currentTableName = currenTable.getTableName();

            // Example: for mMboId 7 the expected name is list_data_table_mboid_7; if the provider
            // already holds that table, no download starts.
            sameTable = (AppUtility.isValidString(currentTableName)) &&
                    (currentTableName.equals(String.format("list_data_table_mboid_%s", mMboId)));
        }

        // The provider's static table is replaced before downloading, so the provider serves this
        // module's rows; without a content URL the current table is left in place.
        if (!sameTable && AppUtility.isValidString(mModuleContentUrl)) {
            ListDataTable listDataTable = new ListDataTable(mSmartActivity, mMboId);
            ListDataProviderBase.setDataTable(listDataTable);

            downloadListContent();
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Log.d(TAG, "onCreateLoader: id=" + id + ", mClassificationId=" + mClassificationId);

        String selection = null;
        String[] httpRequestArgs = null;
        String sortOrder = "_id=? ASC";

        // With no classification, the selection and its arguments stay null and the loader asks
        // for all rows.
        if (AppUtility.isValidString(mClassificationId)) {

            // The linked guids become the selection arguments bound into the selection built by
            // formQuerySelection.
            httpRequestArgs = queryAssociatedGuids(mClassificationId);

            selection = DatabaseUtilities.formQuerySelection("_id=?", httpRequestArgs);
            Log.d(TAG, String.format("onCreateLoader: httpRequestArgs=%d selection=%s",
                    httpRequestArgs.length, selection));
        }

        mCursorLoader = new CursorLoader(mSmartActivity, ListDataProvider1.CONTENT_URI, null
                , selection, httpRequestArgs, sortOrder);

        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished: " + cursor);
        // swapCursor does not close the previous cursor; the loader closes the cursors it
        // delivered.
        mCursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset:");
        // Drops the adapter's reference before the loader closes the cursor.
        mCursorAdapter.swapCursor(null);
    }

    protected void setSmartCursorAdapter() {
        // build list
        if (mViewsConfigData != null && mViewsConfigData.mListViewConfigData != null) {
            mCursorAdapter = new SmartCursorAdapter(mSmartActivity, mViewsConfigData.mListViewConfigData.getJsonObject());
            setListAdapter(mCursorAdapter);
        }
        else {
            Log.d(TAG, "setDynamicListAdapter: error: listView config json not found");
        }
    }

    public class SmartCursorAdapter extends CursorAdapter {

        protected JSONObject mListViewJO = null;

        public SmartCursorAdapter(SmartModuleActivity activity, JSONObject listViewJO) {
            super(activity, null, Integer.MIN_VALUE);
            mListViewJO = listViewJO;
        }

        /**
         * Makes a new view to hold the data pointed to by {@code cursor}.
         *
         * @param context Interface to application's global information.
         * @param cursor  The cursor from which to get the data. The cursor is already
         *                moved to the correct position.
         * @param parent  The parent to which the new view is attached to.
         * @return the newly created view.
         */

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            Log.d(TAG, "newView: rows=" + cursor.getCount());

            return null;
        }

        /**
         * Bind an existing view to the data pointed to by cursor
         *
         * @param view    Existing view, returned earlier by newView
         * @param context Interface to application's global information
         * @param cursor  The cursor from which to get the data. The cursor is already moved to the
         *                correct position.
         */

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            Log.d(TAG, "bindView: rows=" + cursor.getCount());
            // The view's tag must be a ListRowViewHolder; the row's guid column is copied into it.
            ListRowViewHolder holder = (ListRowViewHolder) view.getTag();
            int index = cursor.getColumnIndex("guid");
            holder.mDataTableGuid = cursor.getString(index);
        }

    }

    /**
     * Id 1002 links this fragment's callbacks to the loader; initLoader reuses an existing loader
     * with that id instead of creating a new one.
     */
    protected void initSmartCursorLoader() {
        // initialize data loader
        getLoaderManager().initLoader(1002, null, this);
    }

}
