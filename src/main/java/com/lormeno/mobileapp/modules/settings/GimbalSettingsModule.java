/*
 * Settings module variant that puts the Gimbal settings fragment, created with the selected module
 * id, into view_content instead of the general settings fragment.
 */
package com.lormeno.mobileapp.modules.settings;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lormeno.mobileapp.R;

public class GimbalSettingsModule extends SettingsModule
{
    @Override
    protected View createContainerView(View container)
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (fragmentTransaction != null)
        {
            // Replaces whatever occupies view_content; the passed container is returned unchanged.
            fragmentTransaction.replace(R.id.view_content, GimbalSettingsFragment.newInstance(mSelectedMboId));
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }

        return container;
    }
}
