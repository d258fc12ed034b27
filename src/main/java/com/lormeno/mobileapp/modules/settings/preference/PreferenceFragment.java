package com.lormeno.mobileapp.modules.settings.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Support-library fragment that shows preference XML screens in a ListView, as the platform
 * PreferenceFragment does. Preferences are read and written in the default SharedPreferences.
 */
public abstract class PreferenceFragment extends Fragment
{
    /**
     * Passed to PreferenceManager as the first request code.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mList = new ListView(getActivity());
        // Preferences added before the view exists are bound here. Those added later are bound in
        // addPreferencesFromResource.
        if (mPreferenceScreen != null)
        {
            mPreferenceScreen.bind(mList);
        }
        return mList;
    }

    /**
     * Adds the preferences of the XML resource to the screen; call from onCreate on.
     */
    public void addPreferencesFromResource(int preferencesResId)
    {
        // The current screen is passed as the root, so each call merges the new resource into it.
        // Repeated calls add preferences and do not replace them.
        mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
        if (mList != null)
        {
            mPreferenceScreen.bind(mList);
        }
    }

    /**
     * @return the preference with the key, or null if the screen has none
     */
    public Preference findPreference(CharSequence key)
    {
        return (mPreferenceScreen != null) ? mPreferenceScreen.findPreference(key) : null;
    }
}
