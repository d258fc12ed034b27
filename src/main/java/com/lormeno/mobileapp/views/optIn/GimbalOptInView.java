/*
 * Gimbal opt-in screen that fills in OptInView's submit, cancel and link handling. A static flag
 * records that the opt-in is showing: onCreate sets it and blocks back navigation, and onDestroy
 * clears both. Submit enables Gimbal. Cancel restores the settings checkbox to the state passed at
 * creation. Both mark the one-shot opt-in as taken, re-enable the nav tabs and pop the back stack
 * without the flag. Links in the page open a web view overlay with back allowed.
 */
package com.lormeno.mobileapp.views.optIn;

import android.os.Bundle;

import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;

public class GimbalOptInView extends OptInView {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String GIMBAL_OPTIN_TAG = "gimbal_opt_in";
    /**
     * Argument key for the Gimbal-enabled state that cancel restores to the settings checkbox.
     */
    private static final String KEY_GIMBAL_ENABLED = "gimbal_enabled";

    // ===========================================================
    // Fields
    // ===========================================================
    private static boolean sShowingGimbalOptIn = false;

    // ===========================================================
    // Constructors, Factories
    // ===========================================================

    public static boolean isShowingGimbalOptIn() {
        // The flag is static, so it tells whether any instance last marked itself showing, not
        // this fragment alone.
        return sShowingGimbalOptIn;
    }
    
    public static void setShowingGimbalOptIn(boolean showing) {
    	sShowingGimbalOptIn = showing;
    }

    /**
     * gimbalEnabled is the checkbox state from before the opt-in, used only by handleCancel.
     */
    public static GimbalOptInView newInstance(String configUrl, String mboId, boolean gimbalEnabled) {
        Bundle args = new Bundle();
        args.putString("key_configUrl", configUrl);
        args.putString("key_mboId", mboId);
        args.putBoolean(KEY_GIMBAL_ENABLED, gimbalEnabled);

        GimbalOptInView frag = new GimbalOptInView();
        frag.setArguments(args);
        return frag;
    }

    // ===========================================================
    // ViewBase life cycle
    // ===========================================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate, so the flag is already true while the base class creates the
    	// view.
    	setShowingGimbalOptIn(true);
        super.onCreate(savedInstanceState);
        setBlockBack(true);
    }

    @Override
    public void onDestroy() {
    	// Cleared before super.onDestroy, pairing with onCreate.
    	setShowingGimbalOptIn(false);
    	setBlockBack(false);
        super.onDestroy();
    }
    
    // ===========================================================
    // OptInView methods
    // ===========================================================

    @Override
    void handleOptInSubmit() {
        // don't show this opt-in again
        GimbalPrefs.setOneShotOptInTaken(mSmartActivity);

        GimbalManager gm = mSmartActivity.getGimbalMgr();

        // user has indicated they want services running
        gm.enableGimbal();
        // Re-enabled here because the instructional view leaves the tabs to the opt-in when it is
        // present.
        mSmartActivity.enableNavTabBar();
        mSmartActivity.smartPopBackStackImmediate(false);
        
    }

    @Override
    void handleCancel() {
        // don't show this opt-in again
        GimbalPrefs.setOneShotOptInTaken(mSmartActivity);
        // reset 'gimbal enabled' settings checkbox
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when the argument is missing; without arguments the checkbox is
            // left alone.
            boolean gimbalEnabled = args.getBoolean(KEY_GIMBAL_ENABLED, false);
            GimbalSettingsFragment.setGimbalServicesChkbox(gimbalEnabled);
        }
        mSmartActivity.enableNavTabBar();
        mSmartActivity.smartPopBackStackImmediate(false);
    }

    @Override
    void handleOverridingUrl(String url) {
        // Kept true while the overlay is up, so checks of the flag still see the opt-in as
        // showing.
        setShowingGimbalOptIn(true);
        setBlockBack(false); // so we can get back from webview
        
        // show the url in a webview overlay
        ModuleUtilities.launchWebviewOverlay(mSmartActivity, url, true);
    }

}
