/*
 * Converts legacy database tables when an old database exists, starts front-loading module
 * content, then either fetches extra config JSON or goes straight to choosing the app's first
 * screen. Config downloads make a round trip: downloadConfigData registers
 * mDownloadedConfigReceiver for a request action and starts ConfigDownloadService. The receiver
 * saves the result, may chain a second download (flyout first, then instruction module), rebuilds
 * the flyout menu and calls startAppFirstScreen. startAppFirstScreen picks a registration,
 * access-restricted or default landing module and runs a ModuleLoader with this fragment as
 * listener. When the loader completes, onModuleLoaderComplete tags the container and, for a
 * landing screen, forwards the deep-link Uri passed to newInstance.
 */
package com.lormeno.mobileapp.modules.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.conveters.BkmarkTableConverter;
import com.lormeno.mobileapp.database.conveters.EUGLTableConverter;
import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.database.conveters.USILTableConverter;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Splash screen that converts old database tables, downloads additional config data
 * and then loads the first screen of the app.
 */
public class SplashScreenModule extends FragmentBase implements OnModuleLoaderStateChange {

    /**
     * This key is used when a deep link intent is processed
     */
    public static final String KEY_INTENT_DATA_URI = "key_intent_data_uri";
    /**
     * This key marks a module container launched from the splash screen
     */
    public static final String KEY_LAUNCH_FROM_SPLASH_SCREEN = "key_launch_from_splash_screen";

    /**
     * Module type names given to getModuleByType to find which modules' tables the USIL and EUGL
     * converters rewrite.
     */
    private static final String USIL_TYPE = "UserSelectedItemList";
    private static final String EUGL_TYPE = "EndUserList";

    private ConfigJsonModulesTable mConfigJsonModulesTable;

    private AndroidAppConfigJsonData mAppConfigData;

    /**
     * Set only by startAppFirstScreen when it picks the default landing module;
     * onModuleLoaderComplete reads it to decide whether the deep-link Uri is forwarded.
     */
    private boolean mLaunchHS;

