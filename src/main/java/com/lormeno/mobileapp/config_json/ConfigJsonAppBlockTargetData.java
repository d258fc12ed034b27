package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "appBlockTarget" of a child view: the module it opens (id, mboid, configurl) and the data
 * it shows (data1, e.g. the html of an html view).
 */
public class ConfigJsonAppBlockTargetData extends ConfigDataBaseCls {
	public String id;
	public String mboid;
	public String configurl;
	public String data1;

	public static final class ConfigJsonAppBlockTargetNames {
		public static final String id = "id";
		public static final String mboid = "mboid";
		public static final String configurl = "configurl";
		public static final String data1 = "data1";
	}

	/**
	 * selfJO must not be null. Missing keys give empty strings, never null, and a number value
	 * comes back as its text.
	 */
	public ConfigJsonAppBlockTargetData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		this.id = selfJO.optString(ConfigJsonAppBlockTargetNames.id);
		this.mboid = selfJO.optString(ConfigJsonAppBlockTargetNames.mboid);
		this.configurl = selfJO.optString(ConfigJsonAppBlockTargetNames.configurl);
		this.data1 = selfJO.optString(ConfigJsonAppBlockTargetNames.data1);
	}
}
