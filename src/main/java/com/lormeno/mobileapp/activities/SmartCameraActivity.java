/*
 * Hosts the camera fragment in an activity locked to portrait, with an up arrow in the action bar
 * when one exists.
 */
package com.lormeno.mobileapp.activities;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartCameraFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Camera/photo activity
 */
public class SmartCameraActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smart_camera_activity);
        // Lock portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so the up arrow is only
        // enabled when one is present.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.smart_camera_layout, SmartCameraFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.d();
        super.onDestroy();
    }
}
