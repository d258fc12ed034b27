/*
 * Copies the location-targeting switch, its API key and three server URLs from one object into
 * public fields.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "cellforce" feature block: whether location targeting is on, its API key and the server
 * urls for device registration, location posts and target lists.
 */
public class ConfigJsonCellforceData extends ConfigDataBaseCls {
	public boolean mEnabled = false;
	public String mCellforceApiKey;
	public String mDeviceRegistrationURL;
	public String mCustomLocationURL;
	public String mCustomTargetListURL;

	public static final class ConfigJsonCellforceNames {
		public static final String enabled = "enabled";
		public static final String apiKey = "apiKey";
		public static final String deviceRegistrationURL = "deviceRegistrationURL";
		public static final String customLocationURL = "customLocationURL";
		public static final String customTargetListURL = "customTargetListURL";
	}

	/**
	 * This is built only when "cellforce" is an object, because selfJO is read without a null
	 * check. A missing flag gives false and each missing string gives "", so no URL field is ever
	 * null.
	 */
	public ConfigJsonCellforceData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		this.mEnabled = selfJO.optBoolean(ConfigJsonCellforceNames.enabled);
		this.mCellforceApiKey = selfJO.optString(ConfigJsonCellforceNames.apiKey);
		this.mDeviceRegistrationURL = selfJO.optString(ConfigJsonCellforceNames.deviceRegistrationURL);
		this.mCustomLocationURL = selfJO.optString(ConfigJsonCellforceNames.customLocationURL);
		this.mCustomTargetListURL = selfJO.optString(ConfigJsonCellforceNames.customTargetListURL);
	}
}