    /**
     * The arguments bundle is created only for a non-null Uri, so getArguments() stays null
     * otherwise, which onModuleLoaderComplete checks before reading it.
     */
    public static SplashScreenModule newInstance(Uri intentData) {
        SplashScreenModule m = new SplashScreenModule();
        if(intentData != null){
            Bundle b = new Bundle();
            b.putParcelable(KEY_INTENT_DATA_URI, intentData);
            m.setArguments(b);
        }
        return m;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Every later step uses mSmartActivity, so this cast must succeed; a host that is not a
        // SmartModuleActivity throws ClassCastException here.
        mSmartActivity = (SmartModuleActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(mConfigJsonModulesTable == null){
            mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);
        }

        mAppConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();

        // Conversion runs synchronously before front-loading and screen selection, so those later
        // steps read the converted tables.
        if(TableConverterBase.oldDatabaseExist(mSmartActivity)){
            convertUSILTables();
            convertEUGLTables();
            convertBkmarkTables();
        }

        // load content data
        ModuleFrontLoader frontLoader = ModuleFrontLoader.getInstance(mSmartActivity);
        if(mAppConfigData.modulesConfigData != null) {
            frontLoader.startModuleFrontLoader(mAppConfigData.modulesConfigData);
        }

        // based on the appData config, download additional config json data if required
        if(mAppConfigData.applicationConfigData.configData.hasFlyout){
            // if no network, continue and start app
            if(AppUtility.isNetworkConnected(mSmartActivity)) {
                // When hasFlyout is set, the flyout download goes first and the instruction module
                // download is started later from the receiver, so both are never requested at
                // once.
                ConfigJsonModuleData flyoutData = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.flyoutMenuListID);
                if(flyoutData != null) {
                    downloadConfigData(flyoutData, "download_flyout_menu_config");
                }
                else{
                    // With no matching module data or no network, the flow falls straight through
                    // to startAppFirstScreen instead of waiting for a broadcast that will not
                    // come.
                    startAppFirstScreen();
                }
            }
            else{
                startAppFirstScreen();
            }

        }
        else if(AppUtility.isValidString(mAppConfigData.applicationConfigData.configData.instructionalModuleID)){
            // if no network, continue and start app
            if(AppUtility.isNetworkConnected(mSmartActivity)) {
                ConfigJsonModuleData instructionModule = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
                if(instructionModule != null) {
                    downloadConfigData(instructionModule, "download_instruction_module_config");
                }
                else{
                    startAppFirstScreen();
                }
            }
            else{
                startAppFirstScreen();
            }
        }
        else{
            startAppFirstScreen();
        }
    }

    /**
     * Handles both request actions. An empty result is not saved but the flow still continues. The
     * early return after chaining the instruction download means startAppFirstScreen runs only
     * once, after the last download in the chain.
     */
    private BroadcastReceiver mDownloadedConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String downloadRequest = intent.getStringExtra("service_request");
            String jsonObjStr = intent.getStringExtra("service_result");
            intent.getStringExtra("service_mboid");

            AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(mSmartActivity);
            ConfigJsonModuleData moduleData;
            if("download_flyout_menu_config".equals(downloadRequest)){
                if(AppUtility.isValidString(jsonObjStr)){
                    prefs.saveFlyoutMenuConfigJsonString(jsonObjStr);
                }

                // once we have the flyout configData, download the instruction module config data if there is one
                if(AppUtility.isValidString(mAppConfigData.applicationConfigData.configData.instructionalModuleID)){
                    moduleData = mAppConfigData.getModuleConfigDataById(mAppConfigData.applicationConfigData.configData.instructionalModuleID);
                    if(moduleData != null) {
                        downloadConfigData(moduleData, "download_instruction_module_config");
                        // Skips the flyout re-init and screen start; the broadcast for the
                        // instruction request finishes the sequence.
                        return;
                    }
                }
            }
            else if("download_instruction_module_config".equals(downloadRequest)){
                if(AppUtility.isValidString(jsonObjStr)){
                    prefs.saveInstructionModuleConfigJsonString(jsonObjStr);
                }
            }

            // re-initialize the navigation drawer with the downloaded data
            mSmartActivity.initFlyoutMenu();

            startAppFirstScreen();
        }
    };

    /**
     * The receiver is unregistered first, so it listens only for the current request action. It
     * must be registered before the service call so that a fast reply is not missed.
     */
    private void downloadConfigData(ConfigJsonModuleData moduleData, String serviceRequest){
        if(moduleData != null){
            DebugLog.d("mboId=" + moduleData.mboId, "configUrl=" + moduleData.configUrl);

            if(mDownloadedConfigReceiver != null){
                LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
            }

            IntentFilter filter = new IntentFilter(serviceRequest);
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadedConfigReceiver, filter);

            ConfigDownloadService.downloadConfigJsonForRequest(mSmartActivity, moduleData.configUrl, moduleData.mboId, serviceRequest);
        }
    }

    /**
     * Registration takes precedence over access restriction. Example: with registrationRequired 0,
     * accessRestricted 1 and needsAuth true, the access-restricted module is loaded and mLaunchHS
     * stays false, so no deep link is passed on.
     */
    private void startAppFirstScreen(){

        // create a module loader for the first module to show
        ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity, this);
        String moduleId;

        // check if registration is required and not completed
        int regRequired = mAppConfigData.applicationConfigData.configData.registrationRequired;
        int accessRestricted = mAppConfigData.applicationConfigData.configData.accessRestricted;

        if(regRequired == 1){

            // registration required, check for data in registration table
            ListDataTable registrationTable = new ListDataTable(mSmartActivity, mConfigJsonModulesTable.getModuleMboId("Registration"));
            // An empty or missing registration table is taken to mean registration was never
            // completed.
            if(registrationTable.isEmptyOrNotExists()){
                // no rows exist so registration wasn't completed
                moduleId = mConfigJsonModulesTable.getRegistrationModuleId();
            }else{
                // registration completed, cache data to sAppCredentials
                String sql = "SELECT * FROM " + registrationTable.getTableName();
                // Only the first row's "guid" column is cached as the user's credentials.
                ArrayList<ContentValues> values = registrationTable.rawQueryTable(sql);
                if(AppUtility.isValidArrayList(values)){
                    SmartApplication.sAppCredentials.setMUG(values.get(0).getAsString("guid"));
                }

                moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                mLaunchHS = true;
            }
        }
        else if(accessRestricted == 1){

            String type = mConfigJsonModulesTable.getAuthModuleType();
            boolean needsAuth = AuthenticationManager.needsAuthentication(mSmartActivity, type, true);
            DebugLog.d("needsAuth=" + needsAuth);
            if(needsAuth){
                moduleId = mAppConfigData.applicationConfigData.configData.accessRestrictedModuleId;
            }
            else {
                moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                mLaunchHS = true;
            }
        }
        else {
            // no restrictions, get the default landing module id
            moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
            mLaunchHS = true;
        }

        // If no valid module id was found, no loader is started and the splash screen stays shown.
        if(AppUtility.isValidString(moduleId)) {
            moduleLoader.start(moduleId, false);
        }
    }

    @Override
    public void onDestroy(){
        // Unregistering here stops a late download broadcast from starting a screen after this
        // fragment is gone.
        if(mDownloadedConfigReceiver != null){
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // set the background for the full module layout
        View splashScreen = mSmartActivity.findViewById(R.id.module_layout);
        // A resource id of zero or less means no splash image is configured, and the background is
        // left unchanged.
        if(SmartApplication.getSplashScreenResId() > 0) {
            splashScreen.setBackgroundResource(SmartApplication.getSplashScreenResId());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A null result from getModuleByType means there are no modules of this type, and nothing is
     * converted.
     */
    private void convertUSILTables(){
        ArrayList<ContentValues> usilModules = mConfigJsonModulesTable.getModuleByType(USIL_TYPE);
        if(usilModules != null){
            USILTableConverter converter = new USILTableConverter(mSmartActivity);
            converter.convertUSILTables(usilModules);
        }
    }

    private void convertEUGLTables(){
        ArrayList<ContentValues> euglModules = mConfigJsonModulesTable.getModuleByType(EUGL_TYPE);
        if(euglModules != null){
            EUGLTableConverter converter = new EUGLTableConverter(mSmartActivity);
            converter.convertEUGLTables(euglModules);
        }
    }

    private void convertBkmarkTables(){
        BkmarkTableConverter converter = new BkmarkTableConverter(mSmartActivity);
        converter.convertBkmarkTables();
    }

    /**
     * ================================================================
     * OnModuleLoaderStateChange implemented Methods
     * ================================================================
     */

    @Override
    public void onModuleLoaderStart() {
        DebugLog.d();
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        DebugLog.d();
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.d();
    }

    /**
     * The flag is merged into any existing arguments instead of replacing them, so values set by
     * the loader are kept.
     */
    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        // add args so the launched module can identify that we are coming from a splash screen fragment
        Bundle args = moduleContainer.getArguments();
        if(args == null){
            args = new Bundle();
        }
        args.putBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN, true);

        // if landing on a home screen, check for deep link url in intent.
        if(mLaunchHS) {
            // The deep link is forwarded only for landing screens; registration or authentication
            // screens launch without it.
            if (getArguments() != null) {
                Uri intentData = (Uri) getArguments().getParcelable(KEY_INTENT_DATA_URI);
                if (intentData != null) {
                    args.putParcelable(KEY_INTENT_DATA_URI, intentData);
                }
            }
        }
        moduleContainer.setArguments(args);

        // launch the module which becomes the app landing page
        mSmartActivity.launchModuleContainer(moduleContainer, false);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));

        // Only a permissions error gets feedback for the user; all other error codes are just
        // logged.
        switch(errorCode){
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            default:
                break;
        }
    }

}
