package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {

	/**
	 * The object entries of the array, in order; entries that are not objects are skipped.
	 */
	public static JSONObject[] optJOArrayFromJsonArray(JSONArray jsonArray) {
		ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.optJSONObject(i);
			if (jo != null) {
				objects.add(jo);
			}
		}
		return objects.toArray(new JSONObject[objects.size()]);
	}

	/**
	 * One key per value; null when there are no values.
	 */
	public static JSONObject generateJsonObjectfromContentValues(ContentValues values) {
		if (values == null || values.size() == 0) {
			return null;
		}
		JSONObject jo = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : values.valueSet()) {
				// ContentValues can hold a key with a null value, and org.json's put with null
				// removes the key, so JSONObject.NULL is used to keep the key as a JSON null.
				jo.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : JSONObject.NULL);
			}
		} catch (JSONException e) {
			// A failed put is only logged, and the object built so far is still returned.
			DebugLog.e(e);
		}
		return jo;
	}

	/**
	 * Writes the object's text to the file, replacing it; a failure is logged.
	 */
	public static void writeJsonToFile(String filePath, JSONObject jo) {
		Writer writer = null;
		try {
			writer = new FileWriter(filePath);
			writer.write(jo.toString());
		} catch (IOException e) {
			DebugLog.e(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					DebugLog.e(e);
				}
			}
		}
	}
}
