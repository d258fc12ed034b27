/*
 * Shown when a module has no items, rendering the empty-list view config with a blank
 * header/footer. Whenever it prepares content, it checks whether items exist after all; if so, it
 * opens the list view and tells the host. All other lifecycle steps come from the detail fragment.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.app.Activity;
import android.os.Bundle;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;

/*
 * User will not be presented this view as a result of selecting
 * from a list of items because there are no items to view.
 */

public class DCMEmptyViewFragment extends DCMDetailViewFragment{

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSmartActivity = (SmartModuleActivity) activity;
    }

    /**
     * Unlike the detail factory, it takes no item guid.
     */
    public static DCMEmptyViewFragment newInstance(String mboId, String classificationId){
        DCMEmptyViewFragment f = new DCMEmptyViewFragment();

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_classificationId", classificationId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark) {
        // The mark flag for the query follows the module's hasMark option, where 1 means true, and
        // the passed argument is ignored.
        if(mConfigJsonData.dcmOptions.mHasMark == 1){
            super.prepareContentValues(mboId, dataTableGuid, true);
        }
        else{
            super.prepareContentValues(mboId, dataTableGuid, false);
        }

        //items exist, so launch the list view instead
        if(mDetailViewContentValues != null && mDetailViewContentValues.size() > 0) {
            FlexViewLauncher viewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mboId, null);
            viewLauncher.launchView("listView", mSelectedItemGuid, mClassificationId);
            mDetailClickListener.onListViewLaunch();
        }
    }

    @Override
    protected void getConfigJsonViewData() {
        mViewConfigData = mConfigJsonData.views.mEmptyListViewConfigData;
    }

    @Override
    protected void initializeHeaderFooter() {
        // No content values are passed, since the empty view has no item to show.
        mHeaderFooter.set("emptyListView", null);
    }
}
