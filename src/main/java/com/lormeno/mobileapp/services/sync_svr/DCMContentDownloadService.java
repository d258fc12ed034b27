package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.modules.ModuleFrontLoader;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Handles background downloads of DCM system module content and
 * storing it in the database.
 *
 */
public class DCMContentDownloadService extends ContentDownloadService {

    // Used for optional behavior.
    private static final String KEY_FORCE_DOWNLOAD = "key_force_download";
    /**
     * Public so receivers can read the HTTP status from the content change broadcast.
     */
    public static final String KEY_HTTP_RESPONSE = "HTTP_Response";
    private static final String KEY_IS_LOCATIONS_LIST = "key_is_locations_list";

    /**
     * Called from anywhere to kick off a background download and store of the given module's content.
     * @param context any valid Context
     * @param contentUrl URL of the content; nothing is downloaded if it is not a valid string
     * @param mboId ID of this instance of the module
     * @param forceDownload boolean flag to force the content download
     * @param isLocationsList boolean flag to indicate that the content is for the Locations table.
     */
    public static void downloadDCMContentXml(Context context, String contentUrl, String mboId,
                                             boolean forceDownload, boolean isLocationsList) {
        Intent intent = new Intent(context, DCMContentDownloadService.class);
        intent.putExtra(SERVICE_EXTRA1, contentUrl);
        intent.putExtra(SERVICE_EXTRA2, mboId);
        intent.putExtra(KEY_FORCE_DOWNLOAD, forceDownload);
        intent.putExtra(KEY_IS_LOCATIONS_LIST, isLocationsList);
        context.startService(intent);
    }

    @Override
    protected void doIntentServiceJob(Intent intent) {
        DebugLog.startPerformance();

        String contentUrl = intent.getStringExtra(SERVICE_EXTRA1);
        // Assigns the inherited mMboId that storeDCMRemoteDataContent later relies on.
        mMboId = intent.getStringExtra(SERVICE_EXTRA2);
        ContentManager contentMgr = new ContentManager(mApplication, mMboId, null);
        // Broadcast is sent even for an invalid URL, then without HTTP or status extras.
        Intent broadcast = new Intent("event_dcm_content_change" + mMboId);
        boolean forceDownload = intent.getBooleanExtra(KEY_FORCE_DOWNLOAD, false);
        boolean isLocationsList = intent.getBooleanExtra(KEY_IS_LOCATIONS_LIST, false);

        // Process the data only if the call is valid. If valid, update response code and integrate response if valid.
        if (AppUtility.isValidString(contentUrl)) {
            // Cancel any Front Loader download task that needs to be performed
            ModuleFrontLoader frontLoader = ModuleFrontLoader.getInstance(mApplication);
            // Cancelled first so a front loader task does not fetch the same module's content at
            // the same time.
            frontLoader.cancelContentTaskForMboId(mMboId);

            // Download the DCM contents
            ArrayList<ContentValues> downloadedContents = contentMgr.getContent(null, forceDownload, true);
            int httpResponse = contentMgr.getHttpResponseCode();
            broadcast.putExtra(KEY_HTTP_RESPONSE, httpResponse);

            DebugLog.d("downloadedContents=" + (downloadedContents == null ? (Object)downloadedContents : downloadedContents.size()), "httpResponse=" + httpResponse);

            if (downloadedContents != null) {
                // 304 reports the list size without storing, since the cached content is still
                // current.
                if (httpResponse == HttpURLConnection.HTTP_OK || httpResponse == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // Only new content is stored
                    if (httpResponse == HttpURLConnection.HTTP_OK) {
                        // Save Content to DCM Content Data Table.
                        boolean storeDataResult = storeDCMRemoteDataContent(downloadedContents, isLocationsList);
                        DebugLog.d("storeDataResult=" + storeDataResult);
                        // Now create or update the Flex Module config entry
                        if (storeDataResult) {
                            // Use the ContentManager to obtain the Content Configuration NodeID
                            rootNodeId = contentMgr.getRootNodeId();
                            FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mApplication);
                            flexModulesTable.insertOrUpdateFlexModule(mMboId, contentMgr.getGeneralConfigData(), rootNodeId, contentMgr.getDCMOptionsData());
                        }
                    }
                    // Status is the record count; -1 marks a null download, and other HTTP codes
                    // add no status.
                    broadcast.putExtra("key_list_content_status", downloadedContents.size());
                }
            } else {
                // Report a content download exception
                broadcast.putExtra("key_list_content_status", -1);
            }
        }
        // Custom alerts are processed whether or not the URL was valid or the download succeeded.
        processCustomAlerts(contentMgr, true);
        DebugLog.endPerformance();
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Called from doIntentServiceJob to store the downloaded contents in the module data table.
     * @param valuesAL list of ContentValues to be stored to the DB table
     * @param isLocationsList boolean flag to indicate that the content is for the Locations table.
     * @return Boolean
     */
    private boolean storeDCMRemoteDataContent(ArrayList<ContentValues> valuesAL, boolean isLocationsList) {
        DebugLog.d(mMboId);
        DebugLog.startPerformance();

        boolean returnVal = false;

        // Returns false without touching the table when the list or the mboId is null.
        if (valuesAL != null && mMboId != null) {

            FlexModuleDataTable table = new FlexModuleDataTable(mApplication, mMboId);
            returnVal = table.storeDCMContentsToDataTable(valuesAL, isLocationsList);
        }

        DebugLog.endPerformance();
        return returnVal;
    }
}
