/*
 * Gives each table class a table name and column list. It also builds a CREATE TABLE IF NOT EXISTS
 * statement once the column names are checked for duplicates, and passes row, query and schema
 * work to the shared DatabaseManager using that name. createTableIfNotExists(String, ColumnInfo[])
 * sets mTableName and mTableColumns, so it must run before the other calls unless a subclass sets
 * them itself. Several methods check that the name is not null. getContentValuesAL turns cursor
 * rows into ContentValues using the declared column types.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SmartDbTableBase {
	
	/**
	 * Taken from DatabaseManager.getInstance() in the constructor, so every table object shares
	 * the same manager.
	 */
	protected DatabaseManager mDatabaseManager;
	protected SQLiteQueryBuilder mQueryBuilder;
	protected Context mContext;
	protected String mTableName;
	/**
	 * Filled by createTableIfNotExists(String, ColumnInfo[]) and read by validateColumns,
	 * createTableIfNotExists() and getContentValuesAL.
	 */
	protected ArrayList<ColumnInfo> mTableColumns;
	
	public static final String BASE_COLUMNS_ID = "_id";
	/**
	 * Selection for a lookup by _id with one bound argument, for example whereArgs {"5"}.
	 */
	public static final String WHERE_COL_ID = BASE_COLUMNS_ID + "=?";
	
	
	public SmartDbTableBase(Context context) {
		this.mContext = context;
		mDatabaseManager = DatabaseManager.getInstance();
		mQueryBuilder = new SQLiteQueryBuilder();
	}
	
	public String getTableName(){
		return mTableName;
		
	}
	
	/**
	 * Each call replaces the name and clears the column list first. A null or empty array returns
	 * false before any SQL runs, but mTableName has already been overwritten by then.
	 */
	protected boolean createTableIfNotExists(String tableName, ColumnInfo[] columns) {
		mTableName = tableName;
		mTableColumns = new ArrayList<ColumnInfo>();
		if(columns != null && columns.length > 0) {
			Collections.addAll(mTableColumns, columns);
		}
		else {
			return false;
		}
		return createTableIfNotExists();
	}
	
	/**
	 * With columns (_id INTEGER) and (name TEXT) on table t, this builds "CREATE TABLE IF NOT
	 * EXISTS t (_id INTEGER, name TEXT);". It returns true once the command is handed to
	 * execSQLCommand, and false only when validateColumns rejects the list.
	 */
	public boolean createTableIfNotExists() {
		boolean createSuccess = false;
		if(validateColumns())
		{
			int colCount = mTableColumns.size();
			String createSql = String.format("%s %s (", "CREATE TABLE IF NOT EXISTS", mTableName);
			for(int i =0; i<colCount; i++) {
				createSql += String.format("%s %s", mTableColumns.get(i).mColName, mTableColumns.get(i).mColType);
				// Every column but the last is followed by a comma; the last one closes the
				// parenthesis and the statement.
				if(i<colCount-1) createSql += ", ";
				else createSql +=");";
			}
			DebugLog.d("sql="+createSql);
			mDatabaseManager.execSQLCommand(createSql, true);
			createSuccess = true;
		}
		return createSuccess;
	}
	
	/**
	 * The list must be non-null, non-empty and free of duplicate names. The HashSet drops repeats,
	 * so the names a, b, a give a set size of 2 against a count of 3, and the result is false.
	 * Names are compared case-sensitively.
	 */
	private boolean validateColumns() {
		boolean areColumnsValid = false;
		if(mTableColumns != null) { 
			int colCount = mTableColumns.size();
			if( colCount > 0 ) {
				ArrayList<String> colNamesAL = new ArrayList<String>();
				for(int i = 0; i<colCount; i++ ) {
					colNamesAL.add(mTableColumns.get(i).mColName);
				}
				Set<String> hashSet = new HashSet<String>(colNamesAL);
				if(hashSet.size() == colCount)
					areColumnsValid = true;
				
			}
		}
		DebugLog.d("Columns valid: " + areColumnsValid);
		return areColumnsValid;
	}
	
	public void closeDatabase() {
		mDatabaseManager.closeDatabase();
	}
	
	/**
	 * A null column returns true with nothing added. A name already in the table returns false.
	 * Otherwise the column is added and the method returns true. Names match exactly and
	 * case-sensitively.
	 */
	protected boolean addColumnIfNotExist(ColumnInfo columnToAdd) {
		boolean returnVal = false;
		if(columnToAdd == null)
			return true;
		String [] tableColumns = mDatabaseManager.getColumnNames(mTableName);
		for(String column : tableColumns) {
			if(columnToAdd.mColName.equals(column)) {
				return returnVal;
			}
		}
		mDatabaseManager.addColumn(mTableName, columnToAdd);
		return true;
	}
	
	public boolean addColumns(ArrayList<ColumnInfo> columnsToAdd) {
		// A null table name returns false without calling the manager.
		return (mTableName != null && mDatabaseManager.addColumns(mTableName, columnsToAdd));
	}

	public boolean exists() {
		return (mTableName != null && mDatabaseManager.tableExists(mTableName));
	}
	
	public void dropTableIfExists(String table)
	{
		if(table != null)
			mDatabaseManager.dropTableIfExists(table);
	}

	public boolean isEmptyOrNotExists() {
		// A null table name counts as empty or missing and returns true.
		return (mTableName == null || mDatabaseManager.tableEmptyOrNotExists(mTableName));
	}
	public boolean isEmpty() {
		return (mTableName == null || mDatabaseManager.tableEmpty(mTableName));
	}
	
	public ArrayList<ContentValues> getContentValues(String[] columns, String where, String[] whereArgs, String order){
		// Closes the database after reading by default.
		return getContentValues(columns, where, whereArgs, order, true);
	}
	
	public ArrayList<ContentValues> getContentValues(String[] columns, String where, String[] whereArgs, String order, boolean closeDb){
		Cursor cursor = queryTable(columns, where, whereArgs, order);
		
		return mDatabaseManager.getContentValuesAL(cursor, closeDb);
	}
	
	public Cursor queryTable(String[] columns, String where, String[] whereArgs, String order) {		
		return mDatabaseManager.queryTable(mTableName, columns, where, whereArgs, order);
	}
	
	public ArrayList<ContentValues> rawQueryTable(String query) {		
		return mDatabaseManager.rawQueryTable(query);
	}
	
	public ArrayList<ContentValues> getContentValuesByColumn(String column, String[] columnSelection, String order) {
		Cursor cursor = queryTableByColumn(column, columnSelection, order);
		ArrayList<ContentValues> values = mDatabaseManager.getContentValuesAL(cursor, true);
		// The cursor is closed here as well, after getContentValuesAL has read it with closeDb set
		// to true.
		if(cursor!=null) cursor.close();
		return values;
		
		
	}
	public Cursor queryTableByColumn(String column, String[] columnSelection, String order) {

		return mDatabaseManager.queryTableByColumn(mTableName, column, columnSelection, order);
	}
	
	public int deleteSelection(String column, String[] columnSelection) {
		return mDatabaseManager.deleteSelection(mTableName, column, columnSelection);
	}
	
	/**
	 * The table and column names are formatted straight into the statement. The method returns
	 * true however the command turns out.
	 */
	public boolean deleteRowsForColumnNotNull(String columnToCheck) {
		String deleteQuery = String.format("DELETE FROM %s WHERE %s IS NOT NULL", mTableName, columnToCheck);
		
		mDatabaseManager.execSQLCommand(deleteQuery, true);
		
		return true;
	}
	
	public void emptyTable() {
		mDatabaseManager.emptyTable(mTableName);
	}
	
	public boolean containsColumn(String columnName) {
		return mDatabaseManager.containsColumn(mTableName, columnName);
	}
	
	public synchronized long insertRow(ContentValues values) {
		return mDatabaseManager.insertRow(mTableName, values);
	}

	public long insertRows(ArrayList<ContentValues> values) {
		return mDatabaseManager.insertRows(mTableName, values);
	}
	
	public boolean replaceRows(ArrayList<ContentValues> values) {
		return mDatabaseManager.replaceRows(mTableName, values);
	}
	
	public long replaceRow(ContentValues values){
		return mDatabaseManager.replaceRow(mTableName, values);
	}
	
	public long updateRow(ContentValues values, String col, String where)
	{
		return mDatabaseManager.updateRow(mTableName, values, col, where);
	}

	/**
	 * Returns false without running anything when the table is empty, missing or has no name.
	 */
	public boolean resetIntegerColumn(String column, int value)
	{
		boolean success = false;
		if(!isEmptyOrNotExists())
		{
			// Only rows where both MAF_IsCreatedOnDevice and MAF_IsUpdatedOnDevice are 0 are
			// changed. The value goes in as a quoted literal, so a value of 3 gives SET col = '3'.
			String sql = String.format("UPDATE %s SET %s = '%d' WHERE %s = '%d' AND %s = '%d'", mTableName, column, value, "MAF_IsCreatedOnDevice", 0, "MAF_IsUpdatedOnDevice", 0);
			mDatabaseManager.execSQLCommand(sql, true);
			success = true;
		}
		return success;
	}
	
	
	/**
	 * Each row is read through mTableColumns, so the column list must be set. The getter follows
	 * the declared type, ignoring case: INTEGER or NUMERIC uses getInt, BLOB uses getBlob, REAL
	 * uses getDouble, and any other type uses getString. A null cursor gives null, a cursor with
	 * no rows gives an empty list, and a non-null cursor is closed after reading.
	 */
	protected ArrayList<ContentValues> getContentValuesAL(Cursor cursor)
	{
		ArrayList<ContentValues> values = null;
	
		if(cursor != null)
		{ 
			values =  new ArrayList<ContentValues>(); 
			while(cursor.moveToNext())
			{
				int index = -1;
				ContentValues row  = new ContentValues();
				for(ColumnInfo colInfo : mTableColumns) {
					index = cursor.getColumnIndex(colInfo.mColName);
					if("INTEGER".equalsIgnoreCase(colInfo.mColType) || "NUMERIC".equalsIgnoreCase(colInfo.mColType))
					{
						row.put(colInfo.mColName, cursor.getInt(index));
					}
					else if("BLOB".equalsIgnoreCase(colInfo.mColType))
					{
						row.put(colInfo.mColName, cursor.getBlob(index));
					}
					else if("REAL".equalsIgnoreCase(colInfo.mColType))
					{
						row.put(colInfo.mColName, cursor.getDouble(index));
					}
					else
					{
						row.put(colInfo.mColName, cursor.getString(index));
					}
				}
				values.add(row);
			}
			cursor.close();
		}
		return values;
	}
}
