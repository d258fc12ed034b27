/*
 * Keeps one loader for the app and a map from mboId to the content task queued for it.
 * startModuleFrontLoader adds and executes a ContentTask for each qualifying module. A task
 * removes itself from the map when it ends or is cancelled, and cancelContentTaskForMboId removes
 * and cancels a task by id. Each task downloads the module config, creates the data and keywords
 * tables from its fields, fetches the content, and on HTTP 200 stores the rows and records the
 * module in the flex modules table. All map access is synchronized on the loader.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.modules.ModuleConstants.DCMTypes;
import com.lormeno.mobileapp.modules.ModuleConstants.MCDModuleTypes;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the config and content of the flex modules in the background at start-up, one module
 * after the other, so that they open with their content. A module that downloads its content
 * itself cancels its task here.
 */
public class ModuleFrontLoader
{
    private static ModuleFrontLoader sInstance;

    private final Context mContext;
    /**
     * An mboId is present while its task is queued or running, which is what stops a second task
     * for the same module.
     */
    private final Map<String, ContentTask> mContentTasks = new HashMap<String, ContentTask>();

    private ModuleFrontLoader(Context context)
    {
        mContext = context;
    }

    public static synchronized ModuleFrontLoader getInstance(Context context)
    {
        if (sInstance == null)
        {
            // Built on the application context so the singleton does not keep an activity alive.
            sInstance = new ModuleFrontLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Queues a content task for every flex module with a config url that has none queued yet.
     */
    public synchronized void startModuleFrontLoader(ConfigJsonModuleData[] modulesData)
    {
        for (ConfigJsonModuleData moduleData : modulesData)
        {
            if (MCDModuleTypes.FLEX_MODULE.equals(moduleData.dataType) && AppUtility.isValidString(moduleData.configUrl)
                    && !mContentTasks.containsKey(moduleData.mboId))
            {
                ContentTask task = new ContentTask(moduleData.mboId, moduleData.configUrl);
                mContentTasks.put(moduleData.mboId, task);
                task.execute();
            }
        }
    }

    public synchronized void cancelContentTaskForMboId(String mboId)
    {
        ContentTask task = mContentTasks.remove(mboId);
        if (task != null)
        {
            DebugLog.d("cancel front loading of " + mboId);
            // cancel(false) does not interrupt a running download; the isCancelled checks in
            // doInBackground then stop the task before it writes tables.
            task.cancel(false);
        }
    }

    private synchronized void removeTask(ContentTask task)
    {
        // Removes only if the map still holds this very task. After a cancel, the same mboId may
        // already map to a newer task, and that entry must stay.
        if (mContentTasks.get(task.mMboId) == task)
        {
            mContentTasks.remove(task.mMboId);
        }
    }

    /**
     * Downloads a module's config json into the prefs, then its content into the module's tables.
     */
    private class ContentTask extends AsyncTask<Void, Void, Void>
    {
        private final String mMboId;
        private final String mConfigUrl;

        ContentTask(String mboId, String configUrl)
        {
            mMboId = mboId;
            mConfigUrl = configUrl;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Removing "amp;" turns each "&amp;" in the url into "&". The request saves the config
            // json to the prefs, where it is read back on the next line.
            new DownloadConfigRequest(mContext, mConfigUrl.replace("amp;", ""), mMboId).makeRequest();
            JSONObject configJO = ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonObject(mMboId);
            JSONArray fieldsArr = (configJO != null) ? configJO.optJSONArray("fields") : null;
            // Stops when the task was cancelled during the download, or when the config is missing
            // or has no fields to build tables from.
            if (isCancelled() || fieldsArr == null || fieldsArr.length() == 0)
            {
                return null;
            }

            // The tables are created as the ModuleLoader creates them when the module opens.
            FlexModuleDataTable dataTable = new FlexModuleDataTable(mContext, mMboId);
            // A false result stops the task before the keywords table or any content is touched.
            if (!dataTable.createTableIfNotExists(fieldsArr))
            {
                return null;
            }
            new KeywordsTable(mContext, mMboId).createTableIfNotExists();

            ConfigJsonDCMData configData = new ConfigJsonDCMData(configJO, false);
            ContentManager contentMgr = new ContentManager(mContext, mMboId, configData);
            ArrayList<ContentValues> contents = contentMgr.getContent(null, false, true);
            // Checked again after the content request, which can take long; content is stored only
            // for a 200 response.
            if (!isCancelled() && contents != null && contentMgr.getHttpResponseCode() == HttpURLConnection.HTTP_OK)
            {
                boolean isLocationsList = (configData.dcmOptions != null)
                        && DCMTypes.DCM_TYPE_LOCATION_LIST.equals(configData.dcmOptions.mDCMType);
                // The flex module record is written only when storing the rows succeeded.
                if (dataTable.storeDCMContentsToDataTable(contents, isLocationsList))
                {
                    FlexModulesTable.getInstance(mContext).insertOrUpdateFlexModule(mMboId, contentMgr.getGeneralConfigData(),
                            contentMgr.getRootNodeId(), contentMgr.getDCMOptionsData());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            removeTask(this);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so both callbacks
            // must remove the task.
            removeTask(this);
        }
    }
}
