package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

/**
 * One element of a view's "children": its base and theme, the module it targets (null without an
 * "appBlockTarget") and its own children (null without any).
 */
public class ConfigJsonChildData extends ConfigBaseAndTheme {
	public ConfigJsonAppBlockTargetData mAppBlockTarget;
	public ConfigJsonChildData[] mChildDataArr;

	/**
	 * selfJO must not be null here, unlike in ConfigBaseAndTheme, because its keys are read
	 * directly.
	 */
	public ConfigJsonChildData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		JSONObject targetJO = selfJO.optJSONObject(ConfigJsonGeneralData.ConfigJsonGeneralNames.appBlockTarget);
		if (targetJO != null) {
			this.mAppBlockTarget = new ConfigJsonAppBlockTargetData(targetJO, saveJO);
		}
		this.mChildDataArr = ParseConfigDataUtils.parseListViewChildren(selfJO);
	}
}
