package com.lormeno.mobileapp.config_data;

import org.json.JSONObject;

/**
 * Base of the configuration data classes: keeps the source object when asked to, so a view can
 * hand the raw JSON on to the adapters that read it themselves.
 */
public class ConfigDataBaseCls {
	private JSONObject mJsonObject;

	public ConfigDataBaseCls() {
	}

	/**
	 * Only the reference is kept, so later changes to selfJO show through getJsonObject.
	 */
	public ConfigDataBaseCls(JSONObject selfJO, boolean saveJO) {
		if (saveJO) {
			mJsonObject = selfJO;
		}
	}

	/**
	 * The source object, or null when it was not saved.
	 */
	public JSONObject getJsonObject() {
		return mJsonObject;
	}
}
