package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * The "transition" block of a view or carousel; nothing reads its keys, so only the source object
 * is kept (when saveJO is set).
 */
public class ConfigJsonTransitionData extends ConfigDataBaseCls {

	/**
	 * There are no fields of its own, so readers must use the saved source object, which exists
	 * only when saveJO is true.
	 */
	public ConfigJsonTransitionData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
	}
}
