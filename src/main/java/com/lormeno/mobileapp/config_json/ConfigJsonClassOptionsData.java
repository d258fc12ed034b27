package com.lormeno.mobileapp.config_json;

import org.json.JSONArray;

/**
 * The "classOptions" of a field: the names of the choices it offers, in order.
 */
public class ConfigJsonClassOptionsData {
	private final String[] mClassOptions;

	/**
	 * classOptionsJArr must not be null. Entries that are not strings keep their text form: 3
	 * gives "3".
	 */
	public ConfigJsonClassOptionsData(JSONArray classOptionsJArr) {
		mClassOptions = new String[classOptionsJArr.length()];
		for (int i = 0; i < mClassOptions.length; i++) {
			mClassOptions[i] = classOptionsJArr.optString(i);
		}
	}

	public int getClassOptionCount() {
		return mClassOptions.length;
	}

	/**
	 * index must be in 0 to getClassOptionCount() - 1, or ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	public String getClassOption(int index) {
		return mClassOptions[index];
	}
}
