/*
 * Builds the option list of a dropdown from its "options" array.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The options of a dropdown view ("options": label and value of each).
 */
public class ConfigRESTDropdown extends ConfigDataBaseCls {
	public ConfigRESTDropdownOption[] options;

	public ConfigRESTDropdown(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		JSONArray optionsJA = selfJO.optJSONArray("options");
		// With no "options" array, options stays null. An empty array gives a zero-length one, and
		// entries keep the JSON order.
		if (optionsJA != null) {
			this.options = new ConfigRESTDropdownOption[optionsJA.length()];
			for (int i = 0; i < optionsJA.length(); i++) {
				this.options[i] = new ConfigRESTDropdownOption(optionsJA.optJSONObject(i), saveJO);
			}
		}
	}
}
