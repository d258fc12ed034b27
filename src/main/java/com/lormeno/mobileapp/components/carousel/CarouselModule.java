package com.lormeno.mobileapp.components.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.socialmedia.YouTubeModule;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a carousel module: fetches the module's config.json, decides from it whether content must
 * be downloaded, then swaps in the carousel view or the empty view once content broadcasts arrive.
 */
public class CarouselModule extends FragmentBase{

    // constants used for package level key/value pairs
    public static final String KEY_MODULE_ID = "key_module_id";
    public static final String KEY_MBOID = "key_mboid";
    public static final String KEY_CONFIG_URL = "key_config_url";
    public static final String KEY_WIDTH = "key_width";
    public static final String KEY_HEIGHT = "key_height";

    // private members
    private String mModuleId;
    private String mMboId;
    private String mConfigUrl;
    private ConfigJsonDCMData mConfigJsonData;
    private ConfigJsonDCMData mSavedConfigData;
    private boolean mIsFlexModule = false;
    private String mModuleType;
    private double mWidth;
    private double mHeight;
    private boolean mReceiversRegistered = false;

    /**
     * instantiate a new instance of CarouselModule
     * @param moduleId - config.json modules array index
     * @param mboId - config.json mboId guid
     * @param configUrl - config.json url
     * @param width - usable screen width in inches
     * @param height - usable screen height in inches
     * @return - new custom CarouselModule
     */
    public static CarouselModule newInstance(String moduleId, String mboId, String configUrl, double width, double height) {
        DebugLog.method(5, moduleId, mboId, configUrl, width, height);
        Bundle args = new Bundle();
        args.putString(KEY_MODULE_ID, moduleId);
        args.putString(KEY_MBOID, mboId);
        args.putString(KEY_CONFIG_URL, configUrl);
        args.putDouble(KEY_WIDTH, width);
        args.putDouble(KEY_HEIGHT, height);
        CarouselModule frag = new CarouselModule();
        frag.setArguments(args);
        DebugLog.method(6, frag);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(5);
        super.onCreate(savedInstanceState);

        // get and store arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            mModuleId = bundle.getString(KEY_MODULE_ID);
            mMboId = bundle.getString(KEY_MBOID);
            mConfigUrl = bundle.getString(KEY_CONFIG_URL);
            mWidth = bundle.getDouble(KEY_WIDTH);
            mHeight = bundle.getDouble(KEY_HEIGHT);
        }

        // if configUrl is not empty and we have network then download
        // the module's config.json
        if (AppUtility.isValidString(mConfigUrl) && AppUtility.isNetworkConnected(mSmartActivity)) {

            // load any existing config data first
            if (!TextUtils.isEmpty(mMboId)) {
                // The saved config is read before the download starts so
                // checkLastContentUpdateDate can compare the stored last-update date against the
                // fresh one.
                JSONObject savedJsonObject = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
                mSavedConfigData = new ConfigJsonDCMData(savedJsonObject, false);
            }

            // launch the retrieve config.json IntentService
            ConfigDownloadService.downloadConfigJson(mSmartActivity, mConfigUrl, mMboId);
        }

        // log this method with all the values we will use to determine
        // how to proceed
        DebugLog.d("mModuleId=" + mModuleId + ", mMboId=" + mMboId + ", mConfigUrl=" + mConfigUrl);

        // get some generalData into member variables for later convenience
        AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(mSmartActivity);
        // The flex flag is set here, before registerContentUpdateReceiver runs, because that flag
        // picks which broadcast action the receiver listens on.
        ConfigJsonModuleData moduleData = appConfigDataPrefs.getModuleConfigDataFromPrefs(mMboId);
        if (moduleData != null) {

            // Set a flag if this is a flex (DCM) module.
            if ("FlexModule".equals(moduleData.dataType)) {
                mIsFlexModule = true;
            }

            // Get the dataType.
            mModuleType = moduleData.dataType;
        }

