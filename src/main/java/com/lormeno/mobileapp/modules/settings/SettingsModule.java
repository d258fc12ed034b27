/*
 * Settings module that sets up the action bar from its config data and shows its content by
 * placing a settings fragment into view_content, rather than returning a view of its own.
 */
package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartModuleBase;

public class SettingsModule extends SmartModuleBase
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mSmartActionBar.setupActionBar
        (
            mGeneralConfigJsonData,
            mModuleConfigData,
            mModuleConfigJO,
            mEnableAppIcon
        );
        // createContainerView gets null and returns it unchanged, so no view is returned here;
        // subclasses override createContainerView to choose a different fragment.
        return(createContainerView(null));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mSmartActivity.invalidateOptionsMenu();                                                     // redraw the toolbar menu
    }

    @Override
    protected View createContainerView(View container)
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (fragmentTransaction != null)
        {
            // A new fragment replaces whatever is in view_content each time this view is created.
            fragmentTransaction.replace(R.id.view_content, new SettingsFragment());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }

        return container;
    }
}
