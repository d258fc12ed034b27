package com.lormeno.mobileapp.config_json;

/**
 * One stored class option (a row of the class options table): the name shown for it.
 */
public class ConfigJsonClassOptionData {
	public String mName;

	/**
	 * The name is stored as given, null included.
	 */
	public ConfigJsonClassOptionData(String name) {
		this.mName = name;
	}
}