        // make sure we are registered for content update broadcasts
        registerContentUpdateReceiver();
        DebugLog.method(6);
    }

    @Override
    public void onResume() {
        DebugLog.method(5);
        super.onResume();

        // make sure we are registered for content update broadcasts
        if (!mReceiversRegistered) {
            registerContentUpdateReceiver();
        }
        DebugLog.method(6);
    }

    @Override
    public void onPause()
    {
        DebugLog.method(5);
        super.onPause();

        // unregister config download broadcast receiver since we're not in the foreground
        // in this process
        if (mDownloadConfigJsonReceiver != null) {
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadConfigJsonReceiver);
        }

        // unregister content update broadcast receiver since we're not in the foreground
        // in this process
        if (mContentUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mContentUpdateReceiver);
            mReceiversRegistered = false;
        }
        DebugLog.method(6);
    }

    /**
     * register to receive any module content update notifications
     */
    private void registerContentUpdateReceiver() {
        DebugLog.method(5);

        // setup filter and receiver and register it with the LocalBroadcastManager.
        IntentFilter jsonIntentFilter = new IntentFilter("download_module_config_json" + mMboId);
        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadConfigJsonReceiver, jsonIntentFilter);

        // setup filter and register it with the LocalBroadcastManager.
        IntentFilter intentFilter;
        // The action must match what the matching download service broadcasts: DCM content for
        // flex modules, list data for all others.
        if (mIsFlexModule) {
            intentFilter = new IntentFilter("event_dcm_content_change" + mMboId);
        } else {
            intentFilter = new IntentFilter("event_listdata_content_change" + mMboId);
        }
        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mContentUpdateReceiver, intentFilter);
        mReceiversRegistered = true;
        DebugLog.method(6);
    }

    /**
     * compares the saved and just down loaded config.json file for the module to determine
     * if the module's content needs to be updated or not
     *
     * @return - true = needs content update
     */
    private boolean checkLastContentUpdateDate() {
        DebugLog.method(7);
        boolean needsContentUpdate = true;
        long savedContentDate = 0, updatedContentDate = 0;

        // get the saved generalData
        if (mSavedConfigData != null && mSavedConfigData.generalData != null) {
            savedContentDate = mSavedConfigData.generalData.mLastContentUpdate;
        }

        // get the new generalData
        updatedContentDate = mConfigJsonData.generalData.mLastContentUpdate;

        // log what we are going to do
        DebugLog.d("savedContentDate=" + savedContentDate, "updatedContentDate=" + updatedContentDate);

        // compare the dates
        if ((savedContentDate >= updatedContentDate) && !(mIsFlexModule && mConfigJsonData.dcmOptions.mDataRemotelyHosted == 1)) {
            needsContentUpdate = false;
        }

        return needsContentUpdate;
    }

    /**
     * Method to check the table for the list guid
     *
     * @return - true if table exists and it has data
     */
    private boolean checkTablesForContent() {
        DebugLog.method(7);
        boolean contentReady = false;

        // instantiate the model object for this generalData
        SmartDbTableBase dataTable;
        if (mIsFlexModule) {
            dataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
        } else {
            dataTable = new ListDataTable(mSmartActivity, mMboId);
        }

        // if the table for this list exists and we have content then set the flag
        if (dataTable.exists() && !dataTable.isEmpty()) {
            contentReady = true;
        }
        return contentReady;
    }

    /**
     * called if notified that the module needs to have its content updated
     */
    private void downloadXmlContent() {
        DebugLog.method(5);

        // get the content source url
        String sourceUrl = mConfigJsonData.generalData.mSourceURL;

        // for YouTube modules build the YouTube uploads link
        if ("YouTube".equals(mModuleType)) {
            // The stored source is wrapped between the upload prefix and the uploads suffix to
            // form the full request URL.
            sourceUrl = YouTubeModule.UPLOAD_URL + sourceUrl + YouTubeModule.API_UPLOADS;
        }

        // remote DCM data
        if (mIsFlexModule) {

            // Data is hosted remotely so get the retrieve URL.
            sourceUrl = mConfigJsonData.dcmOptions.mRetrieve.url;

            // Create data table if it doesn't exist.
            FlexModuleDataTable dcmDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
            // The table is created from the config fields before the service is started, so the
            // service has a table with those columns to write into.
            dcmDataTable.createTableIfNotExists(mConfigJsonData.fields);

            // flag locations lists for the download service
            boolean isLocationsList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);

            // Start IntentService to download the content.
            DCMContentDownloadService.downloadDCMContentXml(mSmartActivity, sourceUrl, mMboId, false, isLocationsList);
        }
        // list data
        else {
            // Data is hosted remotely, create data table if it doesn't exist.
            ListDataTable listDataTable = new ListDataTable(mSmartActivity, mMboId);
            listDataTable.createTableIfNotExists(mConfigJsonData.fields);

            // Start IntentService to download the content.
            ContentDownloadService.downloadContentXml(mSmartActivity, sourceUrl, mMboId, true);
        }
        DebugLog.method(6);
    }

    // load the carousel view fragment into this module's container
    private void loadCarouselViewFragment() {
        DebugLog.method(5);

        // don't load a fragment if the container view is gone
        if (mSmartActivity.findViewById(getId()) != null) {

            CarouselViewFragment carouselViewFragment = CarouselViewFragment.newInstance(mMboId, mModuleId, mModuleType, mIsFlexModule, mWidth, mHeight);
            ModuleUtilities.replaceFragment(mSmartActivity, getId(), carouselViewFragment, null, -1, false, true);
        }
        DebugLog.method(6);
    }

    /**
     * static method that loads the empty carousel fragment for the given module into
     * the given view.
     *
     * @param activity   - activity holding the target view
     * @param moduleId   - calling module id
     * @param mboId      - calling module guid
     * @param viewWidth  - usable screen width
     * @param viewHeight - usable screen height
     * @param viewId     - target view in layout
     */
    public static void loadEmptyCarouselView(SmartModuleActivity activity, String moduleId, String mboId, double viewWidth, double viewHeight, int viewId) {
        DebugLog.method(5);

        // don't load a fragment if the container view is gone
        if (activity.findViewById(viewId) != null) {

            // create the fragment and then add it to our container
            EmptyCarouselViewFragment fragment = EmptyCarouselViewFragment.newInstance(moduleId, mboId, viewWidth, viewHeight);
            ModuleUtilities.replaceFragment(activity, viewId, fragment, false);
        }
        DebugLog.method(6);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * receives notifications from the Config Download Service Intent Service
     */
    private BroadcastReceiver mDownloadConfigJsonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.method(5);

            // get job type and download result
            String job = intent.getStringExtra("service_request");
            String result = intent.getStringExtra("service_result");
            DebugLog.d("job=" + job);

            // only handle module config.json downloads
            if ("download_module_config_json".equals(job)) {

                // make sure we got a result
                if (AppUtility.isValidString(result)) {

                    // result contains an error
                    if ("error".equals(result)) {
                        DebugLog.d("config data error");
                    }

                    // result has valid data
                    else {
                        try {
                            JSONObject jObj = new JSONObject(result);

                            // make sure we got valid data
                            if (jObj != null) {

                                // we have config generalData so create a new ConfigJsonDCMData instance
                                mConfigJsonData = new ConfigJsonDCMData(jObj, true);

                                // determine if the module needs to download its content
                                boolean downloadContent = checkLastContentUpdateDate();
                                DebugLog.d("downloadContent=" + downloadContent);

                                if (downloadContent) {
                                    // start the content download process
                                    downloadXmlContent();
                                } else {

                                    // if content exists in the list table, load it.
                                    if (checkTablesForContent()) {
                                        // Load list fragment.
                                        loadCarouselViewFragment();
                                    } else {
                                        downloadXmlContent();
                                    }
                                }
                            }
                        }

                        // if we caught an exception then set config data to null
                        catch (JSONException e) {
                            mConfigJsonData = null;
                        }
                    }
                }
            }
            // no job match
            else {
                DebugLog.d("job not matching");
            }
            DebugLog.method(6);
        }
    };

    /**
     * receives notifications from the ContentDownloadService Intent Service that
     * record(s) were or were not downloaded successfully
     */
    private BroadcastReceiver mContentUpdateReceiver = new BroadcastReceiver() {

        // keep track of results from broadcast
        int mContentUpdateStatus = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.method(5);

            // stop the loading animation
            mSmartActivity.dismissWaitDialog();

            // content has been updated so clear the module update flag
            mSmartActivity.setNeedsContentUpdate(false);

            // get the results of the update for this list
            int status = intent.getIntExtra("key_list_content_status", -1);

            // react to the updated status
            switch (status) {
                case 0:
                    DebugLog.d("No content found");
                    CarouselModule.loadEmptyCarouselView(
                            mSmartActivity,
                            mModuleId,
                            mMboId,
                            mWidth,
                            mHeight,
                            getId());
                    break;
                case -1:
                    if (mContentUpdateStatus != -1) {
                        DebugLog.d("Error downloading content");
                    }
                    break;
                // Falls through on purpose: one record is handled like many and loads the
                // carousel.
                case 1:
                    DebugLog.d("downloaded single record");
                default:
                    DebugLog.d("downloaded multiple records");
                    loadCarouselViewFragment();
                    break;
            }

            // update trackers
            mContentUpdateStatus = status;
            DebugLog.method(6);

        }
    };
}
