package com.lormeno.mobileapp.modules.activitylauncher;

import android.app.Activity;
import android.os.Bundle;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Activity started by a launcher module that names none of its own: it returns at once, with no
 * result data.
 */
public class DefaultLaunchedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.method(7, savedInstanceState);
		super.onCreate(savedInstanceState);
		// The caller receives RESULT_CANCELED and no result Intent, the same as when the user
		// backs out.
		setResult(RESULT_CANCELED);
		finish();
	}
}
