/*
 * Shows one data item of a DCM module as a generated canvas view, and is the base for the empty
 * and input fragments, which override the view config, header/footer and content query.
 * newInstance stores the ids in the arguments. onAttach binds the hosting FlexModule as the click
 * listener, and onCreate marks a data reset as pending. onCreateView picks the view config, then
 * onResume queries the row through prepareContentValues, builds the view with CanvasViewFactory
 * and fills it. Delete and mark actions from buttons or the options menu go to the listener, and
 * delete asks for confirmation first.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/*
 * Use this class where DCM functionality is added to another view.
 * Each DCM type is unique, so this serves as a base
 * class for common DCM view functions.
 */

public class DCMDetailViewFragment extends DetailViewFragmentBase {
    /**
     * Static, so one value is shared by every instance and subclass; each onAttach sets it back to
     * false.
     */
    protected static boolean sNeedsContentRefresh;
    /**
     * Set only when the fragment in R.id.module_layout is a FlexModule. The delete, mark, save and
     * list-launch calls in these fragments all go through it.
     */
    protected OnDCMDetailViewClickListener mDetailClickListener;
    /**
     * Recomputed by setViewDimensions on each resume from the app's usable height, scaled by the
     * theme height.
     */
    protected int mUsableHeight;
    protected int mUsableWidth;

    /*
     * Callbacks delegated to the hosting FlexModule
     */
    public interface OnDCMDetailViewClickListener{
        void onDCMSaveClick(String existingGuid, ContentValues singleItemResponse, int countBackstack);
        void onDCMDeleteClick(String guid);
        void onDCMMarkClick(String guid);
        void onListViewLaunch();
    }

