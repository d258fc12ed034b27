package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.providers.ListDataProvider1;
import com.lormeno.mobileapp.database.providers.ListDataProvider2;
import com.lormeno.mobileapp.modules.lists.ListContentParser;
import com.lormeno.mobileapp.modules.lists.ListModuleConst;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Content rows of one list module, table "list_data_table_mboid_[mboId]": the fixed columns below
 * plus one column per field of the module's config. The table is created by
 * createTableIfNotExists(fields), normally when the module loads.
 */
public class ListDataTable extends SmartDbTableBase {

	public static final String TABLE_NAME_FORMAT = "list_data_table_mboid_%s";

	public static final String COL_GUID = "guid";
	public static final String COL_UPDATE_TIME = "update_time_millis";
	public static final String COL_VERSION = "version";

	private static final ColumnInfo[] STATIC_COLUMNS = {
			new ColumnInfo(BASE_COLUMNS_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
			new ColumnInfo(COL_GUID, "TEXT"),
			new ColumnInfo(COL_UPDATE_TIME, "TEXT"),
			new ColumnInfo(COL_VERSION, "TEXT"),
			new ColumnInfo(ListModuleConst.COL_KEYWORD, "TEXT")
	};

	/**
	 * The column that identifies an item ("guid" here, "GUID" in flex tables).
	 */
	protected final String mGuidColumn;

	public ListDataTable(Context context, String mboId) {
		this(context, String.format(TABLE_NAME_FORMAT, mboId), COL_GUID);
	}

	/**
	 * The table is not created here. createTableIfNotExists(fields) has to run before rows are
	 * stored or queried.
	 */
	protected ListDataTable(Context context, String tableName, String guidColumn) {
		super(context);
		mTableName = tableName;
		mGuidColumn = guidColumn;
	}

	protected ColumnInfo[] getStaticColumns() {
		return STATIC_COLUMNS;
	}

	/**
	 * @param fields the "fields" array of the module config (col_name, datatype per field)
	 */
	public boolean createTableIfNotExists(JSONArray fields) {
		return createTableIfNotExists(new ConfigJsonFieldsData(fields));
	}

	/**
	 * Creates the table with the fixed columns and one per field (a field named like a fixed
	 * column is left out); an existing table gets the field columns it lacks.
	 */
	public boolean createTableIfNotExists(ConfigJsonFieldsData fields) {
		// The fixed columns come first and win over a field of the same name.
		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>(Arrays.asList(getStaticColumns()));
		Set<String> names = new LinkedHashSet<String>();
		for (ColumnInfo column : columns) {
			// SQLite column names ignore case, so "GUID" and "guid" would collide. Locale.US keeps
			// the lowering independent of the device language.
			names.add(column.mColName.toLowerCase(Locale.US));
		}
		for (ConfigJsonFieldData field : fields.mFieldDataArr) {
			// add returns false for a name already taken, so duplicate fields are skipped; empty
			// names are skipped too.
			if (!TextUtils.isEmpty(field.mColName) && names.add(field.mColName.toLowerCase(Locale.US))) {
				columns.add(new ColumnInfo(field.mColName, ListContentParser.getSQLiteDataType(field.mDataType).name()));
			}
		}
		// For an existing table the create does nothing, and addColumns brings in the field
		// columns it lacks. addColumns runs only if the create succeeded.
		return createTableIfNotExists(mTableName, columns.toArray(new ColumnInfo[columns.size()])) && addColumns(columns);
	}

	/**
	 * Stores downloaded rows; resetData first deletes the old rows, in the same transaction.
	 * notifyChange tells the list providers' cursors that the content changed.
	 */
	public boolean insertContentsToDataTable(ArrayList<ContentValues> contentAL, boolean resetData, boolean notifyChange) {
		// A null where clause deletes every row on reset.
		boolean stored = storeContents(contentAL, resetData, null);
		if (stored && notifyChange) {
			mContext.getContentResolver().notifyChange(ListDataProvider1.CONTENT_URI, null);
			mContext.getContentResolver().notifyChange(ListDataProvider2.CONTENT_URI, null);
		}
		return stored;
	}

	/**
	 * Inserts the rows in one transaction, after deleting the rows matching resetWhere (all rows
	 * for null) when reset is set. Keys the table has no column for get a TEXT column first.
	 */
	protected boolean storeContents(ArrayList<ContentValues> rows, boolean reset, String resetWhere) {
		// The keys of all rows are collected, since one row may carry fields another lacks.
		Set<String> keys = new LinkedHashSet<String>();
		for (ContentValues row : rows) {
			keys.addAll(row.keySet());
		}
		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		for (String key : keys) {
			// Every added column is TEXT, whatever the field's datatype is.
			columns.add(new ColumnInfo(key, "TEXT"));
		}
		// The columns are added before the transaction opens, so the insert never meets an unknown
		// column.
		if (!addColumns(columns)) {
			return false;
		}
		// the manager's lock is held for the whole transaction, as its own methods hold it: a
		// thread waiting on the lock must not hold the connection this transaction needs
		synchronized (mDatabaseManager) {
			SQLiteDatabase db = mDatabaseManager.openDatabase();
			db.beginTransaction();
			try {
				if (reset) {
					// The delete runs inside the transaction. A failed insert rolls it back, so
					// the old rows stay.
					db.delete(mTableName, resetWhere, null);
				}
				if (mDatabaseManager.insertRows(mTableName, rows) < 0) {
					// Returning here skips setTransactionSuccessful, so endTransaction rolls back
					// the delete as well.
					return false;
				}
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				DebugLog.e(e, mTableName);
				return false;
			} finally {
				db.endTransaction();
				// Every path ends the transaction and closes the database, matching the open
				// above.
				mDatabaseManager.closeDatabase();
			}
		}
	}

	public boolean containsItem(String guid) {
		Cursor c = queryTableByColumn(mGuidColumn, new String[]{guid}, null);
		// A null cursor counts as not found.
		if (c == null) {
			return false;
		}
		boolean found = c.getCount() > 0;
		c.close();
		mDatabaseManager.closeDatabase();
		return found;
	}

	/**
	 * The guid, date-time and event-name columns of one item (guid given) or of all items.
	 */
	public ArrayList<ContentValues> getCustomAlertValuesAL(String guid, String dateTimeField, String eventNameField) {
		ArrayList<String> projection = new ArrayList<String>();
		// Empty field names are dropped, so only configured columns are projected; the guid column
		// is always included.
		for (String column : new String[]{mGuidColumn, dateTimeField, eventNameField}) {
			if (!TextUtils.isEmpty(column)) {
				projection.add(column);
			}
		}
		// A null guid returns all rows, while an empty string matches only an empty guid.
		String where = guid == null ? null : mGuidColumn + "=?";
		String[] args = guid == null ? null : new String[]{guid};
		return getContentValues(projection.toArray(new String[projection.size()]), where, args, null);
	}

	public static String fullQueryListDataTable(Context context, String dataTable, String classTable, String ctiTable,
			String classificationId, String orderBy) {
		return fullQueryListDataTable(context, dataTable, classTable, ctiTable, classificationId, orderBy, -1);
	}

	/**
	 * SELECT over the data table. With a classification id and a CTI table it keeps the items that
	 * table maps to the classification; the classifications table is not needed for this. The
	 * current module's search and refine keywords filter too (see addKeywordFilters); orderBy
	 * (config text) sorts, and a limit above 0 caps the rows.
	 */
	public static String fullQueryListDataTable(Context context, String dataTable, String classTable, String ctiTable,
			String classificationId, String orderBy, int limit) {
		ArrayList<String> conditions = new ArrayList<String>();
		if (ctiTable != null && !TextUtils.isEmpty(classificationId)) {
			conditions.add(COL_GUID + " IN (SELECT " + ClassificationToItemsTable.COL_ITEM_ID + " FROM " + ctiTable + " WHERE "
					+ ClassificationToItemsTable.COL_CLASSIFICATION_ID + "=" + DatabaseUtils.sqlEscapeString(classificationId) + ")");
		}
		addKeywordFilters(context, conditions);
		return buildQuery(dataTable, conditions, orderBy, limit);
	}

	/**
	 * The search text must be found in any of its columns (SearchAlert gives one keyword per text
	 * field); refine keywords in the "keyword" column, all of them or any, as the activity says.
	 * Values are quoted into the text, as the query is run through rawQueryTable.
	 */
	protected static void addKeywordFilters(Context context, ArrayList<String> conditions) {
		// Only a SmartModuleActivity context adds keyword filters; any other context leaves the
		// query unfiltered.
		if (context instanceof SmartModuleActivity) {
			SmartModuleActivity activity = (SmartModuleActivity) context;
			addLikeConditions(activity.getCurModuleSearchKeywords(), " OR ", conditions);
			addLikeConditions(activity.getCurModuleRefineKeywords(), activity.isCurModuleRefineMatchAll() ? " AND " : " OR ", conditions);
		}
	}

	private static void addLikeConditions(KeywordProperty[] keywords, String join, ArrayList<String> conditions) {
		if (keywords != null && keywords.length > 0) {
			ArrayList<String> likes = new ArrayList<String>();
			for (KeywordProperty keyword : keywords) {
				// Escaping quotes the value, but % and _ in a keyword still act as LIKE wildcards.
				// For example "ab" gives keyword LIKE '%ab%'.
				likes.add(keyword.mColumnName + " LIKE " + DatabaseUtils.sqlEscapeString("%" + keyword.mKeyword + "%"));
			}
			// The parentheses keep an OR group intact when the conditions are joined with AND.
			conditions.add("(" + TextUtils.join(join, likes) + ")");
		}
	}

	/**
	 * The conditions are joined with AND. A limit of 0 or less adds no LIMIT, e.g. ("t", [a, b],
	 * "x", 5) gives "SELECT * FROM t WHERE a AND b ORDER BY x LIMIT 5".
	 */
	protected static String buildQuery(String dataTable, ArrayList<String> conditions, String orderBy, int limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(dataTable);
		if (!conditions.isEmpty()) {
			sql.append(" WHERE ").append(TextUtils.join(" AND ", conditions));
		}
		if (!TextUtils.isEmpty(orderBy)) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}
}
