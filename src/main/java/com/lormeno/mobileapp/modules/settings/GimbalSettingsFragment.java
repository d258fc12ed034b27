/*
 * Shows the Gimbal settings on the shared settings screen. It loads either a debug or a normal
 * preference XML and binds an enable checkbox that turns the Gimbal services on or off through the
 * activity's GimbalManager. It also wires debug entries that show status, open an event list or
 * open a place list. The manager is taken from the host activity in onAttach, after the base class
 * has stored that activity, and the preferences are built inside the base onCreate. The checkbox
 * sits in a static field so other code can change its checked state through
 * setGimbalServicesChkbox.
 */
package com.lormeno.mobileapp.modules.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.gimbal.android.EstablishedLocation;
import com.gimbal.android.EstablishedLocationsManager;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalEventListActivity;
import com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPvtPlaceListActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.GcmReceivedAlert;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import java.util.List;

public class GimbalSettingsFragment extends SettingsFragment
{
    /**
     * Module id read from the arguments under key_mboId; it is set only after super.onCreate has
     * already built the preferences, so setupPreferencesFromResources cannot use it.
     */
    private String mMboId;
    /**
     * Shared by every instance and by callers of setGimbalServicesChkbox; it is reassigned each
     * time preferences are set up and stays null if the loaded layout has no enable checkbox.
     */
    private static CheckBoxPreference sGimbalServicesChkbox;
    private ConfigJsonModuleData mModuleData;
    private GimbalManager mGimbalMgr;

    /**
     * Does nothing while no checkbox has been found, so it can be called before the screen is
     * built.
     */
    public static void setGimbalServicesChkbox(boolean active)
    {
        if (sGimbalServicesChkbox != null)
        {
            sGimbalServicesChkbox.setChecked(active);
        }
    }
    /**
     * Packs the id into arguments so it survives fragment re-creation; onCreate reads it back
     * under the same key.
     */
    public static GimbalSettingsFragment newInstance(String configMboId)
    {
        Bundle args = new Bundle();
        args.putString("key_mboId", configMboId);
        GimbalSettingsFragment frag = new GimbalSettingsFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Relies on super.onAttach having cast and stored the activity in mActivity first.
        mGimbalMgr = mActivity.getGimbalMgr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is made without newInstance; then mMboId and
        // mModuleData stay null.
        Bundle args = getArguments();
        if (args != null)
        {
            mMboId = args.getString("key_mboId");
            AppConfigDataPrefs configDataPrefs = AppConfigDataPrefs.getInstance(mActivity);
            mModuleData = configDataPrefs.getModuleConfigDataFromPrefs(mMboId);
        }
    }

    @Override
    protected void setupPreferencesFromResources()
    {
        // Exactly one layout is loaded; each key looked up below is null-checked because a layout
        // may lack that entry.
        if(GimbalManager.isDebuggingGimbal()) {
            addPreferencesFromResource(R.xml.gimbal_debug_preferences);
        }
        else {
            addPreferencesFromResource(R.xml.gimbal_preferences);
        }

        sGimbalServicesChkbox = (CheckBoxPreference) findPreference(getString(R.string.gimbal_enable_preference_key));
        if(sGimbalServicesChkbox != null) {

            // The initial checked state comes from the manager, not from the stored preference
            // value.
            boolean state = mGimbalMgr.shouldGimbalActive();
            setGimbalServicesChkbox(state);

            sGimbalServicesChkbox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Not enabled in the app forces the box unchecked with a toast. Currently
                    // active switches off. Inactive with custom opt-in shows the activity's
                    // message without touching the checkbox. Otherwise it checks the box and
                    // enables. Returning true marks the click handled.
                    if(GimbalManager.isGimbalEnabledInApp()) {
                        if (mGimbalMgr.shouldGimbalActive()) {
                            sGimbalServicesChkbox.setChecked(false);
                            mGimbalMgr.disableGimbal(true);
                        } else {
                            if (GimbalManager.isUsingCustomOptIn()) {
                                mActivity.showCustomOptInMessage();
                            } else {
                                sGimbalServicesChkbox.setChecked(true);
                                mGimbalMgr.enableGimbal();
                            }
                        }
                    }
                    else {
                        sGimbalServicesChkbox.setChecked(false);
                        Toast.makeText(mActivity, R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }

        Preference pref = findPreference(getString(R.string.gimbal_version_key));
        if(pref != null) {
            // A fixed string is shown as the summary and the entry is disabled so it reads as
            // information only.
            String ver = "2.38.5";
            pref.setDefaultValue(ver);
            pref.setSummary(ver);
            pref.setEnabled(false);
        }

        pref = findPreference(getString(R.string.gimbal_debug_status_key));
        if(pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Shows the manager's status text in an alert titled Status.
                    String status = mGimbalMgr.getStatus();
                    GcmReceivedAlert alert = new GcmReceivedAlert(mActivity, "Status", status, null);
                    alert.showAlert();
                    return true;
                }
            });
        }

        pref = findPreference(getString(R.string.gimbal_debug_eventlog_key));
        if(pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(mSmartApplication, GimbalEventListActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        pref = findPreference(getString(R.string.gimbal_debug_placelist_key));
        if(pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the place list only when at least one established location exists; a
                    // null or empty list shows Not found, and a null manager does nothing.
                    EstablishedLocationsManager mgr = EstablishedLocationsManager.getInstance();
                    if(mgr != null) {
                        List<EstablishedLocation> list = mgr.getEstablishedLocations();
                        if(list != null  &&  list.size() > 0) {
                            Intent intent = new Intent(mSmartApplication, GimbalPvtPlaceListActivity.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(mActivity, R.string.Not_found, Toast.LENGTH_SHORT).show();
                        }

                    }
                    return true;
                }
            });
        }

        // Warns each time the screen is built while the feature is off in the app.
        if(!GimbalManager.isGimbalEnabledInApp()) {
            Toast.makeText(getActivity(), R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT).show();
        }
    }
}
