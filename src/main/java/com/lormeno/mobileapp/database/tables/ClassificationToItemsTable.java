package com.lormeno.mobileapp.database.tables;

import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;

/**
 * Which item (by guid) belongs to which classification in one list module, table
 * "cti_table_mboid_[mboId]".
 */
public class ClassificationToItemsTable extends SmartDbTableBase {

	public static final String TABLE_NAME_FORMAT = "cti_table_mboid_%s";

	public static final String COL_ITEM_ID = ListModuleConst.COL_ITEM_ID;
	public static final String COL_CLASSIFICATION_ID = ListModuleConst.COL_CLASSIFICATION_ID;

	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_ITEM_ID, "TEXT"),
			new ColumnInfo(COL_CLASSIFICATION_ID, "TEXT")
	};

	public ClassificationToItemsTable(Context context, String mboId) {
		super(context);
		createTableIfNotExists(getTableName(mboId), COLUMNS);
	}

	/**
	 * Static, so queries can name the table without building this object, which would create the
	 * table.
	 */
	public static String getTableName(String mboId) {
		return String.format(TABLE_NAME_FORMAT, mboId);
	}

	/**
	 * Replaces the stored mappings with the parsed ones.
	 */
	public boolean insertCTIData(CTIsConfigData ctiData) {
		// The old mappings are removed before the insert. A failed insert leaves the table without
		// them and returns false.
		emptyTable();
		return insertRows(ctiData.mCTIConfigDataAL) >= 0;
	}

	/**
	 * The mappings of one classification; the caller closes the cursor.
	 */
	public Cursor queryByClassificationId(String classificationId) {
		return queryTable(new String[]{COL_ITEM_ID}, COL_CLASSIFICATION_ID + "=?", new String[]{classificationId}, null);
	}
}
