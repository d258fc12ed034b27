/*
 * Starts the dialer with the phone number from the current module's config JSON, looked up by the
 * module's mboId. If that JSON is missing, the number is empty and the dialer opens blank. The
 * returned intent is only logged.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Opens the dialer on the phone number of the module's config ("data1").
 */
public class ActionCallModule extends SmartModuleActivityLauncherBase {

	@Override
	protected void doActivity() {
		JSONObject configJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleConfigData.mboId);
		String number = (configJO != null) ? configJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.data1) : "";
		DebugLog.d("number=" + number);
		// Uri.fromParts encodes the number, so characters such as '#' survive as part of the
		// number.
		startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)), DEFAULT_RESULT_CODE);
	}

	@Override
	protected void activityReturnedData(Intent data) {
		DebugLog.d(data);
	}
}
