package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A module's "fields" array. mFieldDataArr is never null: a null array gives no fields and
 * entries that are not objects are skipped.
 */
public class ConfigJsonFieldsData {
	public ConfigJsonFieldData[] mFieldDataArr;

	public ConfigJsonFieldsData(JSONArray fieldsJArr) {
		JSONObject[] joArr = fieldsJArr != null ? JSONUtility.optJOArrayFromJsonArray(fieldsJArr) : new JSONObject[0];
		this.mFieldDataArr = new ConfigJsonFieldData[joArr.length];
		for (int i = 0; i < joArr.length; i++) {
			// Fields are always built with saveJO false, whatever the module's own setting.
			this.mFieldDataArr[i] = new ConfigJsonFieldData(joArr[i], false);
		}
	}
}
