/*
 * Shows a module's list rows, read from a local per-module table, through an array adapter whose
 * rows are drawn by canvas views built from list-view config. onCreate opens the data table, and
 * onActivityCreated installs the adapter and then calls reloadListContent. reloadListContent shows
 * stored rows and may also start a download, depending on the network, stand-alone mode, a content
 * URL and the activity's update flag. While the fragment is resumed, a local broadcast keyed by
 * the module id reports download results, and most statuses lead to a fresh query of the table.
 * The query and the adapter share the field mListContentAL, so refreshListFragment replaces that
 * list and then notifies the adapter.
 */
package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.folderData.ListViewFolderDataMap;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.providers.ListDataProviderBase;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.dialogs.ListContentWaitDialog;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.lists.eugl.EUGListFragment;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class SmartArrayListFragment extends SmartListFragmentBase {

    /**
     * Keys of the Bundle set as each row overlay's tag, holding the row's guid and its adapter
     * position; the click handlers read the position back from it.
     */
    public static final String KEY_LIST_ITEM_BUNDLE_GUID   = "key_item_guid";
    public static final String KEY_LIST_ITEM_POSITION   = "key_item_position";

    // these are used by derivation; need to be 'protected'
    protected static ListContentWaitDialog sDownloadListContentWaitDlg = null;

    /**
     * Created in onCreate only when module config exists; otherwise refreshListFragment creates it
     * on first use, so it is non-null by the time the query is built.
     */
    protected ClassificationsTable mClassificationsTable =null;
    /**
     * Opened in onCreate for the module id; reloadListContent checks whether it is empty when
     * there is no network.
     */
    protected ListDataTable mDataTable = null; // "mbo" table
    /**
     * Rebuilt from each query result; getView looks up a row's folder data in it by guid.
     */
    protected ListViewFolderDataMap mFolderImageData = null;
    /**
     * Stays null when the list-view config is absent; refreshListFragment checks it before
     * notifying.
     */
    protected SmartArrayAdapter mArrayAdapter = null;

    // determines if classifications ids are the same as descriptions ids
    //  since mConfigJsonData is null for FilterModule, it cannot determine the associated option objects from the JsonFile;
    //  however, if there IS a JsonFile associated with this fragment, we use the EUG; so set the flag, based on class-type
    protected boolean mTranslateClassOptions = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mDataTable = new ListDataTable(mSmartActivity, mMboId);
        if (mModuleConfigJO != null) {
            mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
        }

        SmartListModuleBase.sBookMarksFound = true;

        // determines if classifications ids are the same as descriptions ids
        //  since mConfigJsonData is null for FilterModule, it cannot determine the associated
        //    option objects from the JsonFile;
        //  however, if there IS a JsonFile associated with this fragment, we use the EUG;
        //     so set the flag, based on class-type
        mTranslateClassOptions = (this instanceof EUGListFragment);
    }

    /**
     * The adapter is installed before reloadListContent so the refresh's notifyDataSetChanged
     * reaches it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        DebugLog.d("onActivityCreated: savedInstanceState=" + savedInstanceState
                + ", mModuleContentUrl=" + mModuleContentUrl);

        setSmartArrayAdapter();
        reloadListContent();
    }

    @Override
    public void onResume() {
        DebugLog.d("onResume:");
        super.onResume();
        // The action name ends with the module id, so only broadcasts for this module's list
        // arrive; registration lasts from onResume to onPause.
        IntentFilter filter = new IntentFilter("event_listdata_content_change" + mMboId);
        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mListContentUpdateReceiver, filter);
    }

    @Override
    public void onPause() {
        DebugLog.d("onPause:");
        // Unregistered before super.onPause, pairing with the registration in onResume, so a
        // paused fragment gets no broadcasts.
        LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mListContentUpdateReceiver);
        super.onPause();
    }

    /**
     * Status -1 only logs; 0 with module config replaces this fragment with an empty-list detail
     * view; 0 without config does nothing more; every other value goes to
     * onListContentUpdateReceived.
     */
    private BroadcastReceiver mListContentUpdateReceiver = new BroadcastReceiver() {
        // Holds the last status handled here and starts at -1; the early return for an empty list
        // leaves it unchanged.
        int mContentUpdateStatus = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("service_result");
            // A missing extra defaults to -1, which takes the error branch.
            int status = intent.getIntExtra("key_list_content_status", -1);

            DebugLog.d("onReceive: msg=" + msg + ", status=" + status);

            switch (status) {
                case -1:
                    DebugLog.d("onReceive-ERROR: ");
                     break;
                case 0:
                    if (mModuleConfigJO != null) {
                        DebugLog.d("onReceive: ListModuleConst.EMPTY");
                        ModuleUtilities
                                .replaceFragment(mSmartActivity, R.id.view_content,
                                        SmartDetailViewFragment.newInstanceEmptyList(mMboId),
                                        FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
                        // Returning here skips recording the status and dismissing the wait dialog
                        // below.
                        return;
                    }
                    break;
                default:
                    // update list content
                    onListContentUpdateReceived(status);
                    break;
            }

            // finally capture update info
            mContentUpdateStatus = status;

            // For -1, and for 0 without module config, this is the only place the wait dialog is
            // dismissed.
            if (sDownloadListContentWaitDlg != null) {
                ListContentWaitDialog.dismissDownloadWaitDlg(false);
            }
        }
    };

    /**
     * Worked cases: online with a valid URL and the activity flag set, the flag is cleared, stored
     * rows are shown and a download starts; online with the flag clear or no valid URL, only
     * stored rows are shown; offline with a non-empty table, stored rows are shown; offline with
     * nothing stored, only a toast appears. Stand-alone mode counts as online.
     */
    public void reloadListContent() {

        if (AppUtility.isNetworkConnected(mSmartActivity) || SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
            // network is available; so we download the latest
            if (AppUtility.isValidString(mModuleContentUrl)) {

                boolean needUpdate = mSmartActivity.getNeedsContentUpdate();
                DebugLog.d("onActivityCreated: needUpdate=" + needUpdate);

                // The flag is cleared before the download, so a later reload in the same activity
                // shows stored rows without downloading again.
                if (needUpdate) {
                    // lets download the latest
                    mSmartActivity.setNeedsContentUpdate(false);
                    // an unchanged list (304) brings no rows back, so the stored rows are shown first
                    refreshListFragment();
                    downloadListContent();
                }
                else {
                    // use what we have in the database
                    refreshListFragment();
                }
            }
            else {
                refreshListFragment();
            }
        } else if (!mDataTable.isEmptyOrNotExists()) {

            // no network available, but data exist
            refreshListFragment();
        } else {

            // no network available, and no data exist
            Toast.makeText(mSmartActivity, R.string.MSG_Need_network_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the wait dialog complete and dismisses it. For any status other than 0 and -1, it also
     * clears the activity's update flag and queries the table again. A direct call with 0 or -1
     * therefore only closes the dialog.
     */
    public void onListContentUpdateReceived(int listContentStatus) {

        DebugLog.d("onListContentUpdateReceived: status=" + listContentStatus);

        if (sDownloadListContentWaitDlg != null) {
            // indicate 'complete'
            ListContentWaitDialog.updateDisplayMessage(getString(R.string.content_update_done));
            // dismiss
            ListContentWaitDialog.dismissDownloadWaitDlg(false);
        }

        if (listContentStatus != 0
                && listContentStatus != -1) {
            mSmartActivity.setNeedsContentUpdate(false);
            refreshListFragment();
        }
    }

    /**
     * Reads mConfigJsonData.views, so the base class must have set both before this runs; without
     * list-view config the adapter stays null and no rows are shown.
     */
    protected void setSmartArrayAdapter() {

        // build list
        DebugLog.d("setSmartArrayAdapter: ");

        if (mConfigJsonData.views.mListViewConfigData != null) {

            mArrayAdapter = new SmartArrayAdapter(mSmartActivity,
                    mConfigJsonData.views.mListViewConfigData);
            setListAdapter(mArrayAdapter);
        }
        else {

            DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
        }
    }

    /**
     * Builds one query over the data table, the classification table and the
     * classification-to-items table, filtered by mClassificationId and ordered by the config's
     * order-by. Its rows replace mListContentAL, which the adapter reads directly, so a notify is
     * enough to show them.
     */
    protected void refreshListFragment() {

        DebugLog.d("refreshListFragment: START: mClassificationId=" + mClassificationId);

        // Covers modules without config, where onCreate did not create this table.
        if (mClassificationsTable == null) {
            mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
        }

        String fullQuery = ListDataTable.fullQueryListDataTable(
                mSmartActivity,
                mDataTable.getTableName(), mClassificationsTable.getTableName(),
                ClassificationToItemsTable.getTableName(mMboId),
                mClassificationId, mConfigJsonData.generalData.mOrderBy);

        DebugLog.d("refreshListFragment: fullQuery=" + fullQuery);

        mListContentAL = mDataTable.rawQueryTable(fullQuery);

        // Folder data is rebuilt for the new rows, so getView's guid lookups match the current
        // list.
        mFolderImageData = new ListViewFolderDataMap(mSmartActivity, mMboId, mListContentAL);

        // An empty or null result also notifies the adapter, so rows from an earlier non-empty
        // load are cleared.
        if (mListContentAL != null && mListContentAL.size() > 0 && mArrayAdapter != null) {
            DebugLog.d("refreshListFragment: mListContentAL size=" + mListContentAL.size());
            mArrayAdapter.notifyDataSetChanged();
        }
        else {
            DebugLog.d("refreshListFragment: mListContentAL=" + mListContentAL);
            if (mArrayAdapter != null) {
                mArrayAdapter.notifyDataSetChanged();
            }
        }

        // Asks for the options menu to be rebuilt after each load; onCreateOptionsMenu then clears
        // it.
        mSmartActivity.supportInvalidateOptionsMenu();

        DebugLog.d("refreshListFragment: END: notified menu update");
    }

    /**
     * Each ContentValues row is drawn by a canvas view with a clickable overlay on top of it.
     * Colors, height and layout params are read from the list-view theme once, in the constructor.
     */
    public class SmartArrayAdapter extends ArrayAdapter<ContentValues> {

        public static final int TWO = 2;

        protected ConfigJsonGeneralViewData mListViewData = null;

        /**
         * These colors and the row height stay 0 when the config has no theme; a color of 0 is
         * fully transparent.
         */
        protected int mEvenRowBackgdColor = 0;
        protected int mOddRowBackgdColor = 0;
        protected int mRowHeight = 0;
        /**
         * One instance is shared by every row and its overlay; it stays null when no list-view
         * data is given.
         */
        protected AbsListView.LayoutParams mRowParams = null;
        protected int mRowOverlayId = 0;

        public SmartArrayAdapter(SmartModuleActivity activity,
                ConfigJsonGeneralViewData listViewData) {
            // The list passed to ArrayAdapter here is the one current at construction, but the
            // overrides below read the field on every call, so the reassignment in
            // refreshListFragment is picked up.
            super(activity, 0, mListContentAL);
            mListViewData = listViewData;
            if (mListViewData != null) {
                if (mListViewData.theme != null) {
                    mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowEvenColorBg);
                    mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowOddColorBg);
                    mRowHeight = ViewUtilities.adjustPxByRatio(mListViewData.theme.rowHeight);
                }

                // Width is the app's usable width; height is 0 when there is no theme.
                mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
            }

            mRowOverlayId = AppUtility.getValidViewId(mSmartActivity);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return (mListContentAL != null) ? mListContentAL.size() : 0;
        }

        @Override
        public ContentValues getItem(int position) {
            // Returns null for a position at or past the end instead of throwing.
            return (mListContentAL != null && mListContentAL.size() > position) ? mListContentAL
                    .get(position) : null;
        }

        /**
         * Builds a new row, or reuses a recycled one through its ListRowViewHolder tag. It then
         * rebinds the background, the canvas content and the overlay tag for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // getCount reads the same field, so the list view asks only for positions inside it.
            final ContentValues rowValues = mListContentAL.get(position);
            final String guid = rowValues.getAsString("guid");

            if (DebugLog.isInDebugMode()) DebugLog.v("getView()", position, convertView, parent, "guid = "+guid);

            // Position 4 takes mEvenRowBackgdColor and position 5 takes mOddRowBackgdColor; the
            // color is set on every bind, because a recycled row keeps its last color.
            final int rowBackgroundColor = (position % TWO == 0 ? mEvenRowBackgdColor : mOddRowBackgdColor);

            RelativeLayout resultRow;
            CanvasViewInterface rowLayout;
            RelativeLayout rowOverlay;

            if (convertView == null)
            {
                // create the point-of-view row/item data-structure
                resultRow = new RelativeLayout(mSmartActivity);
                resultRow.setLayoutParams(mRowParams);

                // create the canvas-view for dynamic rendering
                rowLayout = CanvasViewFactory.getView(mSmartActivity,
                        mMboId, mListViewData, AppConstants.USABLE_WIDTH,
                        mRowHeight, new ColorDrawable(Color.TRANSPARENT), false);
                // When the factory returns null, the row holds only the overlay and the content
                // binding below is skipped.
                if (rowLayout != null) resultRow.addView(rowLayout.getView());

                // add an overlay to capture click/long-click events
                rowOverlay = new RelativeLayout(mSmartActivity);
                rowOverlay.setLayoutParams(mRowParams);
                rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
                // Added after the canvas view, so it is drawn on top and gets touches first.
                resultRow.addView(rowOverlay);

                // The cast requires the adapter to be attached to a ListView.
                final ListView parentList = (ListView)parent;
                // The position is captured only when the view is first built. Click callbacks read
                // the current position from the overlay's tag bundle, which is rewritten on every
                // bind.
                final int itemPosition = position;
                rowOverlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The overlay's id is passed as the last argument. This runs after
                        // ACTION_UP has restored the raised drawable, so the pressed drawable set
                        // here stays until the next touch.
                        onListItemClick(parentList, view, ((Bundle) view.getTag()).getInt(KEY_LIST_ITEM_POSITION, itemPosition), view.getId());
                        view.setBackgroundResource(R.drawable.subtlepressedgradient);
                    }
                });
                rowOverlay.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        onListItemLongPress(parentList, view, ((Bundle) view.getTag()).getInt(KEY_LIST_ITEM_POSITION, itemPosition), view.getId());
                        view.setBackgroundResource(R.drawable.subtlepressedgradient);
                        // Returning true consumes the long press, so the click is not delivered
                        // afterwards.
                        return true;
                    }
                });
                rowOverlay.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // DOWN and MOVE show the pressed drawable, while UP, CANCEL and any other
                        // action restore the raised one.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                view.setBackgroundResource(R.drawable.subtlepressedgradient);
                                break;
                            default:
                                view.setBackgroundResource(R.drawable.list_item_raisedgradient);
                                break;
                        }
                        // Returning false leaves the event to the view's own handling, so the
                        // click and long-click listeners still fire.
                        return false;
                    }
                });


                // The holder on the row's tag lets a recycled convertView return its canvas view
                // and overlay without a search of its children.
                ListRowViewHolder referenceHolder = new ListRowViewHolder();
                referenceHolder.mResultRow = resultRow;
                referenceHolder.mRowLayout = rowLayout;
                referenceHolder.mRowOverlay = rowOverlay;
                resultRow.setTag(referenceHolder);
            }
            else
            {
                // Works only for views this method built, since their tag must be a
                // ListRowViewHolder.
                ListRowViewHolder retrievedReferences = (ListRowViewHolder)convertView.getTag();
                resultRow = retrievedReferences.mResultRow;
                rowLayout = retrievedReferences.mRowLayout;
                rowOverlay = retrievedReferences.mRowOverlay;
            }

            resultRow.setBackgroundColor(rowBackgroundColor);

            if (rowLayout != null) {

                ItemViewFolderDataMap folderDataMap = null;
                if (mFolderImageData != null) {
                    folderDataMap = mFolderImageData.getFolderData(guid);
                }

                // Cleared first so values from the row last bound to this view do not carry over.
                rowLayout.clearContentValues();
                rowLayout.setContentValues(rowValues, mTranslateClassOptions, folderDataMap);
                rowLayout.setDefaultValues(null);
            }

            // A new bundle on each bind keeps the guid and position current on a recycled overlay.
            Bundle dataBundle = new Bundle();
            dataBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, guid);
            dataBundle.putInt(KEY_LIST_ITEM_POSITION, position);
            rowOverlay.setTag(dataBundle);

            return resultRow;
        }
    }

    /**
     * Empty hook called by each overlay's long-click handler; subclasses may override it.
     */
    public void onListItemLongPress(ListView parentList, View view, int position, int selectedItem) {

    }

    //***** Activity::lifecycle callbacks methods *****//
    @Override
    public void onDestroyView() {
        DCMHeaderFooter.clearLayout(mSmartActivity);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        DebugLog.d("onDestroy:");

        // Closes the table currently held by ListDataProviderBase, which is not necessarily
        // mDataTable from onCreate.
        ListDataTable currenTable = (ListDataTable) ListDataProviderBase.getListDataTable();

        if (currenTable != null) {
            currenTable.closeDatabase();
        }

        super.onDestroy();
    }

    @Override  // does not support menu options
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         // Clears any items added earlier before super runs.
         menu.clear();
         super.onCreateOptionsMenu(menu, inflater);
    }
}
