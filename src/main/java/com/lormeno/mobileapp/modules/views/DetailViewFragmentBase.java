/*
 * Base for fragments that show a single item's detail. onCreateView inflates the shared detail
 * layout and builds the header/footer helper from the selected item ids and module config.
 * Subclasses fill mDetailViewLayout and implement initializeHeaderFooter and
 * getConfigJsonViewData. Clicks on ViewInterface components are collected together with the
 * detail, header and footer layouts and passed to mButtonClickHandler. mNeedsDataReset starts true
 * and is set again whenever the view is destroyed, so a recreated view reloads its data.
 */
package com.lormeno.mobileapp.modules.views;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailViewFragmentBase extends ModuleViewBase
        implements View.OnClickListener, FlexButtonHandler.OnMenuItemListener {

    protected ConfigJsonGeneralViewData     mViewConfigData;
    protected CanvasViewInterface           mDetailViewLayout;
    protected RelativeLayout                mDetailViewContainer;
    protected ContentValues                 mDetailViewContentValues;

    /**
     * True means the next view creation must reload data; onDestroyView sets it back to true.
     */
    protected boolean mNeedsDataReset = true;
    /**
     * Passed to processClick so the click handler can tell a DCM detail view from a plain one.
     */
    protected boolean mIsDCM = false;

    protected DCMHeaderFooter mHeaderFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "onCreate()", "savedInstanceState=" + savedInstanceState, "---");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
        }

        // Inflated without a parent, so the fragment manager attaches the returned view to the
        // container.
        mDetailViewContainer = (RelativeLayout) inflater.inflate(R.layout.layout_detail_view, null, false);

        // A new helper is built on every view creation, so mSelectedMboId, mSelectedItemGuid and
        // mModuleConfigJO must already be set by this point.
        mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid, mModuleConfigJO, this);

        return mDetailViewContainer;
    }

    @Override
    public void onDestroyView(){
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "onDestroyView()", "---");
        }
        mNeedsDataReset = true;
        super.onDestroyView();
    }

    protected void checkForSharableFields() {
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "checkForSharableFields()", "---");
        }
        // If any of the three is missing, the share state is left as it was.
        if(mSmartActivity != null && mDetailViewLayout != null && mConfigJsonData != null){
            mSmartActivity.setShareableOnDetailView(mDetailViewLayout.containsShareableFields(mConfigJsonData.sharableFields));
            // Forces the options menu to be rebuilt so the share action reflects the new flag.
            mSmartActivity.supportInvalidateOptionsMenu();
        }
    }

    protected abstract void initializeHeaderFooter();

    protected abstract void getConfigJsonViewData();

    /**
     * ================================================================
     * View.OnClickListener Methods
     * ================================================================
     */
    /**
     * Handles clicks on components of the detail view, header and footer layouts
     */
    @Override
    public void onClick(View view) {
        if(DebugLog.isInDebugMode()){
            DebugLog.v("+++", "onClick()", view, "---");
        }

        // Clicks on views that are not ViewInterface components are ignored.
        if(view instanceof ViewInterface) {
            ViewInterface component = (ViewInterface)view;

            // Layouts are listed in the order detail, header, footer; any layout that is absent is
            // simply left out.
            List<View> smartLayoutList = new ArrayList<>();
            if(mDetailViewLayout != null){
                smartLayoutList.add(mDetailViewLayout.getView());
            }

            CanvasViewInterface headerLayout = mHeaderFooter.getHeaderViewLayout();
            CanvasViewInterface footerLayout = mHeaderFooter.getFooterViewLayout();
            if(headerLayout != null){
                smartLayoutList.add(headerLayout.getView());
            }
            if(footerLayout != null){
                smartLayoutList.add(footerLayout.getView());
            }

            mButtonClickHandler.processClick(component, smartLayoutList, mSelectedItemGuid, mIsDCM);
        }
    }

}
