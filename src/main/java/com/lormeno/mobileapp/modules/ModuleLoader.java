/*
 * Loads one module or page, by id, into a Fragment, as a chain of steps driven by messages posted
 * to a Handler. start() decides between the page and module paths, records that choice in
 * mLoadingWhat, and posts MSG_LOADER_STARTED. The handler then runs permission checks, then config
 * data (from a download whose result comes back as a local broadcast, or from saved prefs), then
 * builds the fragment, and for modules may build content tables, reporting each stage to the
 * OnModuleLoaderStateChange listener. A listener must be set before start(), because every handler
 * branch calls it directly. The current module id, kept statically on SmartModuleActivity, is
 * shared with start() and decides whether a repeat load is skipped.
 */
package com.lormeno.mobileapp.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.components.instructionalModule.InstructionalModule;
import com.lormeno.mobileapp.pages.Page;
import com.lormeno.mobileapp.pages.PageFactory;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * TODO: Handle there are other loading events being triggered when
 *   the current one is still in process
 * TODO: Handle when the loading are taking too long
 */
public class ModuleLoader {
    /**
     * Kinds of load; start() stores one in mLoadingWhat and the handler uses it to route messages
     * that both paths share. The handler has no case for LOADING_NOTHING, so before any load
     * starts those shared messages only reach the listener calls that come before the inner
     * switch.
     */
    private static final int LOADING_NOTHING = 0;
    private static final int LOADING_MODULE = 1;
    private static final int LOADING_PAGE = 2;

    /**
     * Message.what codes for mModuleLoaderHandler; the error codes are also what
     * onModuleLoaderError receives, so a listener can compare against them.
     */
    public static final int MSG_LOADER_STARTED = 0;
    public static final int MSG_CONFIG_DATA_READY = 1;
    public static final int MSG_CONFIG_DATA_ERROR = 2;
    public static final int MSG_CONTENT_TABLE_READY = 3;
    public static final int MSG_CONTENT_TABLE_ERROR = 4;
    public static final int MSG_MODULE_NOT_SUPPORTED = 5;
    public static final int MSG_MODULE_CONTAINER_READY = 6;
    public static final int MSG_MODULE_CONTAINER_ERROR = 7;

    /**
     * Results of the permission requests: the module variant leads into config loading, while the
     * FlexModule variant comes after config is loaded and leads straight to building the
     * container.
     */
    public static final int MSG_MODULE_PERMISSIONS_GRANTED = 8;
    public static final int MSG_FLEXMODULE_PERMISSIONS_GRANTED = 9;
    public static final int MSG_PERMISSIONS_ERROR = 10;
    public static final int MSG_PERMISSIONS_NOTGRANTED = 11;

    /**
     * Host activity; the loader drives its wait dialog, search and refine keywords, content update
     * flag and debug alerts.
     */
    private SmartModuleActivity mSmartActivity;
    private OnModuleLoaderStateChange mStateChangeListener;

    private ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
    private AppConfigDataPrefs mAppConfigDataPrefs;

    /**
     * Written only by start(); every later step reads it to choose between the module and page
     * branches.
     */
    private int mLoadingWhat = LOADING_NOTHING;
    /**
     * Id passed to the latest accepted start(); it becomes the static current module id once
     * loading is posted.
     */
    private String mToLoadEntityId;

    /**
     * Set only on the module path; a page load leaves the value from an earlier module load in
     * place.
     */
    private ConfigJsonModuleData mAppConfigModule;
    /**
     * Page config looked up at each start(); null when the id is not a page, and used only when
     * its type is a REST page type.
     */
    private ConfigRESTAppPage mAppConfigPage;
    /**
     * Passed to PageFactory so a page knows whether it was opened from a tab or flyout.
     */
    private boolean mFromTabOrFlyout;
    /**
     * Fragment handed to onModuleLoaderComplete; reset to null at the start of each load, so a
     * failed build cannot hand back the previous fragment.
     */
    private Fragment mModuleFragment;

