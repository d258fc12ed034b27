/*
 * Shows the module's data-table rows newest first and reports user actions to the hosting
 * EUGLModule. On attach it finds the module by R.id.module_layout. A tap forwards the row's guid.
 * A long press stores the guid and position and opens a confirm dialog, and only its OK button
 * passes them on for deletion. refreshListFragment reloads the rows, limited to the active
 * classification's guids when one is set.
 */
package com.lormeno.mobileapp.modules.lists.eugl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The fragment is also the dialog listener, so both OK and Cancel of the delete dialog arrive in
 * onClick.
 */
public class EUGListFragment extends SmartArrayListFragment implements DialogInterface.OnClickListener {
    //--------------------------------------- INNER TYPES -----------------------------------------

    public interface OnEUGLClickListener {
        public void onEUGLClick(int position, String dataTableGuid);
        public void onEUGLLongClick(int position, String dataTableGuid);
    }

    //---------------------------------------- CONSTANTS ------------------------------------------

    private static final String KEY_DATA_TABLE_GUID = "key_data_table_guid";

    //------------------------------------------ FIELDS -------------------------------------------

    private EUGLModule mListClickListener;
    /**
     * Holds the long-pressed row between the press and the dialog answer; a new long press
     * overwrites it.
     */
    protected String mLongClickItemGuid;
    protected int mLongClickPosition;
    protected AlertDialog mDeleteAlert;

    //--------------------------------------- CONSTRUCTION ----------------------------------------

    public static EUGListFragment newInstance(String mboId, String selItemGuid) {
        EUGListFragment self = new EUGListFragment();
        DebugLog.d("newInstance: mboId=" + mboId);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        // The guid may be null; it is stored as given.
        args.putString(KEY_DATA_TABLE_GUID, selItemGuid);
        self.setArguments(args);
        return self;
    }

    //------------------------------------------ METHODS ------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListClickListener();
    }

    protected void attachListClickListener() {
        try {
            // If the fragment at R.id.module_layout is not an EUGLModule, the exception is only
            // logged and the listener is not set; other callers check it for null before use.
            mListClickListener =
                    (EUGLModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        } catch(Exception e) {
            DebugLog.d("Exception: " + e);
        }
        DebugLog.d("onAttach: mEUGLClickListener=" + mListClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list header/footer is set before the base setup runs.
        if(mHeaderFooter != null) {
            mHeaderFooter.set("listView", null);
        }
        super.onActivityCreated(savedInstanceState);

        boolean euglEmpty = isEmptyEUGL();
        DebugLog.d("onActivityCreated: euglEmpty=" + euglEmpty);
        if(euglEmpty) {
            mListClickListener.showEmptyList();
        }
    }

    /**
     * Requires a listener as well as an empty or missing table, so the showEmptyList call above
     * always has a target.
     */
    protected boolean isEmptyEUGL() {
        return mDataTable != null && mDataTable.isEmptyOrNotExists() &&
               mListClickListener != null;
    }

    /**
     * Called when a ListView item is clicked.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Each row view's tag is a Bundle holding "key_item_guid". Rows without a guid, or whose
        // guid equals the mboId, do not open details.
        Bundle data = (Bundle)v.getTag();
        DebugLog.d("onListItemClick: bundle: ", data);
        String guid = data.getString("key_item_guid");
        DebugLog.d("onListItemClick: position=", position, "guid=", guid);
        if(mListClickListener != null && guid != null && !guid.equals(mMboId)) {
            mListClickListener.onEUGLClick(position, guid);
        }
    }

    @Override
    public void onListItemLongPress(ListView parentList, View v, int itemPosition, int id) {
        Bundle data = (Bundle)v.getTag();
        DebugLog.d("onListItemLongPress: bundle: ", data);
        mLongClickItemGuid = data.getString("key_item_guid");
        mLongClickPosition = itemPosition;
        DebugLog.d("onListItemLongPress: position=", mLongClickPosition, "clicked guid=",
                   mLongClickItemGuid);
        showDeleteAlert();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugLog.d("onClick: which=" + which);
        // The dialog is dismissed for either button; only BUTTON_POSITIVE reaches the module's
        // delete handler.
        mDeleteAlert.dismiss();
        ///When Yes key pressed then only delete the selected item
        if(which == DialogInterface.BUTTON_POSITIVE) {
            if(mListClickListener != null) {
                mListClickListener.onEUGLLongClick(mLongClickPosition, mLongClickItemGuid);
            }
        }
    }

    @Override
    protected void refreshListFragment() {
        DebugLog.d("refreshListFragment: ");
        ///Restrict the list to item guids associated with the classification
        String selection = null;
        String[] selectionArgs = null;
        // With a classification set, only rows whose guid is associated with it are selected;
        // otherwise all rows load. Either way they are sorted by update_time_millis, newest first.
        if(AppUtility.isValidString(mClassificationId)) {
            selectionArgs = queryAssociatedGuids(mClassificationId);
            selection = DatabaseUtilities.formQuerySelection("guid", selectionArgs);
            DebugLog.d(String.format("refreshListFragment: httpRequestArgs=%d selection=%s",
                                     selectionArgs.length, selection));
        }
        mListContentAL = mDataTable.getContentValues(null, selection, selectionArgs,
                                                     "update_time_millis DESC");
        DebugLog.d("refreshListFragment: table=" + mDataTable.getTableName() +
                              ", size=" + (mListContentAL == null ? 0 : mListContentAL.size()));
        // The adapter is refreshed whenever a result list exists, including an empty one, so
        // deleted or filtered-out rows are cleared from the view.
        if(mListContentAL != null) {
            if (mArrayAdapter != null) {
                mArrayAdapter.notifyDataSetChanged();
            }
        }
    }

    public void showDeleteAlert() {
        // Cancelable, so Back closes the dialog without calling onClick and nothing is deleted.
        AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
        builder.setIcon(R.drawable.ic_question).setTitle(R.string.Confirm).
                setMessage(R.string.Delete_this_item).setCancelable(true).setPositiveButton(
                R.string.OK, this).setNegativeButton(R.string.Cancel, this);
        mDeleteAlert = builder.create();
        mDeleteAlert.show();
    }
}
