package com.lormeno.mobileapp.services.sync_svr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends the flex module items created or changed on the device (MAF_IsCreatedOnDevice /
 * MAF_IsUpdatedOnDevice) to each sendToServer module's upload URL, one POST per item (JSON, or
 * multipart with the files of its image columns), and clears the flags of the items the server
 * took (items deleted on the device are then removed).
 * A 401 answer is passed to the module as a content change with "sync_service", so it asks for
 * a sign-in that restarts this sync.
 */
public class DCMSyncRemoteSvrService extends SmartIntentServiceBase {

    /**
     * Extra on the 401 broadcast that marks it as coming from this sync.
     */
    private static final String KEY_SYNC_SERVICE = "sync_service";

    /**
     * Set by stopSyncServerService: a running sync ends after the item being sent.
     */
    private static volatile boolean sStopped;

    /**
     * @param name the service request name of this sync
     */
    public static void startSyncServerService(Context context, String name) {
        // Cleared before starting, so a stop left over from an earlier run does not end this run
        // at once.
        sStopped = false;
        Intent intent = new Intent(context, DCMSyncRemoteSvrService.class);
        intent.putExtra(SERVICE_REQUEST, name);
        context.startService(intent);
    }

    public static void stopSyncServerService() {
        sStopped = true;
    }

    @Override
    protected void doIntentServiceJob(Intent intent) {
        DebugLog.d(mServiceRequest);
        AndroidAppConfigJsonData appConfig = AppConfigDataPrefs.getInstance(this).getAppConfigDataFromPrefs();
        if (appConfig != null && appConfig.modulesConfigData != null) {
            for (ConfigJsonModuleData module : appConfig.modulesConfigData) {
                // The flag is read between modules and between items. A stop therefore takes
                // effect only after the current POST returns.
                if (sStopped) {
                    break;
                }
                // Only flex modules are synced.
                if (ModuleConstants.MCDModuleTypes.FLEX_MODULE.equals(module.dataType)) {
                    syncModule(module.mboId);
                }
            }
        }
    }

    private void syncModule(String mboId) {
        JSONObject configJO = ModuleConfigJsonPrefs.getInstance(this).getModuleConfigJsonObject(mboId);
        if (configJO == null) {
            return;
        }
        ConfigJsonDCMData configData = new ConfigJsonDCMData(configJO, false);
        String uploadUrl = configData.generalData.mUploadURL;
        // A module is skipped unless sendToServer is 1, upload is not disabled, and the URL is
        // http or https.
        if (configData.dcmOptions == null || configData.dcmOptions.mSendToServer != 1
                || configData.generalData.mUploadDisabled == 1 || !HttpUtils.isValidUrl(uploadUrl)) {
            return;
        }
        FlexModuleDataTable table = new FlexModuleDataTable(mApplication, mboId);
        if (!table.exists()) {
            return;
        }
        // Rows whose created or updated flag is "1". markSynced sets both flags to 0, which takes
        // the row out of this selection.
        ArrayList<ContentValues> rows = table.getContentValues(null,
                FlexModuleDataTable.COL_IS_CREATED + "=? OR " + FlexModuleDataTable.COL_IS_UPDATED + "=?",
                new String[] {"1", "1"}, null);
        if (rows == null) {
            return;
        }
        DebugLog.d("mboId=" + mboId, "items=" + rows.size());
        // The token is added once per module, so every item in this pass uses the same URL.
        uploadUrl = AuthenticationManager.addTokenToContentUrl(this, uploadUrl);
        ArrayList<String> imageCols = new ArrayList<>();
        for (ConfigJsonFieldData field : configData.fields.mFieldDataArr) {
            if (field.isImageField()) {
                imageCols.add(field.mColName);
            }
        }

        // Items go up one at a time. The first failure ends this module, and its remaining items
        // stay flagged.
        for (ContentValues row : rows) {
            if (sStopped) {
                return;
            }
            int responseCode = postRow(uploadUrl, row, imageCols);
            // A 401 ends only this module. The outer loop still goes on to the next module.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Intent broadcast = new Intent(FlexModule.EVENT_DCM_CONTENT_CHANGE + mboId);
                broadcast.putExtra(DCMContentDownloadService.KEY_HTTP_RESPONSE, responseCode);
                broadcast.putExtra(KEY_SYNC_SERVICE, true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                return;
            }
            // Only a 2xx answer clears the flags. The -1 that postRow returns when nothing was
            // sent also ends the module here.
            if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                // no network or a server error: the items stay flagged for the next sync
                return;
            }
            markSynced(table, row);
        }
    }

    /**
     * @param imageCols the columns whose files go up as the files (multipart), see UploadService
     * @return the HTTP code, or -1 when nothing could be sent
     */
    private int postRow(String url, ContentValues row, ArrayList<String> imageCols) {
        // This is a copy, so removing the id does not change the row that markSynced reads
        // afterwards.
        ContentValues item = new ContentValues(row);
        item.remove(SmartDbTableBase.BASE_COLUMNS_ID);
        int responseCode = -1;
        try {
            HttpURLConnection conn = UploadService.post(this, url, item, imageCols);
            if (conn != null) {
                responseCode = conn.getResponseCode();
                // For a code of 400 or more the body is in the error stream, because
                // getInputStream throws in that case.
                InputStream is = HttpUtils.isBadRequest(responseCode) ? conn.getErrorStream() : conn.getInputStream();
                if (is != null) {
                    DebugLog.d("response=" + FileIOUtils.readInputStream(is));
                }
                conn.disconnect();
            }
        } catch (IOException e) {
            // Keeps the code if it was read before the failure, and -1 otherwise.
            DebugLog.e(e);
        }
        return responseCode;
    }

    private void markSynced(FlexModuleDataTable table, ContentValues row) {
        String guid = row.getAsString(FlexModuleDataTable.COL_GUID);
        Integer active = row.getAsInteger(FlexModuleDataTable.COL_IS_ACTIVE);
        // A row with active 0 is deleted once the server has taken it. A missing active value
        // counts as active.
        if (active != null && active == 0) {
            table.deleteSelection(FlexModuleDataTable.COL_GUID, new String[] {guid});
        } else {
            ContentValues flags = new ContentValues();
            flags.put(FlexModuleDataTable.COL_IS_CREATED, 0);
            flags.put(FlexModuleDataTable.COL_IS_UPDATED, 0);
            // The row is matched by guid, not by the local id.
            table.updateRow(flags, FlexModuleDataTable.COL_GUID, guid);
        }
    }
}
