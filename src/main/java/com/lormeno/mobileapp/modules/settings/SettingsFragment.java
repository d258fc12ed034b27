/*
 * Base settings screen that builds its preference list from XML resources chosen by feature flags
 * on the application object, and reacts to clicks on those entries. The host activity is stored in
 * onAttach and must be a SmartModuleActivity. onCreate then reads the application object and
 * immediately calls the overridable setupPreferencesFromResources, so subclasses build their own
 * preferences at that point. Clicking the registration entry starts a ModuleLoader with this
 * fragment as listener, and the loader callbacks below launch the loaded module or report errors.
 * The container from onCreateView is kept so its background can change as the fragment shows and
 * hides.
 */
package com.lormeno.mobileapp.modules.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.calculators.SmartCalculatorViewSaveDialog;
import com.lormeno.mobileapp.components.instructionalModule.InstructionalModule;
import com.lormeno.mobileapp.modules.settings.preference.PreferenceFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SettingsFragment extends PreferenceFragment implements OnModuleLoaderStateChange
{
    /**
     * Set in onAttach; the cast fails if the host is any other activity type.
     */
    protected SmartModuleActivity mActivity;
    protected ViewGroup mBackground;
    protected SmartApplication mSmartApplication;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (SmartModuleActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSmartApplication = mActivity.getSmartApplication();
        // Runs last so overrides can use mActivity and mSmartApplication.
        setupPreferencesFromResources();
    }

    /**
     * Each enabled group is appended in this order, RSS, registration, calculator, instructions,
     * which is the order they appear on screen. The key lookups expect the matching XML to define
     * that key.
     */
    protected void setupPreferencesFromResources()
    {
        if(mSmartApplication.isEnableRSSModulePref())
        {
            addPreferencesFromResource(R.xml.rss_settings);
        }
        if(mSmartApplication.isEnableRegistrationModulePref())
        {
            addPreferencesFromResource(R.xml.registration_settings);
            Preference myPref = findPreference("Registration Pref Key");
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    DebugLog.d("Registration Preferences Clicked");

                    ConfigJsonModulesTable configJsonModulesTable = ConfigJsonModulesTable.getInstance(mActivity);
                    ModuleLoader moduleLoader = new ModuleLoader(mActivity);
                    // Completion and errors come back to this fragment's loader callbacks.
                    moduleLoader.setStateChangeListener(SettingsFragment.this);

                    ListDataTable registrationTable = new ListDataTable(mActivity, configJsonModulesTable.getModuleMboId("Registration"));
                    // The loader starts only when the registration list table has rows; otherwise
                    // the click does nothing beyond logging.
                    if(!registrationTable.isEmpty())
                    {
                        String moduleId = configJsonModulesTable.getRegistrationModuleId();
                        moduleLoader.start(moduleId, false);
                    }
                    return true;
                }
            });
        }
        if(mSmartApplication.isEnableCalculatorModulePref())
        {
            addPreferencesFromResource(R.xml.calc_preferences);

            Preference myPref = findPreference("saveContent");
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    SmartCalculatorViewSaveDialog dialogObj = new SmartCalculatorViewSaveDialog();
                    dialogObj.showMyCalcSaveDialog(getActivity());
                    return true;
                }
            });

        }
        if(mSmartApplication.isEnableInstructionModulePref())
        {
            addPreferencesFromResource(R.xml.instruction_preferences);
            Preference myPref = findPreference(getResources().getString(R.string.instruction_module_preference_key));
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    InstructionalModule moduleFrag = InstructionalModule.newInstance(getActivity());
                    if(moduleFrag != null){
                        // Adds rather than replaces into this fragment's own container and records
                        // a back stack entry, so Back removes the instruction view and returns to
                        // settings. If newInstance gives null, nothing is shown.
                        fragmentTransaction.add(getId(), moduleFrag);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        fragmentTransaction.commit();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onPause and onResume can recolor it.
        mBackground = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clear the background while this fragment is not on screen.
        mBackground.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Make the background white when we're on screen so everything else doesn't shine through.
        mBackground.setBackgroundColor(android.graphics.Color.WHITE);
    }

    /**
     * These loader stages need no action here, so the callbacks are empty.
     */
    @Override
    public void onModuleLoaderStart()
    {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData)
    {
    }

    @Override
    public void onModuleContentTableReady()
    {
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer)
    {
        // Turns on analytics logging, then tags the arguments so the container opens the
        // registration detail view; setArguments replaces any arguments it already had.
        ActivityBase.setLogAnalyticsEvent(true);
        Bundle args = new Bundle();
        args.putString("key_shown_fragment_type", "reg_show_detail_view");
        moduleContainer.setArguments(args);
        mActivity.launchModuleContainer(moduleContainer, true);
    }

    @Override
    public void onModulePermissionsGranted()
    {
    }

    @Override
    public void onModuleLoaderError(int errorCode)
    {
        // Every code is logged; only a missing permission also shows a toast, and other codes get
        // no further handling.
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));

        switch (errorCode)
        {
            // permission not granted
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
                PermissionUtils.toastPermissionNotGranted(mActivity);
                break;

            default:
                break;
        }
    }
}
