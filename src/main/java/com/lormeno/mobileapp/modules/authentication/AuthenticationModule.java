/*
 * Sets up the login module. In onCreate it marks the activity as showing the user-auth module,
 * locks the flyout drawer and reads launch flags from its arguments and auth settings from its
 * config. It then records these through AuthenticationManager.commitAuthInfo and installs the
 * Authentication built by AuthenticationTypeFactory as AuthenticationFragment's shared response
 * listener. onCreateView then swaps the matching login fragment into the activity's content area
 * instead of returning a view of its own. Of the module-loader callbacks, only completion and
 * error act: completion launches the loaded container and errors show a toast.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.AuthenticationTypeFactory;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Module that shows the login screen for the configured auth type
 * (OAuth or field based) and hands the response to the matching Authentication.
 */
public class AuthenticationModule extends SmartModuleBase implements OnModuleLoaderStateChange {

	private String mMboId;
    private String mAuthUrl;
    private String mAuthType;
    private boolean mLaunchFromSplash;
    private boolean mSyncService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        mSmartActivity.setIsUserAuthModule(true);
        if(mSmartActivity.getFlyoutMenu() != null) {
            mSmartActivity.getFlyoutMenu().disableDrawer();
        }

        // Both flags default to false when the arguments or their keys are absent.
        Bundle args = getArguments();
        if(args != null){
            mLaunchFromSplash = args.getBoolean("key_launch_from_splash_screen");
            mSyncService = args.getBoolean("sync_service");
        }

        // mModuleConfigData is dereferenced without a null check here and below, so this module
        // needs its config to be present.
        String mSession = mModuleConfigData.sessionTimeout;
        // The auth URL from authOptionsData takes precedence over the module's own authUrl
        // whenever the app config provides auth options.
        if (mConfigJsonData != null && mConfigJsonData.authOptionsData != null) {
        	mAuthUrl = mConfigJsonData.authOptionsData.authurl;
        } else {
        	mAuthUrl = mModuleConfigData.authUrl;
        }
        mAuthType = mModuleConfigData.authType;
        mMboId = mModuleConfigData.mboId;
        String mModuleId = mModuleConfigData.id;

        DebugLog.d("mSession=" + mSession, "mAuthUrl=" + mAuthUrl, "authType=" + mAuthType);

        String token = "";
        // The token field key also comes only from authOptionsData; without it the initial value
        // is passed on unchanged.
        if (mConfigJsonData != null && mConfigJsonData.authOptionsData != null) {
        	token = mConfigJsonData.authOptionsData.fieldKeys.token;
        }

        // Auth info is committed before the Authentication is built and registered.
        AuthenticationManager.commitAuthInfo(mSmartActivity, mSession, mAuthType, mModuleId);

        Authentication authentication = AuthenticationTypeFactory.getAuthentication(mSmartActivity, this, mLaunchFromSplash, mSyncService, mAuthType, token, mModuleConfigData);
        // Stored in a static field, so the most recently created module's Authentication receives
        // the responses of every AuthenticationFragment.
        AuthenticationFragment.setAuthSuccessListener(authentication);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns null: the login UI lives in the fragment placed by createContainerView, not in
        // this module's own view.
        return createContainerView(null);
    }

    @Override
    protected View createContainerView(View container) {
        // The comparison is case-sensitive. Only an authType of exactly "OAuth" picks the OAuth
        // fragment; any other value, including null, picks the field-based fragment with the auth
        // URL.
        Fragment fragment = ("OAuth".equals(mAuthType)) ? OAuthAuthenticationFragment.newInstance(mMboId) : AuthenticationFragment.newInstance(mMboId, mAuthUrl);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, null, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false, true);
        return null;
    }

    @Override
    protected void showActionBar() {
        mSmartActionBar.requestShow();
        mSmartActionBar.requestHideTabsUDF();
    }

    @Override
    public void onModuleLoaderStart() {
        // no-op
    }

    @Override
    public void onModulePermissionsGranted() {
        // no-op
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        // no-op
    }

    @Override
	public void onModuleContentTableReady() {
		// no-op
	}

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.method(7, moduleContainer);

        // Hands the module container produced by the loader to the activity to display.
        mSmartActivity.launchModuleContainer(moduleContainer, false);
    }

    @Override
    public void onModuleLoaderError(int msgRsc) {
        DebugLog.method(7, ModuleLoader.getMsgString(msgRsc));

        // Permission failures get their own message; every other loader error code shows the
        // generic module_loader_error toast.
        switch (msgRsc) {
        case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED: // permission not granted
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
            break;
        default:
            Toast.makeText(mSmartActivity, R.string.module_loader_error, Toast.LENGTH_LONG).show();
            break;
        }
    }
}
