/*
 * Checks the three loan calculators' formulas by typing into their input screens and catching the
 * result each screen hands on. `show` adds a fragment to a fresh activity, `type` and `select` set
 * its inputs, and `click` presses the calculate button. `click` returns the `result` parcelable
 * from the bundle that the overridden `OnResultsReady` stored in `mResult`, or null when the
 * screen delivered nothing. The expected values are traced from loan amortisation, present value
 * and the stamp duty formulas in the test's own rate rows.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three loan calculators' formulas, driven through their input screens; the results handed to
 * the details screen are checked against values worked out by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    private Bundle mResult;

    @Before
    public void setUp() {
        Singletons.reset(DatabaseManager.class);
    }

    /**
     * Executing the pending transaction right away creates the fragment's view, so `findViewById`
     * works as soon as this returns.
     */
    private Fragment show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    private void select(Fragment f, int spinnerId, int position) {
        ((Spinner) f.getView().findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection callback run before the next calculation reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T click(Fragment f, int buttonId) {
        // Cleared first, so a click that produces no result returns null rather than the previous
        // one.
        mResult = null;
        f.getView().findViewById(buttonId).performClick();
        return mResult == null ? null : (T) mResult.getParcelable("result");
    }

    @Test
    public void repaymentIsTheAmortisedMonthlyPaymentSpreadOverTheSchedule() {
        Fragment f = show(new RepaymentCalculatorFragment() {
            @Override
            public void OnResultsReady(Bundle bundle) {
                mResult = bundle;
            }
        });
        // The dollar and percent signs are accepted in the inputs.
        type(f, R.id.editTextLoanRepayAmount, "$300000");
        type(f, R.id.editTextRepayInterestRate, "6%");
        select(f, R.id.spinnerRePaymentSchedule, 2);
        RepaymentResult monthly = click(f, R.id.buttonRepayCalculate);
        // Position 2 is monthly: 300000 at 6%/12 = 0.005 over 360 payments is
        // 300000·0.005/(1−1.005^−360) = 1798.65.
        assertEquals(1798.65, monthly.getResultPayment(), 0.005);
        assertEquals(0.06, monthly.getInterestRate(), 1e-9);
        assertEquals(30, monthly.getLoanTerm());
        assertEquals(RepaymentResult.PaymentSchedule.Monthly, monthly.getPaymentSchedule());

        select(f, R.id.spinnerRePaymentSchedule, 0);
        // Position 0 spreads the same loan into 1560 payments over 30 years, 415.07 each.
        assertEquals(415.07, this.<RepaymentResult>click(f, R.id.buttonRepayCalculate).getResultPayment(), 0.005);
        select(f, R.id.spinnerRePaymentSchedule, 1);
        ((SeekBar) f.getView().findViewById(R.id.seekBarRepayLoanTerm)).setProgress(14);
        RepaymentResult fortnightly = click(f, R.id.buttonRepayCalculate);
        // The loan term is the seek bar progress plus one: 14 gives 15 years, paid fortnightly at
        // 1168.42.
        assertEquals(15, fortnightly.getLoanTerm());
        assertEquals(1168.42, fortnightly.getResultPayment(), 0.005);

        select(f, R.id.spinnerPaymentType, 1);
        RepaymentResult interestOnly = click(f, R.id.buttonRepayCalculate);
        // Interest only is 300000·0.06/12 = 1500. The result reports a monthly schedule even
        // though fortnightly is still selected.
        assertEquals(1500.0, interestOnly.getResultPayment(), 1e-9);
        assertEquals(RepaymentResult.PaymentType.InterestOnly, interestOnly.getPaymentType());
        assertEquals(RepaymentResult.PaymentSchedule.Monthly, interestOnly.getPaymentSchedule());

        type(f, R.id.editTextLoanRepayAmount, "");
        assertNull("no amount, no result", click(f, R.id.buttonRepayCalculate));
        type(f, R.id.editTextLoanRepayAmount, ".");
        // Both an empty amount and a lone "." produce no result; the toast asks for a loan amount.
        assertNull("no number, no result", click(f, R.id.buttonRepayCalculate));
        assertEquals(f.getString(R.string.repay_please_enter_loan_amount), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void borrowingIsThePresentValueOfTheMonthlySurplusAtTheRatePlusTwo() {
        Fragment f = show(new BorrowingCalculatorFragment() {
            @Override
            public void OnResultsReady(Bundle bundle) {
                mResult = bundle;
            }
        });
        type(f, R.id.editTextNetIncome1, "5000");
        type(f, R.id.editTextNetIncome2, "3000");
        type(f, R.id.editTextRentalIncome1, "1000");
        type(f, R.id.editTextLoanRepayed, "500");
        type(f, R.id.editTextTotalCreditCardLimit, "10000");
        type(f, R.id.editTextDependants, "1");
        select(f, R.id.spinnerCouple, 1);
        BorrowingResult couple = click(f, R.id.buttonCalculate);
        // Income is 5000+3000 plus 80% of 1000 rent. Outgoings are the 500 repayment, 3% of the
        // 10000 card limit, and 2259 living costs for a couple with one dependant: 8800 − 3059 =
        // 5741.
        assertEquals("8000 + 800 - (500 + 300 + 2259 living costs)", 5741.0, couple.getMonthlyPayments(), 1e-9);
        // 5741 a month discounted at 7.75%/12 over 360 months gives 801354.25, with no rate or
        // term typed.
        assertEquals("at 7.75% over 30 years", 801354.25, couple.getResultsBorrowing(), 0.01);

        f.getView().findViewById(R.id.buttonReset).performClick();
        type(f, R.id.editTextNetIncome1, "4000");
        type(f, R.id.editTextLivingExpense, "3000");
        type(f, R.id.editTextInterestRate, "6%");
        ((SeekBar) f.getView().findViewById(R.id.seekBarBorrowingLoanTerm)).setProgress(19);
        BorrowingResult single = click(f, R.id.buttonCalculate);
        assertEquals("the entered costs are above the single's 1250", 1000.0, single.getMonthlyPayments(), 1e-9);
        // 1000·(1−(1+0.08/12)^−240)/(0.08/12) = 119554.29.
        assertEquals(119554.29, single.getResultsBorrowing(), 0.01);

        type(f, R.id.editTextNetIncome1, "1000");
        type(f, R.id.editTextLivingExpense, "");
        // Income 1000 with no living costs entered falls back to the single's 1250, a negative
        // surplus, so the result is 0.
        assertEquals("a shortfall against the single's 1250 borrows nothing", 0.0, this.<BorrowingResult>click(f, R.id.buttonCalculate).getResultsBorrowing(), 0);
    }

    @Test
    public void stampDutyEvaluatesTheFormulasOfTheMatchingRateRow() {
        Fragment f = show(new StampDutyCalculatorFragment() {
            @Override
            public void OnResultsReady(Bundle bundle) {
                mResult = bundle;
            }
        });
        SQLiteDatabase rates = SQLiteDatabase.openOrCreateDatabase(f.getActivity().getDatabasePath("mobileappdb.sqlite"), null);
        // Replaces the copied rate table with three rows of this test. `DV` in a formula is the
        // purchase price, and BuyerType 1 is the first-time buyer row.
        rates.execSQL("DROP TABLE IF EXISTS StampDutyRate"); // the shipped rates, copied on start: rows of our own here
        rates.execSQL("CREATE TABLE StampDutyRate (State TEXT, BuyerType INTEGER, LowestRange REAL, HighestRange REAL,"
                + " Formula TEXT, TransferFee TEXT, MortgageRegFee REAL)");
        rates.execSQL("INSERT INTO StampDutyRate VALUES ('New South Wales', 0, 0, 1000000, 'DV * 0.04 - 500', '100 + DV * 0.001', 150)");
        rates.execSQL("INSERT INTO StampDutyRate VALUES ('New South Wales', 1, 0, 1000000, '', '', 150)");
        rates.execSQL("INSERT INTO StampDutyRate VALUES ('Victoria', 0, 0, 1000000, 'DV * 0.05', '', 0)");
        rates.close();

        type(f, R.id.editTextStampDutyPurchasePrice, "500000");
        StampDutyResult nsw = click(f, R.id.buttonStampDutyCalculate);
        // NSW row: 500000·0.04 − 500 = 19500 duty, 100 + 500 = 600 transfer fee, plus the 150
        // mortgage fee, 20250 in all.
        assertEquals(19500.0, nsw.getStampDuty(), 1e-9);
        assertEquals(600.0, nsw.getTransferRegFee(), 1e-9);
        assertEquals(20250.0, nsw.getTotalFees(), 1e-9);
        assertEquals(StampDutyResult.SelectedState.NewSouthWales, nsw.getSelectedState());

        ((CheckBox) f.getView().findViewById(R.id.checkBoxStampDutyFirstTimeBuyer)).setChecked(true);
        // The first-time buyer row has empty formulas, so only its 150 mortgage fee remains.
        assertEquals("first-time buyers' row", 150.0, this.<StampDutyResult>click(f, R.id.buttonStampDutyCalculate).getTotalFees(), 1e-9);

        select(f, R.id.spinnerStampDutyState, 7);
        ((CheckBox) f.getView().findViewById(R.id.checkBoxStampDutyFirstTimeBuyer)).setChecked(false);
        // Spinner position 7 selects the Victoria row: 500000·0.05 = 25000.
        assertEquals(25000.0, this.<StampDutyResult>click(f, R.id.buttonStampDutyCalculate).getStampDuty(), 1e-9);

        type(f, R.id.editTextStampDutyPurchasePrice, "2000000");
        // 2000000 is above every row's HighestRange, so no row matches, no result is delivered and
        // a toast says the fees cannot be calculated.
        assertNull(click(f, R.id.buttonStampDutyCalculate));
        assertEquals(f.getString(R.string.stamp_duty_cannot_calculate_fees), ShadowToast.getTextOfLatestToast());
    }
}
