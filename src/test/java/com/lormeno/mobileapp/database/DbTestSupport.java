package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.database.providers.ListDataProviderBase;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared setup of the database tests: fresh singletons per test, and rows/fields written briefly. */
final class DbTestSupport {

	private DbTestSupport() {
	}

	/** The singletons outlive Robolectric's per-test files, so each test starts without them. */
	static Context reset() throws Exception {
		Singletons.reset(DatabaseManager.class, FlexModulesTable.class, ConfigJsonModulesTable.class, AppConfigDataPrefs.class);
		// The list providers' static data table is also cleared, so no table survives from an
		// earlier test.
		ListDataProviderBase.setDataTable(null);
		return RuntimeEnvironment.getApplication();
	}

	/** A row from key, value pairs. */
	static ContentValues row(String... kv) {
		ContentValues values = new ContentValues();
		// Keys and values alternate. An odd count reads past the end and throws.
		for (int i = 0; i < kv.length; i += 2) {
			// Every value is stored as a String.
			values.put(kv[i], kv[i + 1]);
		}
		return values;
	}

	static ArrayList<ContentValues> rows(ContentValues... rows) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		for (ContentValues r : rows) {
			list.add(r);
		}
		return list;
	}

	/** A module config's "fields" array of text fields. */
	static JSONArray fields(String... names) throws Exception {
		JSONArray fields = new JSONArray();
		for (String name : names) {
			// Each field has a col_name and a datatype but no "code".
			fields.put(new JSONObject().put("col_name", name).put("datatype", "text_label"));
		}
		return fields;
	}

	/** The column's values in row order; empty for null rows. */
	static List<String> column(List<ContentValues> rows, String column) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			values.add(rows.get(i).getAsString(column));
		}
		return values;
	}
}
