/*
 * Abstract base for opt-in screens, leaving submit, cancel and link handling to subclasses. On
 * creation it disables the nav tab bar, and it hides the tab bar while resumed. If the config has
 * no opt-in view data, it shows a wait dialog, listens for a local broadcast of this module's
 * config download, and starts the download from the app credentials' opt-in URL. The receiver
 * saves the JSON, parses it and rebuilds the layout. Plain image and text buttons leave the opt-in
 * and then pass the click to the shared button handler.
 */
package com.lormeno.mobileapp.views.optIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.components.SmartActionBar;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.SmartCustomViewBase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OptInView extends SmartCustomViewBase implements WebViewListener {

    // ===========================================================
    // ViewBase life cycle
    // ===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that onResume and onPause can ask it whether a tab bar is in use.
        mSmartActionBar = new SmartActionBar(mSmartActivity);
        // disable the nav tabs while the opt-in is showing

        mSmartActivity.disableNavTabBar();
    }

    // hide the tab bar while the opt-in view is visible
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which shows the tab bar again, so it is hidden only while this view
        // is in front.
        if (mSmartActionBar.useTabBar())
            hideTabBar();
    }

    @Override
    public void onPause() {
        // Shown before super.onPause so the next screen gets its tab bar back.
        if (mSmartActionBar.useTabBar())
            showTabBar();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver field is initialised inline and is not null at this point. It stays
        // registered while paused, so a download that finishes then still rebuilds the layout.
        if (mDownloadedConfigReceiver != null)
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
        super.onDestroy();
    }

    // ===========================================================
    //
    // ===========================================================

    @Override
    protected void setViewConfigData() {
        // Both the config and its views section must exist; otherwise mViewData keeps any earlier
        // value.
        if ((mConfigData != null) && (mConfigData.views != null))
            mViewData = mConfigData.views.optInViewData;

        // no view data yet: download the config json

        if (mViewData == null) {
            // Dismissed only in mDownloadedConfigReceiver when a broadcast arrives.
            mSmartActivity.showWaitDialog();

            // The action includes the module id, e.g. "download_module_config_json7" for id "7",
            // so each screen hears only its own module's download.
            IntentFilter filter = new IntentFilter("download_module_config_json" + mMboId);
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadedConfigReceiver, filter);

            // use the opt-in URL from the app credentials; disregard any passed-in URL
            SmartAppCredentials sac = SmartAppCredentials.getInstance(mSmartActivity);
            // mConfigUrl is overwritten; if the credential URL is not a valid string, no download
            // is started.
            mConfigUrl = sac.getGimbalOptInUrl();
            if (AppUtility.isValidString(mConfigUrl))
                ConfigDownloadService.downloadConfigJson(mSmartActivity, mConfigUrl, mMboId);
        }
    }

    @Override
    protected void buildViewLayout() {
        // The listener is attached after the base class builds mView; this also runs when the
        // receiver rebuilds the layout, so the new view gets it too.
        super.buildViewLayout();
        if (null != mView)
            mView.setWebViewListener(this);
    }

    // ===========================================================
    // Event handling
    // ===========================================================

    @Override
    protected void handleOnClick(ViewInterface component) {
        if (component == null)
            return;
        ComponentConstants.ComponentType buttonType = getButtonType(component);

        switch (buttonType) {
            case btn_optin_submit:
                handleOptInSubmit();
                break;

            case btn_cancel:
                handleCancel();
                break;

            // Order matters: tabs are re-enabled, the opt-in is popped, any instructional fragment
            // is removed, and only then is the click passed on with false.
            case ButtonImage:
            case ButtonText:
                // go 'back', then let the click handler process the button
                FragmentManager fm = mSmartActivity.getSupportFragmentManager();
                mSmartActivity.enableNavTabBar();
                fm.popBackStackImmediate();
                Fragment frag = fm.findFragmentByTag("InstructionalFragment");
                if (frag != null)
                    fm.beginTransaction().remove(frag).commit();
                mButtonClickHandler.processClick(component, false);
                break;
            default:
                break;
        }
    }

    /**
     * WebViewListener callback; each subclass decides how a clicked link is shown.
     */
    @Override
    public void onOverrideUrlLoading(String url) {
        // a link in the web view was clicked

        handleOverridingUrl(url);
    }

    // ===========================================================
    // abstract methods
    // ===========================================================

    abstract void handleOptInSubmit();
    abstract void handleCancel();
    abstract void handleOverridingUrl(String url);

    // ===========================================================
    // Helper methods
    // ===========================================================

    // for response to an onDemand download of module config data
    private BroadcastReceiver mDownloadedConfigReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The downloaded JSON text arrives as the "service_result" extra.
            String jsonObjStr = intent.getStringExtra("service_result");
            // Dismissed before the result is checked, so the dialog closes even when the download
            // produced nothing.
            mSmartActivity.dismissWaitDialog();
            if (AppUtility.isValidString(jsonObjStr)) {
                // save the downloaded config
                ModuleConfigJsonPrefs.getInstance(mSmartActivity).saveModuleConfigJsonString(mMboId, jsonObjStr);
                try {
                    JSONObject jo = new JSONObject(jsonObjStr);
                    mConfigData = new ConfigJsonDCMData(jo, false);
                    // The layout is rebuilt only when the parsed config has a views section.
                    if (mConfigData.views != null) {
                    	mViewData = mConfigData.views.optInViewData;
                    	buildViewLayout();
                    }
                } catch (JSONException e) {
                    // On a parse error the view data is left unchanged and no rebuild happens.
                    DebugLog.e(e);
                }
            }
        }
    };
}
