/*
 * Starts a mail app on a new message to the address in the current module's config JSON, looked up
 * by mboId. ACTION_SENDTO with a mailto URI lets only mail apps take it. A missing config gives an
 * empty address.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Opens a mail app on a new message to the address of the module's config ("data1").
 */
public class ActionEmailModule extends SmartModuleActivityLauncherBase {

	@Override
	protected void doActivity() {
		JSONObject configJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleConfigData.mboId);
		String address = (configJO != null) ? configJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.data1) : "";
		DebugLog.d("address=" + address);
		// DEFAULT_RESULT_CODE is the request code, so the result comes back through
		// activityReturnedData, which only logs it.
		startActivityForResult(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)), DEFAULT_RESULT_CODE);
	}

	@Override
	protected void activityReturnedData(Intent data) {
		DebugLog.d(data);
	}
}
