package com.lormeno.mobileapp.database.tables;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * RepaymentCalcTable Manages the Database implementation for the
 * Repayment Calculator to store the users previous results.
 */

public class RepaymentCalcTable extends CalculatorDataTable {

    // Constants
    public static final String RESULTS_TABLE                = "results_repayment";
    public static final String COLUMN_DATE                  = "date";

    //Bundle keys
    public static final String BUNDLE_RESULT                = "result";

    // Database Columns
    public static final String COLUMN_LOAN_TERM             = "loanTerm";
    public static final String COLUMN_INTEREST_RATE         = "interestRate";
    public static final String COLUMN_RESULT_PAYMENT        = "resultPayment";
    public static final String COLUMN_LOAN_AMOUNT           = "loanAmount";
    public static final String COLUMN_NAME                  = "name";
    public static final String COLUMN_PAYMENT_TYPE          = "paymentType";
    public static final String COLUMN_PAYMENT_SCHEDULE      = "paymentSchedule";


    //Constructor
    public RepaymentCalcTable(Context context) {
        super(context);
    }

    /**
     * Create Table
     * Creates the master table and the repayment calculator database entries
     *
     * @return Return result to indicate a successful event
     */
    public boolean createRepaymentTable() {
        boolean returnValue = true;
        createTable();
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        createSQLTableQueries.add(getTableSchemas().get(0));
        try {
            db.beginTransaction();
            for(String query : createSQLTableQueries) {
                if (query != null) {
                    DebugLog.d("Create Table SQL: " + query);
                    db.execSQL(query);
                }
                queryCount++;
            }
        } catch (SQLException e) {
            DebugLog.e(e);
            // End the unsuccessful transaction and close the database before returning.
            db.endTransaction();
            mDatabaseManager.closeDatabase();
            return false;
        }
        // Marked successful only after the loop finishes; an exception in the loop returns before
        // reaching this line.
        db.setTransactionSuccessful();
        db.endTransaction();
        mDatabaseManager.closeDatabase();
        return returnValue;
    }

    /**
     * Create our create Sql Table statements and return them so that we can create them
     *
     * @return the create table statements
     */
    private List<String> getTableSchemas() {
        // Uses RMT_COL_MODULE_ID for the module column, so its name matches the master table's
        // "moduleId".
        List<String> returnValue = new ArrayList<>();
        String query = "CREATE TABLE IF NOT EXISTS " + RESULTS_TABLE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +               // Incrementive, auto assigned
                COLUMN_NAME + " TEXT," +                                 // Name
                COLUMN_DATE + " NUMERIC, " +                             // Date
                RMT_COL_MODULE_ID + " TEXT," +                           // Module Type
                COLUMN_LOAN_AMOUNT + " REAL," +                          // Loan Amount
                COLUMN_INTEREST_RATE + " REAL, " +                       // Interest Rate
                COLUMN_LOAN_TERM + " REAL," +                            // Loan term
                COLUMN_RESULT_PAYMENT + " REAL, " +                      // Loan Payment!
                COLUMN_RESULTS + " TEXT, " +                             // Loan results
                COLUMN_PAYMENT_TYPE + " NUMERIC, " +                     // Payment Type
                COLUMN_PAYMENT_SCHEDULE + " NUMERIC" + ")";              // Loan Repayment Schedule

        returnValue.add(query);
        return returnValue;
    }
}
