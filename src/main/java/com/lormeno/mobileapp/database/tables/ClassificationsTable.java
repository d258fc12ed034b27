package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.util.ArrayList;

/**
 * The classifications (folders) of one list module, table "classifications_table_mboid_[mboId]":
 * each has an id, a parent id, a name, a priority that orders siblings and optional folder images.
 */
public class ClassificationsTable extends SmartDbTableBase {

	public static final String TABLE_NAME_FORMAT = "classifications_table_mboid_%s";

	public static final String COL_CLASSIFICATION_ID = ListModuleConst.COL_CLASSIFICATION_ID;
	public static final String COL_PARENT_ID = ListModuleConst.COL_PARENT_ID;
	public static final String COL_NUMERIC_CODE = ListModuleConst.COL_NUMERIC_CODE;
	public static final String COL_LIST_PRIORITY = ListModuleConst.COL_LIST_PRIORITY;
	public static final String COL_CLASSIFICATION = ListModuleConst.COL_CLASSIFICATION;

	/**
	 * The three image columns have no constants. Callers pass their names to getFolderImageData as
	 * strings.
	 */
	private static final ColumnInfo[] COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_CLASSIFICATION_ID, "TEXT"),
			new ColumnInfo(COL_PARENT_ID, "TEXT"),
			new ColumnInfo(COL_NUMERIC_CODE, "TEXT"),
			new ColumnInfo(COL_LIST_PRIORITY, "INTEGER"),
			new ColumnInfo(COL_CLASSIFICATION, "TEXT"),
			new ColumnInfo("classIcon", "TEXT"),
			new ColumnInfo("classThumb", "TEXT"),
			new ColumnInfo("classImage", "TEXT")
	};

	public ClassificationsTable(Context context, String mboId) {
		super(context);
		createTableIfNotExists(String.format(TABLE_NAME_FORMAT, mboId), COLUMNS);
	}

	/**
	 * Replaces the stored classifications with the parsed ones.
	 */
	public boolean insertClassificationsData(ClassificationsConfigData classData) {
		// The old rows are removed before the insert. A failed insert leaves the table empty and
		// returns false.
		emptyTable();
		return insertRows(classData.mClassConfigDataAL) >= 0;
	}

	/**
	 * byParent: the children of the classification, by list priority; otherwise the
	 * classification itself. Null or empty when there is none.
	 */
	public ArrayList<ContentValues> rawQueryClassification(String classificationId, boolean byParent) {
		// The priority order applies in both modes. byParent only switches the column the id is
		// matched against.
		return getContentValues(null, (byParent ? COL_PARENT_ID : COL_CLASSIFICATION_ID) + "=?",
				new String[]{classificationId}, COL_LIST_PRIORITY + " ASC");
	}

	/**
	 * The name of the classification, or null when it is not stored.
	 */
	public String rawQueryCategoryName(String classificationId) {
		return getFirstValue(COL_CLASSIFICATION, classificationId);
	}

	/**
	 * The folder image (imageColumn is classIcon, classThumb or classImage) of the classification,
	 * or null.
	 */
	public String getFolderImageData(String classificationId, String imageColumn) {
		// imageColumn goes into the projection as given, so it must be one of the column names of
		// this table.
		return getFirstValue(imageColumn, classificationId);
	}

	private String getFirstValue(String column, String classificationId) {
		// Nothing makes the classification id unique. If it is stored twice, the first row
		// returned answers.
		ArrayList<ContentValues> rows = getContentValues(new String[]{column}, COL_CLASSIFICATION_ID + "=?",
				new String[]{classificationId}, null);
		return rows != null && rows.size() > 0 ? rows.get(0).getAsString(column) : null;
	}
}
