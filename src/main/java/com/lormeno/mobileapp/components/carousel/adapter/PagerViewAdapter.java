/*
 * Builds one pager page per row of the content list: a canvas view filled with that row's values,
 * topped by an empty full-size overlay that takes taps. Each overlay's tag holds a Bundle with the
 * row's guid and, for YouTube modules, the row's video value. onClick reads that Bundle and either
 * opens a webview directly or starts a ModuleLoader that reports back to this adapter. mGuid is
 * the state shared between the tap and the loader's later completion callback, where it becomes
 * the launched fragment's argument.
 */
package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class PagerViewAdapter extends PagerAdapter implements View.OnClickListener, OnModuleLoaderStateChange {
    protected boolean mIsDCM = false;
    /**
     * Guid of the most recently tapped page, written in onClick and read in
     * onModuleLoaderComplete; a second tap before the loader finishes replaces it.
     */
    protected String mGuid = null;
    protected ConfigJsonDCMData mConfigJsonData;
    protected ArrayList<ContentValues> mContentValuesAL;
    protected SmartModuleActivity mSmartActivity;

    /**
     * Fractions of AppConstants.USABLE_WIDTH and USABLE_HEIGHT; the page size is their product
     * cast to int, so a usable width of 1080 and mWidth 0.5 gives 540, and fractional results are
     * truncated.
     */
    protected double mWidth;
    protected double mHeight;
    /**
     * Created lazily on the first page and then shared by every overlay.
     */
    protected ViewGroup.LayoutParams mLayoutParams;

    protected String mModuleId;
    protected String mModuleType;
    protected String mMboId;

    /**
     * Row column whose value is stored in the overlay Bundle and opened on tap, only for YouTube
     * modules.
     */
    private static final String COL_YOUTUBE_VIDEO = "col6";

    private static final String KEY_LIST_ITEM_BUNDLE_GUID = "key_item_guid";
    private static final String KEY_YOUTUBE_URI = "key_youtube_uri";


    public PagerViewAdapter(ConfigJsonDCMData configJsonData, ArrayList<ContentValues> contentValuesAL, String moduleId, String moduleType, String mboId,
                            SmartModuleActivity smartActivity, double width, double height, boolean isDCM) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "PagerViewAdapter()", configJsonData, contentValuesAL, moduleId, smartActivity, width, height, "---");
        }
        // Only these two arguments are checked; the others are stored as given.
        if (configJsonData == null || contentValuesAL == null) {
            throw new NullPointerException("Please provide configJsonData and contentValues");
        }
        mConfigJsonData = configJsonData;
        mContentValuesAL = contentValuesAL;
        mModuleId = moduleId;
        mModuleType = moduleType;
        mMboId = mboId;
        mSmartActivity = smartActivity;
        mWidth = width;
        mHeight = height;
        mIsDCM = isDCM;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Each page's key object is the RelativeLayout returned by instantiateItem, so a page
        // matches only that same instance.
        return view.equals(obj);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of an exception.
        return mContentValuesAL != null ? mContentValuesAL.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Nothing is cached, so a page scrolled back into range is rebuilt from scratch by
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "instantiateItem()", container, position, mModuleId, mConfigJsonData.views.mCarouselViewConfigData, mContentValuesAL, "---");
        }
        RelativeLayout relativeLayout = new RelativeLayout(mSmartActivity);
        // A new canvas view is built for every page, sized from the fractions and given the
        // theme's background colour; if the factory returns null, the page holds only the overlay.
        CanvasViewInterface view = CanvasViewFactory.getView
                (mSmartActivity, mMboId, mConfigJsonData.views.mCarouselViewConfigData.theme, mConfigJsonData.views.mCarouselViewConfigData.mChildDataArr,
                        (int)(AppConstants.USABLE_WIDTH*mWidth), (int)(AppConstants.USABLE_HEIGHT*mHeight), new ColorDrawable(ColorUtils.parseMCDColor(mConfigJsonData.views.mCarouselViewConfigData.theme.colorBg)), false);
        // position indexes straight into the list, so it must be below getCount().
        ContentValues rowValues = mContentValuesAL.get(position);
        if (view != null) {
            view.clearContentValues();
            view.setContentValues(rowValues, true);
            view.setDefaultValues(null);
            view.setTag("SmartLayoutView");
            relativeLayout.addView(view.getView());
        }
        RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
        // MATCH_PARENT makes the overlay cover the whole page, and adding it after the canvas view
        // puts it on top so it gets the taps.
        if(mLayoutParams == null) {
            mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rowOverlay.setLayoutParams(mLayoutParams);
        rowOverlay.setOnClickListener(this);
        relativeLayout.addView(rowOverlay);

        final String guid;
        // DCM rows store the guid under an upper-case column name and other rows under a
        // lower-case one; a missing column leaves guid null.
        if (mIsDCM) {
            guid = rowValues.getAsString("GUID");
        } else {
            guid = rowValues.getAsString("guid");
        }

        Bundle dataBundle = new Bundle();
        dataBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, guid);

        if ("YouTube".equals(mModuleType)) {
            dataBundle.putString(KEY_YOUTUBE_URI, rowValues.getAsString(COL_YOUTUBE_VIDEO));
        }
        // This tag is the only link from the overlay back to its row; onClick depends on it.
        rowOverlay.setTag(dataBundle);

        // The same instance is added and returned so that isViewFromObject can match it later.
        container.addView(relativeLayout);
        return relativeLayout;
    }

    @Override
    public void onClick(View v) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "startModule()", v, "---");
        }

        // Only overlays register this listener, so the tag is expected to be the Bundle set in
        // instantiateItem; a view without a tag is ignored.
        Bundle viewBundle = (Bundle) v.getTag();
        if (viewBundle != null) {
            mGuid = viewBundle.getString(KEY_LIST_ITEM_BUNDLE_GUID);
            
            // YouTube taps skip the module loader entirely, so the stored guid is not used on this
            // path.
            if ("YouTube".equals(mModuleType)) {
                String videoID = viewBundle.getString(KEY_YOUTUBE_URI);

                ModuleUtilities.launchWebview(mSmartActivity, videoID);
            } else {
                // A new loader is created on each tap; its callbacks come back to this adapter,
                // ending in onModuleLoaderComplete or onModuleLoaderError.
                ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
                moduleLoader.setStateChangeListener(this);
                moduleLoader.start(mModuleId, true);
            }
        }
    }

    @Override
    public void onModuleLoaderStart() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "onModuleLoaderStart()", "---");
        }
    }

    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "onModuleConfigDataReady()", moduleConfigData, "---");
        }
    }

    @Override
    public void onModuleContentTableReady() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "onModuleContentTableReady()", "---");
        }

    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "onModuleConfigDataReady()", moduleContainer, "---");
        }

        // The tapped guid goes to the module under "key_guid"; UserSelectedItemList modules also
        // get a fragment type that asks for the details view.
        Bundle args = new Bundle();
        args.putString("key_guid", mGuid);
        if ("UserSelectedItemList".equals(mModuleType)) {
            args.putString("key_shown_fragment_type", "usil_show_details");
        }
        moduleContainer.setArguments(args);
        SmartModuleActivity.resetCurrentModuleId();

        // Launches the module container
        mSmartActivity.launchModuleContainer(moduleContainer, true);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        // The permission error code gets a permission toast; every other code gets the generic
        // module loader error toast.
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
        switch (errorCode) {
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            default:
                Toast.makeText(mSmartActivity, R.string.module_loader_error, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
