/*
 * Serves as the module loader's state callback for pages. Call setContentValues before loading
 * finishes. onModuleLoaderComplete then stores those values in the arguments of the loaded
 * fragment and launches it through SmartModuleActivity. onModuleLoaderError shows a permission
 * toast or a general error. The other callbacks do nothing.
 */
package com.lormeno.mobileapp.pages;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Launches the page or module that a page opens, handing it the page content values set last.
 */
public class PageModuleStateChangeListener implements OnModuleLoaderStateChange {

    private Activity mActivity;
    /**
     * This may be null, in which case a null parcelable is stored.
     */
    private ContentValues mContentValues;

    public PageModuleStateChangeListener(Activity activity) {
        mActivity = activity;
    }

    public void setContentValues(ContentValues contentValues) {
        mContentValues = contentValues;
    }

    /**
     * The intermediate loader states need no action here.
     */
    @Override
    public void onModuleLoaderStart() {
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
    }

    @Override
    public void onModuleContentTableReady() {
    }

    /**
     * The values go in the launched fragment's arguments under "content_values".
     */
    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.method(7, moduleContainer, mContentValues);
        // Arguments are created when missing, so the put below always has a Bundle.
        Bundle args = moduleContainer.getArguments();
        if (args == null) {
            args = new Bundle();
            moduleContainer.setArguments(args);
        }
        args.putParcelable(PageConstants.KEY_CONTENT_VALUES, mContentValues);
        // When the activity is not a SmartModuleActivity, the arguments are set but nothing is
        // launched.
        if (mActivity instanceof SmartModuleActivity) {
            ((SmartModuleActivity) mActivity).launchModuleContainer(moduleContainer, true);
        }
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
        // A permissions failure gets its own toast; every other code shows the general loader
        // error.
        if (errorCode == ModuleLoader.MSG_PERMISSIONS_NOTGRANTED) {
            PermissionUtils.toastPermissionNotGranted(mActivity);
        } else {
            AppUtility.showError(mActivity, R.string.module_loader_error);
        }
    }
}
