/*
 * Stores stamp duty calculator results and looks up duty rates. The results_stamp table lives in
 * the app's main database, reached through DatabaseManager. Rates come from a separate SQLite file
 * that is copied into app data and opened directly. createStampDutyTable runs the inherited
 * createTable, prepares the rate database, adds the results schema to the inherited
 * createSQLTableQueries list and runs the whole list in one transaction. queryFormula and
 * queryFormulaDb reopen the rate database on every call and return cursors the caller owns.
 * mContext is cast to FragmentActivity, so it must be one.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.FragmentActivity;

import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.modules.calculators.StampDutyResult;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StampDutyCalcTable extends CalculatorDataTable {

    public static final String RESULTS_TABLE = "results_stamp";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_MODULE_TYPE = "moduleType";
    public static final String COLUMN_STAMP_DUTY = "stampDuty";
    public static final String COLUMN_TRANSFER_REGISTRATION = "transferRegistration";
    public static final String COLUMN_MORTGAGE_FEE = "mortgageFee";
    public static final String COLUMN_TOTAL_FEES = "totalFees";

    public static final String BUNDLE_STAMP_DUTY = "result";

    /**
     * Has the same value as RESULTS_TABLE.
     */
    public static final String CALC_STAMP = "results_stamp";

    /**
     * Set by onConfigDataBase and assigned again by each query method.
     */
    private SQLiteDatabase formulaDatabase;

    /**
     * Rebuilt from scratch on every queryFormulaDb call.
     */
    StringBuilder query;


    private final String STATE_COL = "State";
    private final String BUYER_TYPE_COL = "BuyerType";
    private final String PT_COL = "PurchaseType";
    private final String DV_LO_COL = "LowestRange";
    private final String DV_HI_COL = "HighestRange";

    /**
     * The same file name is used both to copy and to open the rate database.
     */
    private final String DATABASE_NAME = "mobileappdb.sqlite";
    private final String TABLE_NAME = "StampDutyRate";


    public StampDutyCalcTable(Context context) {
        super(context);
    }

    /**
     * Runs the inherited setup, copies and opens the formula database, then creates the results
     * table in one transaction. A SQLException returns false after the transaction is ended.
     */
    public boolean createStampDutyTable() {

        boolean success = true;

        this.createTable();

        onConfigDataBase();

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        // Adds the results schema to the inherited list, so it runs in the same transaction as any
        // statements already queued there.
        this.createSQLTableQueries.add(getTableSchemas().get(0));

        try {
            database.beginTransaction();


            for (String SQL : this.createSQLTableQueries) {
                if (SQL != null) {
                    DebugLog.d("Create Table SQL: " + SQL);
                    database.execSQL(SQL);
                }
                // queryCount goes up for every entry, including null entries that are skipped.
                queryCount++;
            }

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DebugLog.e(e);
            success = false;
        }
        // Runs after success or after a caught SQLException. When setTransactionSuccessful was
        // skipped, ending the transaction rolls back its statements.
        database.endTransaction();


        // Closes the main database that was opened above.
        DatabaseManager.getInstance().closeDatabase();

        return success;
    }

    /**
     * Copy the formula database to the app data folder and open it.
     */
    public void onConfigDataBase() {
        // Copy or open failures are only logged, and formulaDatabase keeps whatever value it had
        // before.
        try {
            DatabaseUtilities.copyDatabaseToAppData((FragmentActivity) mContext, DATABASE_NAME);
            formulaDatabase = DatabaseUtilities.openDatabase((FragmentActivity) mContext, DATABASE_NAME);
            DebugLog.d(DATABASE_NAME + " Copied properly");
        } catch (IOException e) {
            DebugLog.w("Error copying database to app data: " + e.getMessage());
            e.printStackTrace();
        } catch (SQLException e) {
            DebugLog.w("Error opening database to app data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Run a standard SQL query on formula database.
     *
     * @param query Current form of usage "SELECT " + formula where formula is a SQL query
     * @return cursor result from query
     */
    public Cursor queryFormula(String query) {
        formulaDatabase = DatabaseUtilities.openDatabase((FragmentActivity) mContext, DATABASE_NAME);

        // The query text is prefixed with "SELECT ", so "1+2" runs as "SELECT 1+2"; the caller
        // must close the returned cursor.
        return formulaDatabase.rawQuery("SELECT " + query, null);
    }

    /**
     * Query the stamp duty rate table of the formula database with purchase amount, state and buyer type.
     *
     * @return cursor with the matching rates, or null if the database is not open
     */
    public Cursor queryFormulaDb(final double purchaseAmount, final String state, StampDutyResult.BuyerType buyerType, String[] columns) {

        Cursor returnCursor = null;

        formulaDatabase = DatabaseUtilities.openDatabase((FragmentActivity) mContext, DATABASE_NAME);

        query = new StringBuilder();
        // The amount is written in as a number, and a row matches when LowestRange <= amount <=
        // HighestRange, with both ends included. For example, 500000 matches a row from 300000 to
        // 750000. The buyer type is matched by enum ordinal, and the state is the only bound
        // argument.
        query.append(DV_LO_COL).append(" <= ").append(purchaseAmount);
        query.append(" AND ");
        query.append(DV_HI_COL).append(" >= ").append(purchaseAmount);
        query.append(" AND ");
        query.append(STATE_COL).append(" = ?");
        query.append(" AND ");
        query.append(BUYER_TYPE_COL).append(" = ").append(buyerType.ordinal());

        // When the rate database did not open, no query runs and null is returned.
        if (formulaDatabase != null && formulaDatabase.isOpen()) {
            returnCursor = formulaDatabase.query(TABLE_NAME, columns, query.toString(), new String[]{String.valueOf(state)}, null, null, null);
        }

        return returnCursor;
    }

    /**
     * The list holds a single schema; createStampDutyTable takes the one at index 0.
     */
    private List<String> getTableSchemas() {
        List<String> schemas;
        schemas = new ArrayList<String>();
        schemas.add("CREATE TABLE IF NOT EXISTS " +
                RESULTS_TABLE + "(" +
                "id INTEGER PRIMARY KEY," +
                COLUMN_NAME + " TEXT, " +
                COLUMN_DATE + " NUMERIC, " +
                "moduleId TEXT, " +
                "loanResults TEXT, " +
                COLUMN_STAMP_DUTY + " REAL, " +
                COLUMN_TRANSFER_REGISTRATION + " REAL, " +
                COLUMN_MORTGAGE_FEE + " REAL, " +
                COLUMN_TOTAL_FEES + " REAL" + ")");
        return schemas;
    }

    /**
     * Returns true when the open call gave back a database. An SQLiteException leaves checkDB
     * null, so the result is false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = DatabaseUtilities.openDatabase((FragmentActivity) mContext, DATABASE_NAME);
            checkDB.close();
        } catch (SQLiteException e) {
            // database can't be opened
        }

        return checkDB != null;
    }
}
