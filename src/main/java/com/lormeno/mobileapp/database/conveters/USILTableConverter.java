package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.USILDataTable;

import java.util.ArrayList;

/**
 * Moves the old user selected item lists ("usil_[mboId]", the picked items' guids in "item_guid"
 * or "guid") into the modules' USILDataTable.
 */
public class USILTableConverter extends TableConverterBase {

	public static final String OLD_TABLE_FORMAT = "usil_%s";

	public USILTableConverter(Context context) {
		super(context);
	}

	/**
	 * @param usilModules rows of ConfigJsonModulesTable for the UserSelectedItemList modules
	 */
	public void convertUSILTables(ArrayList<ContentValues> usilModules) {
		for (ContentValues module : usilModules) {
			String mboId = module.getAsString(ConfigJsonModulesTable.COL_MBOID);
			convertTable(String.format(OLD_TABLE_FORMAT, mboId), mboId);
		}
	}

	@Override
	protected boolean storeRows(String mboId, ArrayList<ContentValues> rows) {
		USILDataTable table = new USILDataTable(mContext, mboId);
		for (ContentValues row : rows) {
			// item_guid is used when present, otherwise guid. Rows with neither are skipped.
			String guid = row.containsKey(USILDataTable.COL_ITEM_GUID) ? row.getAsString(USILDataTable.COL_ITEM_GUID) : row.getAsString("guid");
			if (guid != null) {
				table.insert(mboId, guid);
			}
		}
		// Always true, so the old table is dropped even when some rows had no guid.
		return true;
	}
}
