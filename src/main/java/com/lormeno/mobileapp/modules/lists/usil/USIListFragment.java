/*
 * Shows rows of the module's data table filtered to the item guids stored in a USILDataTable for
 * the given mboId, and passes row clicks to the enclosing USILModule. newInstance packs mboId,
 * content URL and guid into the arguments. onAttach finds the module fragment that receives
 * clicks. onActivityCreated asks it to show an empty list when the USIL table has no rows.
 * reloadListContent chooses between downloading and redrawing from stored rows, and
 * refreshListFragment rebuilds mListContentAL from the two tables and notifies the adapter.
 */
package com.lormeno.mobileapp.modules.lists.usil;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

// This fragment returns the clicked item information and lets
// the parent module implement what to do with this information.

public class USIListFragment extends SmartArrayListFragment {

    /**
     * Argument key for the guid given to newInstance; this file only writes it.
     */
    private static final String KEY_DATA_TABLE_GUID = "key_data_table_guid";

    /**
     * Callback contract that carries the clicked position, the list's mboId and the clicked item's
     * guid.
     */
    public interface OnUSIListClickListener {
        void onUSILClick(int position, String mboId, String guid);
    }

    /**
     * Looked up in onAttach; stays null when no fragment sits in R.id.module_layout or the cast
     * fails.
     */
    private USILModule mListClickListener;

    public static USIListFragment newInstance(String mboId, String contentUrl, String guid) {

        USIListFragment fragment = new USIListFragment();

        DebugLog.d("newInstance: mboId="+mboId+", url="+contentUrl);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", contentUrl);
        args.putString(KEY_DATA_TABLE_GUID, guid);
        fragment.setArguments(args);

        return fragment;
    }

    // Overridable method:
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A fragment there that is not a USILModule throws ClassCastException, which is caught
            // and logged, so attachment still completes.
            mListClickListener = (USILModule) mSmartActivity.getSupportFragmentManager()
                    .findFragmentById(R.id.module_layout);

        } catch (Exception e) {
            DebugLog.d("Exception: " + e);
        }
        DebugLog.d("onAttach: mClickListener=" + mListClickListener);
    }

    // Overridable method:
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        DebugLog.d("onActivityCreated: ");
        if (mHeaderFooter != null) {
            mHeaderFooter.set("listView", null);
        }

        // A separate USIL table for mMboId holds the picked item guids; when it is empty or absent
        // the module is told to show its empty state before the base setup runs.
        USILDataTable usilDataTable = new USILDataTable(mSmartActivity, mMboId);

        if(usilDataTable.isEmptyOrNotExists()){
            mListClickListener.showEmptyList();
        }

        super.onActivityCreated(savedInstanceState);
    }


    // Overridable method:
    @Override
    public void onResume() {
        DebugLog.d("onResume:");
        super.onResume();
    }

    // Overridable method:
    @Override
    public void onPause() {
        DebugLog.d("onPause:");
        super.onPause();
    }

    // Overridable method:
    @Override
    public void onDestroy() {
        DebugLog.d("onDestroy:");
        super.onDestroy();
    }

    // Overridable method:
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row view's tag is read as a Bundle carrying the item guid under key_item_guid.
        Bundle bundle = (Bundle) v.getTag();
        String clickedItemGuid = bundle.getString("key_item_guid");
        DebugLog.d("onListItemClick: position=" + position+", guid="+clickedItemGuid);

        // Pass the click position to the parent module:
        if (mListClickListener != null && (clickedItemGuid != null && !clickedItemGuid.equals(mMboId))) {
            // Forwarded only when a listener exists and the guid is non-null and differs from
            // mMboId, so a row whose guid equals the list's own mboId is ignored.
            mListClickListener.onUSILClick(position, mMboId, clickedItemGuid);
        }
    }

    @Override
    public void reloadListContent() {

        // Online with a valid URL and the update flag set: clear the flag, redraw, then download.
        // Online otherwise: redraw only. Offline: redraw if the table has rows, else show a toast
        // asking for a network connection.
        if (AppUtility.isNetworkConnected(mSmartActivity)) {
            if (AppUtility.isValidString(mModuleContentUrl)) {
                boolean needUpdate = mSmartActivity.getNeedsContentUpdate();
                DebugLog.d("reloadListContent: needUpdate=" + needUpdate);
                if (needUpdate == true) {
                    // Clearing the flag first means the next reload redraws without downloading
                    // again.
                    mSmartActivity.setNeedsContentUpdate(false);
                    // an unchanged list (304) brings no rows back, so the stored picks are shown first
                    refreshListFragment();
                    downloadListContent();
                }
                else {
                    refreshListFragment();
                }
            }
            else {
                refreshListFragment();
            }
        }
        else {
            if (mDataTable.isEmptyOrNotExists() == false) {
                refreshListFragment();
            }
            else {
                Toast.makeText(mSmartActivity,
                        R.string.MSG_Need_network_connection,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Overridable method:
    @Override
    protected void refreshListFragment() {

        DebugLog.d("refreshListFragment: ");

        int rowCount;
        // Stays {"*"} when the USIL table yields no rows, so the selection is built from that
        // single value.
        String[] rowIds = {"*"};

        String mboId = getArguments().getString("key_mboId");
        USILDataTable usilDataTable = new USILDataTable(mSmartActivity, mboId);

        // Null arguments read every row of the USIL table.
        ArrayList<ContentValues> allItems = usilDataTable.getContentValues(null, null, null, null);

        if (allItems != null) {
            rowCount = allItems.size();
        } else {
            rowCount = 0;
        }

        DebugLog.d("refreshListFragment: rowCount="+rowCount);

        if (rowCount > 0) {

            // With 3 USIL rows, rowIds becomes their 3 item_guid values in row order.
            rowIds = new String[rowCount];

            for (int i = 0; i < rowCount; i++) {
                rowIds[i] = allItems.get(i).getAsString("item_guid");
            }
        }

        // Refresh list fields
        String selection = DatabaseUtilities.formQuerySelection("guid", rowIds);

        // rowIds doubles as the selection arguments; matches come back ordered by guid ascending.
        mListContentAL = mDataTable.getContentValues(null, selection, rowIds, "guid ASC");

        DebugLog.d("refreshListFragment: table=" + mDataTable.getTableName() +
                ", size="+(mListContentAL == null ? 0 : mListContentAL.size()));

        // The adapter is notified whenever it exists, so an empty result clears the shown rows.
        if ( mArrayAdapter != null ) {
            mArrayAdapter.notifyDataSetChanged();
        }
    }
}
