/*
 * Gives module fragments the module they work on and that module's parsed config. onAttach runs
 * before onCreate, so onAttach first fixes mModuleConfigData, falling back to the module saved in
 * the prefs. onCreate then settles the selected mboId, item guid and classification from the
 * arguments. From the mboId it loads the module's config JSON and builds the DCM data and the
 * button handler. Subclasses read these protected fields after super.onCreate, and each one stays
 * null when its source is missing.
 */
package com.lormeno.mobileapp.modules;

import android.app.Activity;
import android.os.Bundle;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartActionBar;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.fragments.SmartFragmentConstants;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Base for module fragments that work on the current module: it reads the selected mboId, item
 * guid and classification from the arguments and loads the module's config data from the prefs.
 */
public abstract class SmartFragmentBase extends FragmentBase
{
    protected SmartActionBar         mSmartActionBar;
    protected ConfigJsonModuleData   mModuleConfigData;
    protected JSONObject             mModuleConfigJO;
    protected ConfigJsonDCMData      mConfigJsonData;
    protected ConfigJsonGeneralData  mGeneralConfigJsonData;

    protected String                 mSelectedMboId;
    protected String                 mSelectedItemGuid;
    protected String                 mClassificationId;
    protected String                 mContentUrl;

    protected SmartApplication       mSmartApplication;
    protected FlexButtonHandler      mButtonClickHandler;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast throws a ClassCastException unless the app's Application class is a
        // SmartApplication.
        mSmartApplication = (SmartApplication) activity.getApplication();
        if (mSmartActivity != null)
        {
            mSmartActionBar = new SmartActionBar(mSmartActivity);
        }
        // Unless a factory method set it, the module is the one the ModuleLoader saved last.
        if (mModuleConfigData == null)
        {
            mModuleConfigData = AppConfigDataPrefs.getInstance(activity).getModuleDataFromSharedPrefs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            // Values set by a factory method stay when the arguments lack them.
            mSelectedMboId     = args.getString(SmartFragmentConstants.KEY_MBOID, mSelectedMboId);
            mSelectedItemGuid  = args.getString(SmartFragmentConstants.KEY_GUID, mSelectedItemGuid);
            mClassificationId  = args.getString(SmartFragmentConstants.KEY_CLASSIFICATION_ID, mClassificationId);
        }
        // Example: with no KEY_MBOID in the arguments and none set by a factory, the mboId is
        // taken from the module config data that onAttach loaded.
        if (mSelectedMboId == null && mModuleConfigData != null)
        {
            mSelectedMboId = mModuleConfigData.mboId;
        }

        if (mSelectedMboId != null)
        {
            // mModuleConfigJsonPrefs is inherited; when it has no JSON for this mboId, the config
            // fields below are not built.
            mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mSelectedMboId);
        }
        // Without config JSON, mConfigJsonData, mGeneralConfigJsonData and mButtonClickHandler all
        // stay null, so subclasses must check them before use.
        if (mModuleConfigJO != null)
        {
            mConfigJsonData        = new ConfigJsonDCMData(mModuleConfigJO, false);
            mGeneralConfigJsonData = mConfigJsonData.generalData;
            if (mSmartActivity != null)
            {
                // The handler is built with the classification as it stands after the arguments
                // are read, so a later change to mClassificationId does not reach it.
                mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
            }
        }

        DebugLog.d("mSelectedMboId=" + mSelectedMboId, "mSelectedItemGuid=" + mSelectedItemGuid);
    }

    protected void setSelectedItemGuid(String guid)
    {
        mSelectedItemGuid = guid;
    }

    /**
     * The reset goes through setSelectedItemGuid, so a subclass that overrides the setter also
     * sees the reset.
     */
    protected void resetSelectedItemGuid()
    {
        setSelectedItemGuid(null);
    }
}
