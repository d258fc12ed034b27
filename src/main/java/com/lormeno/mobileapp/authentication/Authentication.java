/*
 * Shared state and outcomes for login schemes. A subclass is built with the host activity, a
 * module-loader listener, two flags and a token key. Responses arrive through
 * onAuthenticationResponse, which wraps the JSON and re-enables the post button unless
 * authentication has already succeeded. Subclasses call authenticationSuccessful or
 * authenticationFailure to set the flag and show a toast; on success, the dialog held in mDialog
 * is also dismissed. Navigation helpers then load the default landing module, mark the activity as
 * a user-auth module, or pop the back stack, each depending on the host activity's type.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Base class for authentication schemes
 */

public abstract class Authentication implements
        AuthenticationListener {
    protected Activity mActivity;
    protected OnModuleLoaderStateChange mModule;
    protected boolean bLaunchedFromSplash;
    protected boolean bSyncService;
    protected String mTokenKey;
    /**
     * Nothing in this class assigns it, so it is dismissed on success only if a subclass has
     * stored the dialog here.
     */
    protected Dialog mDialog;
    protected boolean bAuthenticated;
    protected ResponseJsonData mResponseData;

    public Authentication(Activity activity, OnModuleLoaderStateChange module,
                          boolean launchedFromSplash, boolean syncService, String tokenKey) {

        mActivity = activity;
        mModule = module;
        bLaunchedFromSplash = launchedFromSplash;
        bSyncService = syncService;
        mTokenKey = tokenKey;
    }

    public boolean isAuthenticated() {
        return bAuthenticated;
    }

    /**
     * Does not change the authenticated flag. It only re-enables the button while not
     * authenticated, leaving it disabled after a successful login.
     */
    protected void setAuthenticated(View loginPostButton) {
        DebugLog.method(7, loginPostButton);
        // Re-enable the button while not yet authenticated
        if (null != loginPostButton) {
            if (!isAuthenticated()) {
                loginPostButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing here; a subclass must override it for any login to start.
     */
    @Override
    public void startAuthentication(Dialog loginDialog, View loginPostButton) {

    }

    @Override
    public void onAuthenticationResponse(JSONObject authResponse, View loginPostButton) {
        DebugLog.method(7, authResponse, loginPostButton);
        // Each response replaces the previously stored data.
        mResponseData = new ResponseJsonData(authResponse);
        setAuthenticated(loginPostButton);
    }

    protected void authenticationSuccessful() {
        bAuthenticated = true;

        if (mActivity != null)
            Toast.makeText(mActivity, R.string.authentication_successful, Toast.LENGTH_SHORT).show();
        if (mDialog != null)
            mDialog.dismiss();
    }


    protected void authenticationFailure() {
        bAuthenticated = false;

        if (mActivity != null)
            Toast.makeText(mActivity, R.string.authentication_failure, Toast.LENGTH_SHORT).show();

    }

    protected void launchHomeScreenModule() {
        DebugLog.method(7);
        // Runs only when hosted by a SmartModuleActivity with a non-null listener; otherwise it
        // does nothing. The loader reports its state changes to mModule and starts the module
        // whose id is the default landing one.
        if (mActivity instanceof SmartModuleActivity && mModule != null) {
            SmartModuleActivity SmartModuleActivity = (SmartModuleActivity) mActivity;
            String moduleId = ModuleUtilities.getIdForDefaultLanding(SmartModuleActivity);
            ModuleLoader
                    moduleLoader = new ModuleLoader(SmartModuleActivity);
            moduleLoader.setStateChangeListener(mModule);
            moduleLoader.start(moduleId, false);
        }
    }

    protected void setIsUserAuthModule(boolean isUserAuthModule) {

        if (mActivity instanceof SmartModuleActivity) {

            SmartModuleActivity baseActivity = (SmartModuleActivity) mActivity;

            baseActivity.setIsUserAuthModule(isUserAuthModule);
        }
    }

    /**
     * A SmartModuleActivity uses its own pop with false. Other fragment activities pop the support
     * back stack immediately. Any other Activity is left unchanged.
     */
    protected void popBackStack() {
        if (mActivity instanceof SmartModuleActivity) {
            SmartModuleActivity baseActivity = (SmartModuleActivity) mActivity;
            baseActivity.smartPopBackStackImmediate(false);
        } else if (mActivity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) mActivity;
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            fm.popBackStackImmediate();
        }
    }
}
