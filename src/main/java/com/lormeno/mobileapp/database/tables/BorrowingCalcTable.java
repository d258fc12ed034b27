package com.lormeno.mobileapp.database.tables;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * BorrowingCalcTable Manages the Database implementation for the
 * Borrowing Calculator to store the users previous results.
 */

public class BorrowingCalcTable extends CalculatorDataTable {

    // Constants
    public static final String RESULTS_TABLE                    = "results_borrowing";
    /**
     * Same value as RESULTS_TABLE, so both names refer to the same table.
     */
    public static final String CALC_BORROWING                   = "results_borrowing";
    public static final String COLUMN_DATE                      = "date";

    //Bundle keys
    public static final String BUNDLE_RESULTS                   = "result";
    /**
     * Same key string as BUNDLE_RESULTS, so the two values overwrite each other in one Bundle.
     */
    public static final String BUNDLE_BORROWING_CAPACITY        = "result";


    // Database Columns
    public static final String COLUMN_LOAN_TERM                 = "loanTerm";
    public static final String COLUMN_INTEREST_RATE             = "interestRate";
    public static final String COLUMN_MONTHLY_PAYMENT           = "monthlyPayment";
    public static final String COLUMN_NAME                      = "name";
    /**
     * The constant is named for module type, but the column it names is "moduleId", matching the
     * master table's RMT_COL_MODULE_ID.
     */
    public static final String COLUMN_MODULE_TYPE               = "moduleId";
    public static final String COLUMN_BORROWING_POWER           = "borrowingPower";
    public static final String COLUMN_APPLICANT1_NET_INCOME     = "netIncome1";
    public static final String COLUMN_APPLICANT2_NET_INCOME     = "netIncome2";
    public static final String COLUMN_GROSS_MONTHLY_RENT        = "grossMonthly";
    public static final String COLUMN_OTHER_NET_INCOME          = "otherNetIncome";
    public static final String COLUMN_OTHER_LOAN_REPAYMENT      = "otherLoanRepayments";
    public static final String COLUMN_TOTAL_CREDIT_LIMIT        = "totalCreditCardLimit";
    public static final String COLUMN_SINGLE_COUPLE             = "singleOrCouple";
    public static final String COLUMN_DEPENDANTS                = "dependents";

    //Constructor
    public BorrowingCalcTable(Context context) {
        super(context);
    }

    /**
     * Create Borrowing Table
     * Creates the master table and the borrowing calculator database entries
     *
     * @return Return result to indicate a successful event
     */
    public boolean createBorrowingTable() {
        boolean returnValue = true;
        createTable();
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        // Only the first schema is added; getTableSchemas currently returns one statement.
        createSQLTableQueries.add(getTableSchemas().get(0));
        try {
            db.beginTransaction();
            for(String query : createSQLTableQueries) {
                if (query != null) {
                    DebugLog.d("Create Table SQL: " + query);
                    // CREATE TABLE IF NOT EXISTS makes repeated calls harmless once the table
                    // exists.
                    db.execSQL(query);
                }
                queryCount++;
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            DebugLog.e(e);
            // The failed statement stays in createSQLTableQueries.
            db.endTransaction();
            mDatabaseManager.closeDatabase();
            return false;
        }
        // Commits only if setTransactionSuccessful ran; otherwise the transaction rolls back.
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
        List<String> returnValue = new ArrayList<>();
        String query = "CREATE TABLE IF NOT EXISTS " + RESULTS_TABLE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +               // Incrementive, auto assigned
                COLUMN_NAME + " TEXT," +                                 // Name
                COLUMN_DATE + " NUMERIC, " +                             // Date
                COLUMN_MODULE_TYPE + " TEXT," +                          // Module Type
                COLUMN_APPLICANT1_NET_INCOME + " REAL," +                // Net Income 01
                COLUMN_APPLICANT2_NET_INCOME + " REAL, " +               // Net Income 02
                COLUMN_GROSS_MONTHLY_RENT  + " REAL," +                  // Gross Monthly Rent
                COLUMN_OTHER_NET_INCOME + " REAL, " +                    // Other Net Income
                COLUMN_OTHER_LOAN_REPAYMENT + " REAL," +                 // Other Loan/Repayments
                COLUMN_TOTAL_CREDIT_LIMIT  + " REAL, " +                 // Total Credit Card Limit
                COLUMN_SINGLE_COUPLE + " REAL," +                        // Single or Couple
                COLUMN_DEPENDANTS + " REAL, " +                          // Dependants
                COLUMN_RESULTS + " TEXT, " +                             // Loan results
                COLUMN_INTEREST_RATE + " REAL," +                        // Interest Rate
                COLUMN_LOAN_TERM + " REAL, " +                           // Loan term
                COLUMN_MONTHLY_PAYMENT + " REAL," +                      // Monthly Payment
                COLUMN_BORROWING_POWER + " REAL" + ")";                  // Borrowing Power
        returnValue.add(query);
        return returnValue;
    }
}
