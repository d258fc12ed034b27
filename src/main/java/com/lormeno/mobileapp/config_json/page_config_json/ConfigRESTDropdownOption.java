package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * One dropdown option: the label shown and the value sent.
 */
public class ConfigRESTDropdownOption extends ConfigDataBaseCls {
	public String label;
	public String value;

	public ConfigRESTDropdownOption(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		// An absent label or value gives "". A number becomes text; for example, 3 gives "3".
		this.label = selfJO.optString("label");
		this.value = selfJO.optString("value");
	}
}
