/*
 * Downloads, unpacks and shows a web applet that is shipped as a zip file per module id. onCreate
 * picks the installed version from prefs (or else the module config) and, when online and the
 * config's source zip version is higher, asks DownloadService for a new zip; otherwise it unzips
 * the cached copy, or the bundled asset when there is no config JSON. A local broadcast receiver,
 * registered in onResume and removed in onPause, handles the download result. Each successful
 * unzip calls createContainerView, which writes the mostCustomizations JSON and swaps in a
 * WebAppletFragment pointed at the unzip folder.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.dialogs.ListContentWaitDialog;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.services.DownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.ZipUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppletModule extends SmartModuleBase
{
    /**
     * For example, module id "42" gives "applet_42.zip", the same name used for the asset, the
     * cache file and the download target.
     */
    private static final String APPLET_FILE_NAME = "applet_%s.zip";
    private static final String KEY_MOST_CUST = "mostCustomizations";
    private static final String MOST_CUST_FILENAME = "mostCustomizations.json";
    /**
     * For example, getUnzipFileLocation("/files", "42") gives "/files/applets/42/"; the trailing
     * slash lets MOST_CUST_FILENAME be appended directly in saveUpdatedMostCustomization.
     */
    private static final String UNZIP_FILE_LOCATION = "%s/%s/%s/";

    private ListContentWaitDialog mDownloadContentWaitDlg;
    private String mFileLocation;
    /**
     * Set in onCreate from the config's source zip version, and only saved to prefs once a
     * download succeeds.
     */
    private double mLatestVersion;
    private WebAppletPrefs mWebAppletPrefs;

    /**
     * Receives only broadcasts whose action is "DOWNLOAD_FILE" plus this module's id, reading the
     * "service_result" and "service_data" extras.
     */
    private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String result = intent.getStringExtra("service_result");
            if ("SUCCESS".equals(result))
            {
                // The version and the local flag are committed before unzipping so that
                // unzipAppletFile sees web_applet_local as true and unpacks the downloaded file
                // rather than the asset.
                mWebAppletPrefs.commitWebAppletVersion(mLatestVersion);
                mWebAppletPrefs.commitWebAppletZipLocal(true);
                String fileLocation = intent.getStringExtra("service_data");
                unzipAppletFile(false, fileLocation);
                createContainerView(null);
            }
            else
            {
                // On a failed download the cache path is passed, but if nothing has been unzipped
                // locally yet, unzipAppletFile uses the bundled asset instead.
                unzipAppletFile(false, mSmartActivity.getCacheDir() + "/" +
                        WebAppletModule.getAppletFileName(mSelectedMboId));
            }
        }
    };

    public static WebAppletModule newInstance(String mboId)
    {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        WebAppletModule frag = new WebAppletModule();
        frag.setArguments(args);
        return frag;
    }

    public static String getAppletFileName(String mboId)
    {
        return String.format(APPLET_FILE_NAME, mboId);
    }

    public static String getUnzipFileLocation(String localFolder, String mboId)
    {
        return String.format(UNZIP_FILE_LOCATION, localFolder, "applets", mboId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String prefsName = WebAppletPrefs.formatWebAppletPrefsFile(mSelectedMboId);
        mWebAppletPrefs = new WebAppletPrefs(mSmartActivity, prefsName);
        mSmartActivity.setIsWebApplet(true);
        // A default of -1 marks that no version has been stored yet.
        double lastAppletVersion = mWebAppletPrefs.getDoubleValue("web_applet_version", -1);
        // no stored version yet, fall back to the version from the module config
        if (lastAppletVersion < 0)
        {
            // Stays -1 if reading the config version throws, so any newer zip version then
            // triggers a download.
            lastAppletVersion = -1;
            try
            {
                lastAppletVersion = mModuleConfigData.version;
            }
            catch (NumberFormatException e)
            {
            }
        }
        // Without a files directory there is nowhere to unzip to, so only a toast is shown and no
        // view is built.
        if (mSmartActivity.getFilesDir() == null)
        {
            if (mDownloadContentWaitDlg != null)
            {
                ListContentWaitDialog.dismissDownloadWaitDlg(false);
            }
            Toast.makeText(mSmartActivity, "applet zip file not found", Toast.LENGTH_SHORT).show();
        }
        else
        {
            String storageFolder = mSmartActivity.getFilesDir().getAbsolutePath();
            mFileLocation = getUnzipFileLocation(storageFolder, mSelectedMboId);
            if (mConfigJsonData != null)
            {
                mLatestVersion = mConfigJsonData.generalData.mSourceZipVersion;
                // Check metatdata to see if we have latest version of component.
                // If so, unzip the file, else call download service to download file.
                String zipAppletFilename = getAppletFileName(mSelectedMboId);
                String zipAppletDir = mSmartActivity.getCacheDir() + "/" + zipAppletFilename;
                if (AppUtility.isNetworkConnected(mSmartActivity))
                {
                    // With a stored version of 1.0 and a zip version of 1.2 the file is
                    // downloaded; with 1.2 and 1.2 the cached zip is unzipped.
                    if (mLatestVersion > lastAppletVersion)
                    {
                        DownloadService.downloadFile(mSmartActivity, mSelectedMboId,
                                mConfigJsonData.generalData.mSourceZipURL, zipAppletFilename);
                    }
                    else
                    {
                        unzipAppletFile(false, zipAppletDir);
                    }
                }
                else
                {
                    // When offline the cached zip is used whatever the versions are.
                    unzipAppletFile(false, zipAppletDir);
                }
            }
            else
            {
                // Without config JSON there is no source URL or version, so the applet comes from
                // the bundled asset.
                unzipAppletFile(true, null);
            }
        }
    }

    @Override
    protected View createContainerView(View container)
    {
        if (mConfigJsonData != null)
        {
            saveUpdatedMostCustomization();
        }
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                WebAppletFragment.newInstance(mSelectedMboId, mFileLocation), 4099, false);
        if (mDownloadContentWaitDlg != null)
        {
            ListContentWaitDialog.dismissDownloadWaitDlg(false);
        }
        return container;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // register receiver here, unregister in onPause
        IntentFilter filter = new IntentFilter("DOWNLOAD_FILE" + mSelectedMboId);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileDownloadReceiver, filter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mFileDownloadReceiver != null)
        {
            // Pairs with the registration in onResume, so results arriving while paused are not
            // handled here.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileDownloadReceiver);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mSmartActivity.setIsWebApplet(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        setBlockBack(false);
        return super.onOptionsItemSelected(item);
    }

    private void unzipAppletFile(boolean fromAssets, String fileLocation)
    {
        ZipUtils zipUtils = new ZipUtils(mFileLocation);
        // This flag only becomes true in the receiver after a successful download.
        boolean locallyUnzipped = mWebAppletPrefs
                .getBooleanValue("web_applet_local", false);
        try
        {
            // if applet has not been unzipped, unzip from assets first.
            if (fromAssets || !locallyUnzipped)
            {
                // Each of the two unzip calls gets a freshly opened asset stream, because reading
                // a stream consumes it.
                zipUtils.unzipDirectorys(mSmartActivity.getAssets().open(
                        getAppletFileName(mSelectedMboId)));
                zipUtils.unzipFiles(mSmartActivity.getAssets().open(getAppletFileName(mSelectedMboId)));
            }
            else
            {
                zipUtils.unzip(fileLocation);
            }
            // Reached only if unzipping did not throw.
            createContainerView(null);
        }
        catch (IOException e)
        {
            // A missing asset or cache file ends here; the error is only printed and no fragment
            // is shown.
            e.printStackTrace();
        }
    }

    /**
     * This will write from the config file to mostCustomizations file.
     */
    private void saveUpdatedMostCustomization()
    {
        try
        {
            // The file is written only when the key exists and its object is non-empty; JSON
            // errors are just logged.
            if (mModuleConfigJO.has(KEY_MOST_CUST))
            {
                JSONObject webAppletConfigJO = mModuleConfigJO.getJSONObject(KEY_MOST_CUST);
                if (webAppletConfigJO != null && webAppletConfigJO.length() > 0)
                {
                    JSONUtility.writeJsonToFile(mFileLocation + MOST_CUST_FILENAME, webAppletConfigJO);
                }
            }
        }
        catch (JSONException e)
        {
            DebugLog.e(e);
        }
    }
}
