/*
 * Opens a map app with a geo URI. The no-argument path centers on 0,0 and searches the address
 * held in data1 of the module's config. The Bundle path uses the latitude and longitude from the
 * arguments as both the center and the query.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Opens a map app: on the latitude and longitude passed in the arguments (an item's directions),
 * or else on the address of the module's config ("data1").
 */
public class ActionMapModule extends SmartModuleActivityLauncherBase {

	@Override
	protected void doActivity() {
		JSONObject configJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mModuleConfigData.mboId);
		String address = (configJO != null) ? configJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.data1) : "";
		showMap("0,0", address);
	}

	@Override
	protected void doActivity(Bundle argsBundle) {
		// Example: latitude "48.1" and longitude "11.5" give the position "48.1,11.5".
		String position = argsBundle.getString(ModuleUtilities.KEY_LATITUDE) + "," + argsBundle.getString(ModuleUtilities.KEY_LONGITUDE);
		showMap(position, position);
	}

	private void showMap(String position, String query) {
		// Uri.encode escapes the query, so the example above becomes
		// "geo:48.1,11.5?q=48.1%2C11.5", and spaces in an address become %20.
		Uri uri = Uri.parse("geo:" + position + "?q=" + Uri.encode(query));
		DebugLog.d(uri);
		startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), DEFAULT_RESULT_CODE);
	}

	@Override
	protected void activityReturnedData(Intent data) {
		DebugLog.d(data);
	}
}
