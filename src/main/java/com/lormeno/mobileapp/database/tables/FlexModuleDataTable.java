package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * Content rows of one flex (DCM) module, table "flex_module_data_table_mboid_[mboId]". Beside the
 * field columns each row carries its GUID, its classification name and the MAF_ flags that track
 * what the device changed and what still has to go to the server.
 */
public class FlexModuleDataTable extends ListDataTable {

	public static final String TABLE_NAME_FORMAT = "flex_module_data_table_mboid_%s";

	public static final String COL_GUID = "GUID";
	public static final String COL_CLASSIFICATION = "classification";
	public static final String COL_IS_ACTIVE = "MAF_IsActive";
	public static final String COL_IS_VISIBLE = "MAF_IsVisible";
	public static final String COL_IS_CREATED = "MAF_IsCreatedOnDevice";
	public static final String COL_IS_UPDATED = "MAF_IsUpdatedOnDevice";
	public static final String COL_IS_DELETED = "MAF_IsDeletedOnDevice";
	public static final String COL_SEND_TO_SERVER = "MAF_SendToServer";

	/**
	 * The defaults make a downloaded row active, visible and free of device flags unless its
	 * values say otherwise.
	 */
	private static final ColumnInfo[] STATIC_COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_GUID, "TEXT"),
			new ColumnInfo(COL_CLASSIFICATION, "TEXT"),
			new ColumnInfo(COL_IS_ACTIVE, "INTEGER DEFAULT 1"),
			new ColumnInfo(COL_IS_VISIBLE, "INTEGER DEFAULT 1"),
			new ColumnInfo(COL_IS_CREATED, "INTEGER DEFAULT 0"),
			new ColumnInfo(COL_IS_UPDATED, "INTEGER DEFAULT 0"),
			new ColumnInfo(COL_IS_DELETED, "INTEGER DEFAULT 0"),
			new ColumnInfo(COL_SEND_TO_SERVER, "INTEGER DEFAULT 0")
	};

	public FlexModuleDataTable(Context context, String mboId) {
		// Flex tables name the item column "GUID", so the inherited queries use it through
		// mGuidColumn.
		super(context, String.format(TABLE_NAME_FORMAT, mboId), COL_GUID);
	}

	@Override
	protected ColumnInfo[] getStaticColumns() {
		return STATIC_COLUMNS;
	}

	/**
	 * Replaces the server rows with the downloaded ones; rows created or changed on the device
	 * stay, except in a locations list, whose rows all come from the server.
	 */
	public boolean storeDCMContentsToDataTable(ArrayList<ContentValues> valuesAL, boolean isLocationsList) {
		// Reset is always on. Outside a locations list only rows with both device flags at 0 are
		// deleted, so device-made rows survive; a null where clause deletes every row.
		return storeContents(valuesAL, true, isLocationsList ? null : COL_IS_CREATED + "=0 AND " + COL_IS_UPDATED + "=0");
	}

	/**
	 * With sendToServer 1 the row is kept, inactive and flagged as changed on the device, so that
	 * downloads keep it and the sync sends the delete; otherwise it is deleted. Returns the number
	 * of rows changed, or -1 on failure.
	 */
	public long deleteDCMRow(int sendToServer, String guid) {
		// Only 1 keeps the row; any other value deletes it outright.
		if (sendToServer == 1) {
			ContentValues values = new ContentValues();
			values.put(COL_IS_ACTIVE, 0);
			values.put(COL_IS_DELETED, 1);
			// MAF_IsUpdatedOnDevice is what the download's reset condition checks, so setting it
			// keeps the deleted row until the sync sends it.
			values.put(COL_IS_UPDATED, 1);
			values.put(COL_SEND_TO_SERVER, 1);
			return updateRow(values, COL_GUID, guid);
		}
		return deleteSelection(COL_GUID, new String[]{guid});
	}

	/**
	 * Adds the flags of a row created on the device.
	 */
	public ContentValues addStaticColsForInsert(ContentValues values, int sendToServer, int isCreated, int isActive, String guid) {
		// MAF_IsVisible, MAF_IsUpdatedOnDevice and MAF_IsDeletedOnDevice are not set, so an insert
		// gives them their column defaults (1, 0, 0).
		values.put(COL_GUID, guid);
		values.put(COL_SEND_TO_SERVER, sendToServer);
		values.put(COL_IS_CREATED, isCreated);
		values.put(COL_IS_ACTIVE, isActive);
		return values;
	}

	/**
	 * visibilityOnly sets just MAF_IsVisible (marking an item keeps its other flags); otherwise
	 * the update, active, send and delete flags are set.
	 */
	public ContentValues addStaticColsForUpdate(ContentValues values, boolean visibilityOnly, int isVisible, int isUpdated,
			int isActive, int sendToServer, int isDeleted, String guid) {
		values.put(COL_GUID, guid);
		// Marking must not touch the sync flags, or a mere mark would be sent to the server as an
		// edit.
		if (visibilityOnly) {
			values.put(COL_IS_VISIBLE, isVisible);
		} else {
			values.put(COL_IS_UPDATED, isUpdated);
			values.put(COL_IS_ACTIVE, isActive);
			values.put(COL_SEND_TO_SERVER, sendToServer);
			values.put(COL_IS_DELETED, isDeleted);
		}
		return values;
	}

	public static String dcmFullQueryListDataTable(Context context, String orderBy, String dataTable, String classTable,
			String classificationId, String mboId, String guid, boolean hasMark) {
		// Publishing off, no limit (-1) and not a locations list.
		return dcmFullQueryListDataTable(context, orderBy, dataTable, classTable, classificationId, mboId, guid, hasMark, false, -1, false);
	}

	public static String dcmFullQueryListDataTable(Context context, String orderBy, String dataTable, String classTable,
			String classificationId, String mboId, String guid, boolean hasMark, boolean publishingEnabled, int limit) {
		return dcmFullQueryListDataTable(context, orderBy, dataTable, classTable, classificationId, mboId, guid, hasMark, publishingEnabled, limit, false);
	}

	/**
	 * SELECT over the active rows of the data table: one item when guid is given, the items of a
	 * classification (matched by name through the classifications table), only visible items when
	 * publishing is on unless the list is for marking (hasMark), and the current module's keyword
	 * filters. A locations list is cut to its limit after the distance filter, so it gets no LIMIT.
	 */
	public static String dcmFullQueryListDataTable(Context context, String orderBy, String dataTable, String classTable,
			String classificationId, String mboId, String guid, boolean hasMark, boolean publishingEnabled, int limit,
			boolean isLocationsList) {
		ArrayList<String> conditions = new ArrayList<String>();
		// Rows deleted on the device are inactive, so they drop out of every list here.
		conditions.add(COL_IS_ACTIVE + "=1");
		if (!TextUtils.isEmpty(guid)) {
			// The guid is quoted into the text with sqlEscapeString because the statement is run
			// as raw SQL without arguments.
			conditions.add(COL_GUID + "=" + DatabaseUtils.sqlEscapeString(guid));
		}
		if (classTable != null && !TextUtils.isEmpty(classificationId)) {
			// Flex rows store the classification name, not its id, so the id is turned into names
			// through the classifications table. Without classTable no classification filter is
			// applied.
			conditions.add(COL_CLASSIFICATION + " IN (SELECT " + ClassificationsTable.COL_CLASSIFICATION + " FROM " + classTable
					+ " WHERE " + ClassificationsTable.COL_CLASSIFICATION_ID + "=" + DatabaseUtils.sqlEscapeString(classificationId) + ")");
		}
		// A marking list (hasMark) also shows hidden items, so that they can be marked visible
		// again.
		if (publishingEnabled && !hasMark) {
			conditions.add(COL_IS_VISIBLE + "=1");
		}
		addKeywordFilters(context, conditions);
		// -1 adds no LIMIT, so the distance filter sees every matching row.
		return buildQuery(dataTable, conditions, orderBy, isLocationsList ? -1 : limit);
	}
}
