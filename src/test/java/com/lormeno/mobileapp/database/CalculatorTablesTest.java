/*
 * Creates the three loan-calculator result tables and saves one result in each. Each save also
 * adds a master row that records the result table's name and new row id. The test then reads the
 * master list and opens each saved result through its master entry.
 */
package com.lormeno.mobileapp.database;

import static com.lormeno.mobileapp.database.DbTestSupport.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.database.tables.BorrowingCalcTable;
import com.lormeno.mobileapp.database.tables.CalculatorDataTable;
import com.lormeno.mobileapp.database.tables.RepaymentCalcTable;
import com.lormeno.mobileapp.database.tables.StampDutyCalcTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The loan calculators' saved results. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTablesTest {

	/**
	 * Each calculator's details screen saves a result; SmartCalculatorViewSaveDialog lists them newest first
	 * and opens each one's text.
	 */
	@Test
	public void savedResultsAreListedAndOpened() throws Exception {
		DbTestSupport.reset();
		// The activity is only built, not run through its lifecycle, and serves as the Context for
		// the tables.
		FragmentActivity activity = Robolectric.buildActivity(SmartApplicationImpl.class).get();
		assertTrue(new BorrowingCalcTable(activity).createBorrowingTable());
		assertTrue(new RepaymentCalcTable(activity).createRepaymentTable());
		assertTrue(new StampDutyCalcTable(activity).createStampDutyTable());
		save("results_borrowing", 1000, "'House'", "borrowingPower", 350000);
		save("results_repayment", 3000, "'Car'", "resultPayment", 420.5);
		save("results_stamp", 2000, "'Flat'", "stampDuty", 9000);

		CalculatorDataTable master = new CalculatorDataTable(activity);
		List<ContentValues> saved = master.getResultMasterTable();
		// The order follows the dates: Car (3000), then Flat (2000), then House (1000), newest
		// first.
		assertEquals(Arrays.asList("'Car'", "'Flat'", "'House'"), column(saved, "name"));
		for (ContentValues entry : saved) {
			// Each master entry leads to its own result row through the tableName and objectId it
			// holds.
			Cursor cursor = master.getSelectedResults(entry);
			assertTrue(cursor.moveToFirst());
			assertEquals("results of " + entry.getAsString("name"), cursor.getString(cursor.getColumnIndex("loanResults")));
			cursor.close();
		}
	}

	/** As the details fragments' SaveTask: the result row, then a master row pointing at it. */
	private static void save(String table, long date, String name, String resultColumn, double result) {
		// save writes through the shared DatabaseManager, so the tables must already exist.
		DatabaseManager db = DatabaseManager.getInstance();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("date", date);
		values.put("moduleId", table);
		values.put(resultColumn, result);
		values.put("loanResults", "results of " + name);
		// insertRow returns -1 on failure, which the next line rejects.
		long id = db.insertRow(table, values);
		assertTrue(id != -1);
		// The same values object is reused for the master row: the result fields are removed and
		// the link fields added, so name, date and moduleId carry over.
		values.remove(resultColumn);
		values.remove("loanResults");
		values.put("objectId", id);
		values.put("tableName", table);
		assertTrue(db.insertRow("result_master_table", values) != -1);
	}
}
