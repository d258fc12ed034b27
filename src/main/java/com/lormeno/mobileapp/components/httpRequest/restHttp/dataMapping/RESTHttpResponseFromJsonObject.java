package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import android.content.ContentValues;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps the values of a REST response (and of the page content values) to the rest mappings of a
 * component's views.
 */
public class RESTHttpResponseFromJsonObject {
	/**
	 * Leaf values in walk order; both lookups below take the first match, so this order decides
	 * which duplicate wins.
	 */
	private ArrayList<DisplayFieldData> mFields = new ArrayList<DisplayFieldData>();
	private ContentValues mPageContentValues;

	/**
	 * @param json              the parsed response: JSONObject, JSONArray or null
	 * @param pageContentValues the values handed to the page, or null
	 */
	public RESTHttpResponseFromJsonObject(Object json, ContentValues pageContentValues) {
		mPageContentValues = pageContentValues;
		addFields("$", json);
	}

	/**
	 * Depth-first walk that records leaves only: {"a":{"b":[5,6]}} gives "$.a.b[0]" = 5 and
	 * "$.a.b[1]" = 6. Empty objects and arrays add nothing.
	 */
	private void addFields(String path, Object json) {
		if (json instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) json;
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				addFields(path + "." + key, jsonObject.opt(key));
			}
		} else if (json instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) json;
			for (int i = 0; i < jsonArray.length(); i++) {
				addFields(path + "[" + i + "]", jsonArray.opt(i));
			}
		} else if ((json != null) && (json != JSONObject.NULL)) {
			mFields.add(new DisplayFieldData(path, json.toString()));
		}
	}

	/**
	 * The value for a view's rest mapping: "$..name" is the first value whose path ends in name,
	 * "$.a.b" the value at that path, a prefixed mapping the page content value of that key.
	 *
	 * @return null when there is no such value
	 */
	public DisplayFieldData getDisplayFieldData(String restMapping) {
		// A prefixed mapping never searches the response; a missing key gives null instead of
		// falling through to the path search.
		if (RESTHttpUtils.isPassThroughRestMapping(restMapping) || RESTHttpUtils.isFormFieldRestMapping(restMapping)) {
			String key = RESTHttpUtils.removeRestMappingPrefix(restMapping);
			if ((mPageContentValues != null) && mPageContentValues.containsKey(key)) {
				return new DisplayFieldData(key, mPageContentValues.getAsString(key));
			}
		} else if (restMapping != null) {
			boolean anyDepth = restMapping.startsWith("$..");
			for (DisplayFieldData field : mFields) {
				// For "$..name" the test is endsWith(".name"), so "$.user.name" matches but
				// "$.user.nickname" does not.
				if (anyDepth ? field.fieldPath.endsWith(restMapping.substring(2)) : field.fieldPath.equals(restMapping)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * The response values by field name (the first value of each name), then the page content
	 * values whose keys the response does not hold.
	 */
	public ContentValues getFieldsContentValues() {
		ContentValues values = new ContentValues();
		for (DisplayFieldData field : mFields) {
			// The first value of each name wins: with "$.a.id" = 1 and "$.b.id" = 2, id is 1.
			// Array indexes stay in the name, so "tags[0]" and "tags[1]" are kept apart.
			if (!values.containsKey(field.getFieldName())) {
				values.put(field.getFieldName(), field.fieldValue);
			}
		}
		if (mPageContentValues != null) {
			for (Map.Entry<String, Object> entry : mPageContentValues.valueSet()) {
				// Response values take precedence over page content values of the same key.
				if (!values.containsKey(entry.getKey())) {
					values.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
				}
			}
		}
		return values;
	}
}