    /**
     * A Handler built without an explicit Looper uses the Looper of the thread that constructs the
     * loader, so every step runs one at a time on that thread, after the callback that posted it
     * returns.
     */
    private Handler mModuleLoaderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "handleMessage()", getMsgString(msg.what), "---");
            }
            // Drops any still-queued messages with the same code, so a step posted twice before it
            // is handled runs only once.
            removeMessages(msg.what);
            switch (msg.what) {
                // Clearing the current module id means a later start() with the same id is not
                // skipped by the same-id check.
                case MSG_PERMISSIONS_NOTGRANTED:
                case MSG_PERMISSIONS_ERROR:
                    SmartModuleActivity.resetCurrentModuleId();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    mSmartActivity.dismissWaitDialog();
                    break;
                case MSG_MODULE_PERMISSIONS_GRANTED:
                    mStateChangeListener.onModulePermissionsGranted();
                    // Module loads show the wait dialog and fetch config; prepareModuleConfigData
                    // posts its result rather than handling it inline, so the receiver registered
                    // just after is in place before MSG_CONFIG_DATA_READY unregisters it.
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            mSmartActivity.showWaitDialog();
                            prepareModuleConfigData();
                            registerDownloadServerReceiver();
                            break;
                        case LOADING_PAGE:
                            // Pages need no download; their config is saved to prefs and the flow
                            // moves straight to building the page.
                            mAppConfigDataPrefs.saveAppPageConfigToSharedPrefs(mAppConfigPage);
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                            break;
                    }
                    break;

                // Reached only after config is ready for a FlexModule, so the next step is
                // building the container.
                case MSG_FLEXMODULE_PERMISSIONS_GRANTED:
                    mStateChangeListener.onModulePermissionsGranted();
                    prepareModuleContainer();
                    break;

                case MSG_LOADER_STARTED:
                    mStateChangeListener.onModuleLoaderStart();
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // Modules with no dataType skip the permission check and go straight
                            // to config loading.
                            if (TextUtils.isEmpty(mAppConfigModule.dataType)) {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                                break;
                            }

                            // A FlexModule's permissions depend on the DCM type in its config, so
                            // they are checked later, in MSG_CONFIG_DATA_READY, once that config
                            // is available.
                            if ("FlexModule".equals(mAppConfigModule.dataType)) {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                                break;
                            }

                            checkModulePermissions(mAppConfigModule.dataType);

                            break;
                        case LOADING_PAGE:
                            // Pages request no permissions.
                            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            break;
                    }
                    break;
                case MSG_CONFIG_DATA_READY:
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            mStateChangeListener.onModuleConfigDataReady(mAppConfigModule);
                            // The download result, if any, has arrived by now, so the receiver is
                            // no longer needed.
                            unregisterDownloadServiceReceiver();

                            // FlexModule needs its DCM-type permissions granted before its
                            // container is built; every other type builds it straight away.
                            if ("FlexModule".equals(mAppConfigModule.dataType)) {
                                checkFlexModulePermissions(mAppConfigModule.mboId);
                                break;
                            }

                            prepareModuleContainer();
                            break;
                        case LOADING_PAGE:
                            // null stands for the page case, since a page has no module config to
                            // report.
                            mStateChangeListener.onModuleConfigDataReady(null);
                            preparePageContainer();
                            break;
                    }
                    break;
                case MSG_CONFIG_DATA_ERROR:
                    // TODO: Notify to page user the operation failed
                    unregisterDownloadServiceReceiver();
                    SmartModuleActivity.resetCurrentModuleId();
                    mSmartActivity.dismissWaitDialog();
                    // TODO: need to refine for better error handling
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;

                case MSG_MODULE_CONTAINER_READY:
                    switch (mLoadingWhat) {
                        case LOADING_MODULE:
                            // prepareContentTable returns true only when it has posted, or will
                            // post, a content table message. Then completion waits for
                            // MSG_CONTENT_TABLE_READY or MSG_CONTENT_TABLE_ERROR.
                            if (!prepareContentTable()) {
                                // No content table is needed, so loading is complete
                                mSmartActivity.dismissWaitDialog();
                                mStateChangeListener.onModuleLoaderComplete(mModuleFragment);
                            }
                            // else do nothing, wait for the content table result message
                            break;
                        case LOADING_PAGE:
                            // Pages have no content table and never show the wait dialog, so they
                            // complete as soon as the fragment exists.
                            mStateChangeListener.onModuleLoaderComplete(mModuleFragment);
                            break;
                    }
                    break;
                // Content table step finished, which is the last step of a module load.
                case MSG_CONTENT_TABLE_READY:
                    mSmartActivity.dismissWaitDialog();
                    mStateChangeListener.onModuleContentTableReady();
                    mStateChangeListener.onModuleLoaderComplete(mModuleFragment);
                    break;
                case MSG_CONTENT_TABLE_ERROR:
                    mSmartActivity.dismissWaitDialog();
                    // Clearing the id lets the same module be loaded again without forceReload.
                    SmartModuleActivity.resetCurrentModuleId();
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;
                // Falls through to container error handling. Neither case resets the current
                // module id, so a later start() with the same id and no forceReload posts nothing
                // unless its type forces a reload.
                case MSG_MODULE_NOT_SUPPORTED:
                    // TODO: The notification for user
                case MSG_MODULE_CONTAINER_ERROR:
                    mSmartActivity.dismissWaitDialog();
                    // TODO: need to refine for better error handling
                    // For example, some error situation maybe retry loading is possible
                    // Otherwise, need to ask for user operation
                    mStateChangeListener.onModuleLoaderError(msg.what);
                    break;
            }
        }
    };

    /**
     * Receives results of ConfigDownloadService on the action prefix plus the mboId; it is
     * registered in registerDownloadServerReceiver and unregistered once config is ready or has
     * failed.
     */
    private BroadcastReceiver mDownloadConfigJsonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.d("+++", "onReceive()", context, intent, "---");
            }

            // Results for a module other than the one currently loading are not applied to it.
            if (mAppConfigModule == null || !("download_module_config_json" + mAppConfigModule.mboId).equals(intent.getAction())) {
                return;
            }

            // service_request names the job that was run and service_result holds the downloaded
            // json text, or the literal error.
            String job = intent.getStringExtra("service_request");
            String jsonObjStr = intent.getStringExtra("service_result");

            DebugLog.d("job", job);

            // Applet modules tolerate an empty result or an unexpected job and continue with what
            // they have; other types treat either as a config error.
            if ("download_module_config_json".equals(job)) {
                if (AppUtility.isValidString(jsonObjStr)) {
                    if ("error".equals(jsonObjStr)) {
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                    } else {
                        // checkLastContentUpdateDate reads the previously saved json, so it must
                        // run before the save below replaces it; on a first download there is
                        // nothing to compare.
                        if (mModuleConfigJsonPrefs.hasModuleConfigJsonString(mAppConfigModule.mboId)) {
                            checkLastContentUpdateDate(jsonObjStr);
                        }
                        // The saved json is what getDCMType and prepareContentTable read later in
                        // this load.
                        mModuleConfigJsonPrefs.saveModuleConfigJsonString(mAppConfigModule.mboId, jsonObjStr);
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                    }
                } else if ("Applet".equals(mAppConfigModule.dataType)) {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                } else {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                }
            } else {
                // TODO: If "job" is not the original request sent (or it is another service), need to handle?
                if ("Applet".equals(mAppConfigModule.dataType)) {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                } else {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                }
            }
        }
    };

    /**
     * Builds a loader with no listener; setStateChangeListener must be called before start(), or
     * the first handled message fails on the null listener.
     */
    public ModuleLoader(SmartModuleActivity context) {
        this(context, null);
    }

    public ModuleLoader(SmartModuleActivity context, OnModuleLoaderStateChange listener) {
        mSmartActivity = context;

        // Shared preference stores for module config json and for app module and page config.
        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(mSmartActivity);
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mSmartActivity);

        setStateChangeListener(listener);
    }

    public void setStateChangeListener(OnModuleLoaderStateChange listener) {
        mStateChangeListener = listener;
    }

    /**
     * Requires mAppConfigModule to be set. With an mboId of 42 the filter listens for
     * download_module_config_json42, matching the check in onReceive; an invalid mboId registers
     * nothing.
     */
    public void registerDownloadServerReceiver() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "registerDownloadServerReceiver()", mAppConfigModule, "---");
        }
        if (AppUtility.isValidString(mAppConfigModule.mboId)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download_module_config_json" + mAppConfigModule.mboId);
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadConfigJsonReceiver, filter);
        }
    }

    public void unregisterDownloadServiceReceiver(){
        LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadConfigJsonReceiver);
    }

    /**
     * Start the loading process
     * @param entityId
     */
    public void start(String entityId, boolean forceReload) {
        DebugLog.method(7, entityId, forceReload);
        // Same as the three-argument start with fromTabOrFlyout false.
        start(entityId, forceReload, false);
    }

    /**
     * Start the loading process
     * "fromTabOrFlyout" tells if a module/page was launched from a
     * TAB or a FLYOUT
     * @param entityId
     */
    public void start(String entityId, boolean forceReload, boolean fromTabOrFlyout) {
        DebugLog.method(7, entityId, forceReload, fromTabOrFlyout);

        // An invalid id only shows a toast; no message is posted, so the listener gets no callback
        // at all.
        if (!AppUtility.isValidString(entityId)) {
            // Empty id should be no need to reload
            Toast.makeText(mSmartActivity, "Invalid module id: " + entityId, Toast.LENGTH_LONG).show();
            return;
        }

        // Record this as the module to load for use throughout process
        mToLoadEntityId = entityId;
        mFromTabOrFlyout = fromTabOrFlyout;

        // The id is tried as a page first; a page whose type is RESTPage or RESTInputPage wins
        // over any module saved with the same id.
        mAppConfigPage = mAppConfigDataPrefs.getAppPageConfigDataFromPrefsById(mToLoadEntityId);
        boolean pageType = (mAppConfigPage == null ? false : isPageType(mAppConfigPage.dataType));
        DebugLog.d("entityId=" + entityId, "mModuleLoaderHandler=" + mModuleLoaderHandler);
        DebugLog.d("mAppConfigPage=" +  mAppConfigPage, "pageType=" + pageType);
        // TODO: Besides page, need to handle pageGroup type here?
        if (mAppConfigPage != null && pageType) {
            mLoadingWhat = LOADING_PAGE;
            mModuleFragment = null;
            // Clears the previous entity's keywords so they are not applied to the new one.
            mSmartActivity.setCurModuleSearchKeywords(null);
            mSmartActivity.setCurModuleRefineKeywords(null, false);
            // The message is handled only after start() returns, so the current module id below is
            // already set by the time loading begins.
            mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_STARTED);

            SmartModuleActivity.setCurrentModuleId(mToLoadEntityId);
        } else if (!TextUtils.isEmpty(mToLoadEntityId)) {
            // Try to get module configuration from prefs using provided id
            mAppConfigModule = mAppConfigDataPrefs.getModuleConfigDataFromPrefsById(mToLoadEntityId);
            // A missing module, or one whose type is a page type, is ignored without any message
            // or callback.
            if (mAppConfigModule != null && !isPageType(mAppConfigModule.dataType)) {
                mLoadingWhat = LOADING_MODULE;

                // When the module is handled as a custom type here it is launched directly and the
                // message chain is not started; mLoadingWhat is already LOADING_MODULE by then.
                if (!handleCustomModuleTypes(mAppConfigModule)) {
                    // Not need to reload following module types
                    DebugLog.d("dataType=" + (mAppConfigModule != null ? mAppConfigModule.dataType : "null"));

                    // Some data types always reload even when the caller did not ask for it.
                    if (!forceReload) {
                        forceReload = ModuleUtilities.isForceReloadModule(mAppConfigModule.dataType);
                    }

                    // Skips the load when this id, compared ignoring case, is already the current
                    // module and no reload is forced. For example, with current id abc,
                    // start("ABC", false) on a type that does not force a reload posts nothing.
                    if (!mToLoadEntityId.equalsIgnoreCase(SmartModuleActivity.getCurrentModuleId()) || forceReload) {
                        DebugLog.d("mToLoadEntityId=" + mToLoadEntityId, "forceReload=" + forceReload);

                        //// Content table data will be retrieved by module constructor
                        // Reset the module fragment and current module id since all need to reload
                        mModuleFragment = null;
                        mSmartActivity.setCurModuleSearchKeywords(null);
                        mSmartActivity.setCurModuleRefineKeywords(null, false);

                        mModuleLoaderHandler.sendEmptyMessage(MSG_LOADER_STARTED);

                        //// Save module entity id in static var for later retrieval
                        SmartModuleActivity.setCurrentModuleId(mToLoadEntityId);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the type was handled here (only InstructionalModule), which tells start()
     * to skip the normal load chain.
     */
    private boolean handleCustomModuleTypes(ConfigJsonModuleData moduleData) {
        boolean result = false;

        if ("InstructionalModule".equals(moduleData.dataType)) {
            result = true;
            mSmartActivity.launchInstructionalFragment(InstructionalModule.newInstance(mSmartActivity), true, true);
        }

        return result;
    }

    /**
     * Prepare configuration data necessary for constructing module/page
     * The first thing is to save module configuration data
     * After that, need to check if module config info contains "configUrl" if so
     * attempt download configuration data (dispatch request to download service)
     * if it does not contain "configUrl", or the network is not connected and
     * saved configuration is available, directly goto the construction step
     *
     * TODO: Handle content url if necessary
     */
    private void prepareModuleConfigData() {
        // Saves module config and registers custom native handling. With a valid configUrl and a
        // network, or with stand-alone mode on, it dispatches a download whose result comes back
        // through the receiver. Offline, Applet proceeds anyway, and other types proceed only if a
        // saved config json exists, otherwise config fails. With no configUrl it posts ready at
        // once.
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareConfigData()", "---");
        }

        // Saved before anything else, so later steps that read module config from prefs see this
        // module.
        mAppConfigDataPrefs.saveAppModuleConfigToSharedPrefs(mAppConfigModule);

        // Check if it is third party module required all data come from it, no matter network or not
        checkThirdPartyModule();

        // Possibility of a NPE
        try {
            if (mAppConfigModule != null) {
                DebugLog.d("mboId=" + mAppConfigModule.mboId, "dataType=" + mAppConfigModule.dataType);
                DebugLog.d("configUrl=" + mAppConfigModule.configUrl);
                DebugLog.d("contentUrl=" + mAppConfigModule.contentUrl);

                if (AppUtility.isValidString(mAppConfigModule.configUrl)) {
                    // Stand-alone mode dispatches the download even without a network connection.
                    if (AppUtility.isNetworkConnected(mSmartActivity) || SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
                        // Should dispatch to the download config service
                        ConfigDownloadService.downloadConfigJson(mSmartActivity, mAppConfigModule.configUrl, mAppConfigModule.mboId);
                        return;
                    } else {
                        if ("Applet".equals(mAppConfigModule.dataType)) {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
                            return;
                        } else if (!mModuleConfigJsonPrefs.hasModuleConfigJsonString(mAppConfigModule.mboId)) {
                            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
                            return;
                        }
                    }
                }
            }

            // Just notify everything is ready
            // If there has configuration url, it is from local sharedPrefs
            // If there has not configuration url, always create fragment instance based on current module info
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_READY);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in preparation ends the load as a config error, with
            // a short toast.
            e.printStackTrace();
            // Quit immediately
            Toast.makeText(mSmartActivity, R.string.Module_configuration_error, Toast.LENGTH_SHORT).show();
            mModuleLoaderHandler.sendEmptyMessage(MSG_CONFIG_DATA_ERROR);
        }
    }

    /**
     * Prepare associated container/fragment for the currently
     * being loaded module
     */
    private void prepareModuleContainer() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareModuleContainer()", mAppConfigModule, "---");
        }

        // null when no config json is saved for the module or it has no DCM options; the factory
        // receives it as is.
        String dcmType = getDCMType();

        // A null fragment means no container exists for this type and DCM type; a debug alert
        // shows its type, id and display name before not-supported is posted.
        mModuleFragment = ModuleFactory.getModuleFragmentContainer(mAppConfigModule, dcmType);
        if (mModuleFragment != null) {
            // Work done for container Ok
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_CONTAINER_READY);
        } else {
            String msg = String.format("Type : %s\nID : %s\nDisplayName : %s\npath : null", mAppConfigModule.dataType, mAppConfigModule.id, mAppConfigModule.displayName);
            mSmartActivity.showDebugAlert("Module Not Supported", msg);
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_NOT_SUPPORTED);
        }
    }

    /**
     * Prepare associated container/fragment for the currently
     * being loaded page
     * TODO: Put error handling here
     */
    private void preparePageContainer() {
	  	DebugLog.method(7);

        // Only a page that is also a Fragment can be shown; otherwise mModuleFragment stays null,
        // since start() reset it, and not-supported is posted.
        Page page = PageFactory.getPage(mAppConfigPage, mFromTabOrFlyout);
        if (page instanceof Fragment) {
            mModuleFragment = (Fragment) page;
        }

        DebugLog.d(mModuleFragment);

        if (mModuleFragment != null) {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_CONTAINER_READY);
        } else {
            // For error
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_NOT_SUPPORTED);
        }

    }

    // Reads the DCM type from the module's saved config json
    private String getDCMType() {
        // Reads the DCM type from the module's saved config json, or returns null when there is
        // none.
        String result = null;
        JSONObject configJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mAppConfigModule.mboId);
        if (configJO == null) {
            DebugLog.d("config json error");
        } else {
            ConfigJsonDCMData configJOData = new ConfigJsonDCMData(configJO, false);
            if (configJOData.dcmOptions != null) {
                result = configJOData.dcmOptions.mDCMType;
            }
        }
        return result;
    }

    /**
     * Check the current module config info
     * If it is "CustomNative" type, will register the associated Intent Filter to system
     */
    private void checkThirdPartyModule() {
        // Only CustomNative modules get extra registration; any other type, or a null module, does
        // nothing here.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "checkThirdPartyModule()", mAppConfigModule);
        }

        if (mAppConfigModule != null) {
            if ("CustomNative".equals(mAppConfigModule.dataType)) {
                ModuleUtilities.registerCustomNativeModule(mSmartActivity, mAppConfigModule.mboId);
            }
        }

    }

    /**
     * Create content table and keyword table for modules which has
     * content data
     */
    private boolean prepareContentTable(){
        // Posts MSG_CONTENT_TABLE_READY or MSG_CONTENT_TABLE_ERROR only when it returns true; on
        // false nothing is posted and the caller completes the load itself.
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "prepareContentTable()", mAppConfigModule, "---");
        }
        boolean result = false;

        // If content needs update set flag
        // This flag will be consumed when fetch refresh base on this flag
        mSmartActivity.setNeedsContentUpdate(true);

        // Get module type first
        String moduleType = ModuleUtilities.getModuleType(mAppConfigModule.dataType, mAppConfigModule.mboId);

        // Check if this module has a content table
        ModuleUtilities.ModuleInfo moduleInfo = ModuleUtilities.getModuleInfo(moduleType);
        // Types with no module info, or with no content data, return false and need no table.
        if (moduleInfo != null) {
            if(moduleInfo.hasContentData()) {
                result = true;

                String mboid = mAppConfigModule.mboId;
                JSONObject configJson = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mboid);

                // With no saved config it posts the error while result stays true, so the handler
                // waits for that error message.
                if (configJson == null) {
                    mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                } else {
                    try {
                        // A missing fields key makes getJSONArray throw, which ends in the content
                        // table error below; an empty array returns false, meaning no table and
                        // immediate completion.
                        JSONArray fieldsArr = configJson.getJSONArray("fields");
                        if (fieldsArr == null || fieldsArr.length() == 0) {
                            return false;
                        }

                        KeywordsTable keywordsTable = new KeywordsTable(mSmartActivity, mboid);

                        // Flex Module
                        if ("FlexModule".equals(mAppConfigModule.dataType)) {
                            FlexModuleDataTable dcmDataTable = new FlexModuleDataTable(mSmartActivity, mboid);
                            if (dcmDataTable.createTableIfNotExists(fieldsArr)) {
                                keywordsTable.createTableIfNotExists();
                                mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_READY);
                            } else {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                            }
                        } else {
                            ListDataTable listDataTable = new ListDataTable(mSmartActivity, mboid);
                            if (listDataTable.createTableIfNotExists(fieldsArr)) {
                                keywordsTable.createTableIfNotExists();
                                mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_READY);
                            } else {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mModuleLoaderHandler.sendEmptyMessage(MSG_CONTENT_TABLE_ERROR);
                    }
                }
            }
        }

        // NOTE: Return will determine if the MSG_CONTENT_TABLE_READY will be trigger
        return result;
    }

    /**
     * Compares mLastConfigDate of the new json with the saved one, where a missing date counts as
     * 0. Saved 100 and new 200 gives true; saved 200 and new 100 gives false; equal dates,
     * including both 0, give true. Any exception, such as unparsable json, also sets true.
     */
    private void checkLastContentUpdateDate(String jsonString) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "checkLastContentUpdateDate()", jsonString, "---");
        }
        try {
            // Get copy of old JSON Prefs data and new JSON Object
            JSONObject savedConfigJson = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mAppConfigModule.mboId);
            JSONObject updatedConfigJson = new JSONObject(jsonString);

            // Set these for comparison
            ConfigJsonGeneralData updatedGeneralConfigJsonData = new ConfigJsonGeneralData(updatedConfigJson);
            ConfigJsonGeneralData savedGeneralConfigJsonData = new ConfigJsonGeneralData(savedConfigJson);
            long updatedContentDate = 0;
            long savedContentDate = 0;

            // Check to see if the dates are set
            if (updatedGeneralConfigJsonData.mLastConfigDate != 0) {
                updatedContentDate = updatedGeneralConfigJsonData.mLastConfigDate;
            }

            if (savedGeneralConfigJsonData.mLastConfigDate != 0) {
                savedContentDate = savedGeneralConfigJsonData.mLastConfigDate;
            }

            if (savedContentDate <= updatedContentDate) {
                // Going to update content
                // Since the old saved date is behind the new one
                mSmartActivity.setNeedsContentUpdate(true);
            } else {
                // Content date has already been updated
                mSmartActivity.setNeedsContentUpdate(false);
            }
        } catch (Exception e) {
            // Handles any errors that indicate content is not up to date
            DebugLog.ex(e);
            mSmartActivity.setNeedsContentUpdate(true);
        }
    }

    /**
     * For debugging purpose
     *
     * @param msgCode
     * @return
     */
    public static String getMsgString(int msgCode) {
        // Maps a message code to its constant name for debug logs; codes with no case, such as
        // MSG_MODULE_PERMISSIONS_GRANTED, give null.
        String result = null;
        switch (msgCode) {
            case MSG_LOADER_STARTED:
                result = "MSG_LOADER_STARTED";
                break;
            case MSG_CONFIG_DATA_READY:
                result = "MSG_CONFIG_DATA_READY";
                break;
            case MSG_CONFIG_DATA_ERROR:
                result = "MSG_CONFIG_DATA_ERROR";
                break;
            case MSG_CONTENT_TABLE_READY:
                result = "MSG_CONTENT_TABLE_READY";
                break;
            case MSG_CONTENT_TABLE_ERROR:
                result = "MSG_CONTENT_TABLE_ERROR";
                break;
            case MSG_MODULE_NOT_SUPPORTED:
                result = "MSG_MODULE_NOT_SUPPORTED";
                break;
            case MSG_MODULE_CONTAINER_READY:
                result = "MSG_MODULE_CONTAINER_READY";
                break;
            case MSG_MODULE_CONTAINER_ERROR:
                result = "MSG_MODULE_CONTAINER_ERROR";
                break;
            case MSG_PERMISSIONS_ERROR:
                result = "MSG_PERMISSIONS_ERROR";
                break;
            case MSG_PERMISSIONS_NOTGRANTED:
                result = "MSG_PERMISSIONS_NOTGRANTED";
                break;
        }
        return result;
    }

    /**
     * Only RESTPage and RESTInputPage count as pages; a null type is not a page.
     */
    private boolean isPageType(String moduleDataType) {
        return "RESTInputPage".equals(moduleDataType) ||
                "RESTPage".equals(moduleDataType);
    }

    /**
     * Looks up the runtime permissions needed for the data type. When there are some,
     * RxPermissions requests them and onNext receives the granted flag, mapped to granted or
     * not-granted messages; when there are none, granted is posted at once.
     */
    private void checkModulePermissions(String moduleDataType) {
        DebugLog.d("moduleDataType=" + moduleDataType);

        // 1. permissions of rest module (e.g, call, location, bluetooth)
        String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(moduleDataType);
        if (permissions != null && permissions.length > 0) {
            RxPermissions.getInstance(mSmartActivity)
                    .request(permissions)
                    .subscribe(new Subscriber<Boolean>() {
                        // Nothing to do on completion; the outcome is always sent from onNext or
                        // onError.
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = mSmartActivity.getString(R.string.Permission_error);
                            DebugLog.d(msg);

                            mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_ERROR);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            DebugLog.d("granted="+aBoolean);

                            if (aBoolean) {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
                            } else {
                                mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_NOTGRANTED);
                            }

                        }
                    });
        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_MODULE_PERMISSIONS_GRANTED);
        }
    }

    /**
     * Same as checkModulePermissions, but keyed by the FlexModule's DCM type from app config and
     * ending in MSG_FLEXMODULE_PERMISSIONS_GRANTED. An empty DCM type, or one with no listed
     * permissions, counts as granted.
     */
    private void checkFlexModulePermissions(String flexModuleMboid) {
        String dcmType = AppConfigUtility.getFlexModuleType(mSmartActivity, flexModuleMboid);
        DebugLog.d("dcmType=" + dcmType);

        // With no DCM type there is nothing to look up, so the flow goes on as granted.
        if (!TextUtils.isEmpty(dcmType)) {
            String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(dcmType);
            if (permissions != null && permissions.length > 0) {
                RxPermissions.getInstance(mSmartActivity)
                        .request(permissions)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                String msg = mSmartActivity.getString(R.string.Permission_error);
                                DebugLog.d(msg);

                                mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_ERROR);
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                DebugLog.d("granted="+aBoolean);

                                if (aBoolean) {
                                    mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
                                } else {
                                    mModuleLoaderHandler.sendEmptyMessage(MSG_PERMISSIONS_NOTGRANTED);
                                }

                            }
                        });
            } else {
                mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
            }
        } else {
            mModuleLoaderHandler.sendEmptyMessage(MSG_FLEXMODULE_PERMISSIONS_GRANTED);
        }
    }

}
