package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "gimbal" feature block: whether beacon and place events are on, the beacon SDK key and the
 * page of a custom opt-in.
 */
public class ConfigJsonGimbalData extends ConfigDataBaseCls {
	public boolean mEnabled = false;
	public String mGimbalApiKey;
	public String mOptInUrl;

	public static final class ConfigJsonGimbalNames {
		public static final String enabled = "enabled";
		public static final String apiKey = "apiKey";
		public static final String optInUrl = "optInUrl";
	}

	/**
	 * This is built only from a "gimbal" object. An absent optInUrl gives "" rather than null, and
	 * an absent "enabled" gives false.
	 */
	public ConfigJsonGimbalData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		this.mEnabled = selfJO.optBoolean(ConfigJsonGimbalNames.enabled);
		this.mGimbalApiKey = selfJO.optString(ConfigJsonGimbalNames.apiKey);
		this.mOptInUrl = selfJO.optString(ConfigJsonGimbalNames.optInUrl);
	}
}