    /**
     * The ids go through the arguments bundle so they survive when the framework recreates the
     * fragment.
     */
    public static DCMDetailViewFragment newInstance(String mboId, String dataTableGuid, String classificationId){
        DCMDetailViewFragment newDetailViewFragment = new DCMDetailViewFragment();
        Bundle detailViewArgs = new Bundle();
        detailViewArgs.putString("key_mboId", mboId);
        detailViewArgs.putString("key_guid", dataTableGuid);
        detailViewArgs.putString("key_classificationId", classificationId);
        newDetailViewFragment.setArguments(detailViewArgs);
        return newDetailViewFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sNeedsContentRefresh = false;

        // Registers this fragment with FlexButtonHandler as its menu item listener; menu presses
        // are handled by the onMenuItemClick override below.
        FlexButtonHandler.setOnMenuItemListener(this);

        mSmartActivity = (SmartModuleActivity) activity;
        // instanceof is already false when the container holds no fragment, and any other fragment
        // type leaves mDetailClickListener unchanged.
        if(mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule){
            FlexModule flexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if(flexModule != null) {
                mDetailClickListener = (OnDCMDetailViewClickListener) flexModule;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d("onCreate:", "savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // A pending reset makes the next onResume query the data and build the view. The flag is
        // cleared only once a layout has been built.
        mNeedsDataReset = true;
        mIsDCM = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base result is discarded. Without module config this returns null, so the fragment
        // has no view; otherwise it returns the container that onResume fills.
        super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout layout;
        if (mModuleConfigJO == null) {
            layout = null;
        } else {
            // Subclasses override this to pick the empty-list or input view config instead of the
            // detail one.
            getConfigJsonViewData();
            layout = mDetailViewContainer;
        }
        return layout;
    }

    @Override
    protected void getConfigJsonViewData(){
        mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
    }

    @Override
    protected void initializeHeaderFooter() {
        mHeaderFooter.set("detailView", mDetailViewContentValues);
    }

    protected void setViewDimensions(){
        // The int cast drops any fraction left after scaling; for a factor of 0.5 and a usable
        // height of 1001 the result is 500.
        mUsableHeight = (int) (AppConstants.USABLE_HEIGHT * mViewConfigData.theme.height);
        mUsableWidth = AppConstants.USABLE_WIDTH;
    }

    /*
     * Render the view
     */
    @Override
    public void onResume() {
        super.onResume();

        // Dimensions are recomputed on every resume, even when no rebuild follows.
        setViewDimensions();

        // Rebuilding happens only while a reset is pending, so returning to the fragment after a
        // successful build keeps the current view and content.
        if (mNeedsDataReset) {
            if (mViewConfigData != null) {
                //query the data tables
                prepareContentValues(mSelectedMboId, mSelectedItemGuid, false);

                // The old layout is cleared before the new one is added, so views do not pile up
                // in the container on a rebuild.
                mDetailViewContainer.removeAllViews();

                //assign click behavior
                initializeHeaderFooter();

                DebugLog.d("onResume:", "height=" + AppConstants.USABLE_HEIGHT, "width=" + AppConstants.USABLE_WIDTH);

                //generate the view
                mDetailViewLayout = CanvasViewFactory.getView(
                        mSmartActivity,
                        mSelectedMboId,
                        mViewConfigData,
                        mUsableWidth,
                        mUsableHeight,
                        new ColorDrawable(ColorUtils.parseMCDColor(mViewConfigData.theme.colorBg)),
                        true);

                //assign content to the view
                if (mDetailViewLayout != null) {
                    mDetailViewContainer.addView(mDetailViewLayout.getView());
                    mDetailViewLayout.setContentValues(mDetailViewContentValues, true);

                    mDetailViewLayout.setButtonListeners(this);
                    mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
                    // The flag clears only when the factory returned a layout, so a null layout is
                    // tried again on the next resume.
                    mNeedsDataReset = false;

                    checkForSharableFields();
                }
            }
        }
    }

    /**
     * Runs the module's full list query, narrowed to the given item and classification, and keeps
     * the first row in mDetailViewContentValues. For a LocationsList DCM, the rows first get
     * proximity data within maxDistanceMiles, then are sorted and cut to maxItemCount, and the
     * first row of that list is used. When the query returns no rows, mDetailViewContentValues is
     * not reassigned.
     */
    public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark){
        DebugLog.d("mboId=" + mboId,"dataTableGuid=" + dataTableGuid);
        /* query the data to which this view pertains */
        FlexModuleDataTable datasource = new FlexModuleDataTable(mSmartActivity, mboId);
        ClassificationsTable classificationsTable = new ClassificationsTable(mSmartActivity, mboId);
        String query;
        query = FlexModuleDataTable.dcmFullQueryListDataTable(
                mSmartActivity,
                mGeneralConfigJsonData.mOrderBy,
                datasource.getTableName(),
                classificationsTable.getTableName(),
                mClassificationId,
                mboId,
                dataTableGuid,
                hasMark);
        ArrayList<ContentValues> values = datasource.rawQueryTable(query);

        if(values != null && values.size() > 0) {
            // Set to an empty set first, so a locations filter that drops every row leaves no
            // content rather than the previous item's.
            mDetailViewContentValues = new ContentValues();
            String mDCMType = mConfigJsonData.dcmOptions.mDCMType;
            // Comparing from the literal gives false, not an exception, when no DCM type is set.
            boolean isLocationsList = "LocationsList".equals(mDCMType);
            if(isLocationsList){
                int limit = mConfigJsonData.dcmOptions.mRetrieve.maxItemCount;
                int maxDistance = mConfigJsonData.dcmOptions.mRetrieve.maxDistanceMiles;
                List<ContentValues> contentValues = FlexLocationsFilter.updateProximity(mSmartActivity, values, maxDistance);
                contentValues = FlexLocationsFilter.getSortedList(contentValues, limit);
                // If the proximity filter leaves no items, the content values stay empty.
                if (!contentValues.isEmpty()) {
                    mDetailViewContentValues = contentValues.get(0);
                }
            }
            else {
                mDetailViewContentValues = values.get(0);
            }

        }else{
            DebugLog.d("query failed");
        }
        // Only the data table's database is closed; the classifications table object is used here
        // only for its table name.
        datasource.closeDatabase();
    }

    /**
     * Builds a cancelable confirmation dialog. Only OK passes the delete of the selected item to
     * the listener; Cancel just logs, and dismissing the dialog does nothing.
     */
    private void launchDeleteDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(mSmartActivity);
        alert.setIcon(R.drawable.ic_question)
                .setTitle(R.string.Confirm)
                .setMessage(R.string.Delete_this_item)
                .setCancelable(true)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.d("onClick: OK");
                        mDetailClickListener.onDCMDeleteClick(mSelectedItemGuid);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.d("onClick: Cancel");
                    }
                })
                .create().show();
    }

    @Override
    public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button) {
        // The two checks are independent of each other. true is returned for every button type,
        // including types this fragment ignores.
        if(ComponentConstants.ComponentType.btn_delete.equals(buttonType)){
            launchDeleteDialog();
        }

        if(ComponentConstants.ComponentType.btn_mark.equals(buttonType)){
            mDetailClickListener.onDCMMarkClick(mSelectedItemGuid);
        }

        return true;
    }

    /*
     * delete button
     * mark button
     */
    @Override
    public boolean onMenuItemClick (int menuItemId){
        // Same actions as onButtonClick, chosen by menu id instead of component type, and it also
        // returns true for every id.
        if( menuItemId == R.id.options_menu_item_delete){
            launchDeleteDialog();
        }

        if( menuItemId == R.id.options_menu_item_mark){
            mDetailClickListener.onDCMMarkClick(mSelectedItemGuid);
        }

        return true;
    }
}
