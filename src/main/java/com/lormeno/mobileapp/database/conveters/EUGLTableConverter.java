package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Moves the old end user lists ("mbo_[mboId]") into the modules' ListDataTable, giving each row
 * the guid, update time and "new eugl" version that the list input writes.
 */
public class EUGLTableConverter extends TableConverterBase {

	public static final String OLD_TABLE_FORMAT = "mbo_%s";
	public static final String EUGL_VERSION = "new eugl";

	public EUGLTableConverter(Context context) {
		super(context);
	}

	/**
	 * @param euglModules rows of ConfigJsonModulesTable for the EndUserList modules
	 */
	public void convertEUGLTables(ArrayList<ContentValues> euglModules) {
		for (ContentValues module : euglModules) {
			String mboId = module.getAsString(ConfigJsonModulesTable.COL_MBOID);
			convertTable(String.format(OLD_TABLE_FORMAT, mboId), mboId);
		}
	}

	/**
	 * The new table gets a TEXT column for each old column it lacks.
	 */
	@Override
	protected boolean storeRows(String mboId, ArrayList<ContentValues> rows) {
		// The union of all rows' columns, without duplicates, in first-seen order.
		Set<String> columns = new LinkedHashSet<String>();
		for (ContentValues row : rows) {
			columns.addAll(row.keySet());
		}
		JSONArray fields = new JSONArray();
		for (String column : columns) {
			// Each field carries only a col_name.
			fields.put(new JSONObject(Collections.singletonMap("col_name", column)));
		}
		ListDataTable table = new ListDataTable(mContext, mboId);
		// False keeps the old table for a later run.
		if (!table.createTableIfNotExists(fields)) {
			return false;
		}
		// One millisecond timestamp as text, shared by all rows that had no update time.
		String now = Long.toString(System.currentTimeMillis());
		for (ContentValues row : rows) {
			if (row.getAsString(ListDataTable.COL_GUID) == null) {
				row.put(ListDataTable.COL_GUID, AppUtility.getGUIDAsString());
			}
			if (row.getAsString(ListDataTable.COL_UPDATE_TIME) == null) {
				row.put(ListDataTable.COL_UPDATE_TIME, now);
			}
			// Always overwritten, even when the old row had a version.
			row.put(ListDataTable.COL_VERSION, EUGL_VERSION);
		}
		// A negative count keeps the old table.
		return table.insertRows(rows) >= 0;
	}
}
