/*
 * Launch activity that hands the app name, raw config resource, icon and launch intent data to
 * SmartModuleActivity's setup.
 */
package com.lormeno.mobileapp;

import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartApplicationImpl extends SmartModuleActivity {
    
    public void onCreate(Bundle savedInstanceState) {
        // The data Uri is taken only when an intent exists; otherwise null is passed.
        super.onCreate(savedInstanceState, this.getString(R.string.app_name), R.raw.android_app_config, AppUtility.getAppIconResId(this), this.getIntent() == null ? null: this.getIntent().getData());       
    }

	@Override
	public void onDestroy() {
		DebugLog.d();
		super.onDestroy();
	}
    
}
