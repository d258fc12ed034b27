/*
 * Shows one borrowing-capacity result taken from the fragment arguments under "result", builds a
 * plain-text report of its inputs and outputs, and lets the user email that report or save it
 * under a name. onCreateView calls prepareBorrowingResults only when arguments exist. That method
 * fills the result and calcResults fields, which the Email button, the save dialog and SaveTask
 * later read. Saving runs from the naming dialog to a ContentValues row to SaveTask, which writes
 * to results_borrowing and, only if that insert succeeds, adds an index row to result_master_table
 * before showing a toast.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.utilities.IntentUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class BorrowingDetailsFragment extends ModuleViewBase {
    private static final String TAG = BorrowingDetailsFragment.class.getSimpleName();

    /**
     * Set from the arguments in prepareBorrowingResults and read later by the save dialog's
     * listener, so saving relies on that method having run first.
     */
    private BorrowingResult result;
    private Bundle bundle;
    /**
     * Built once each time the view is created; the Email button and the save row both read it at
     * click time, so both carry the same text.
     */
    StringBuilder calcResults;
    /**
     * Holds the dialog's name after DatabaseUtils.sqlEscapeString, which returns it wrapped in
     * single quotes with inner quotes doubled; that escaped form is what gets stored.
     */
    private String saveName;

    public static BorrowingDetailsFragment newInstance(Bundle bundle) {
        BorrowingDetailsFragment frag = new BorrowingDetailsFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calc_borrowing_capacity_result_module, null);

        // Without arguments the bare layout is returned, and the buttons get no listeners because
        // they are wired inside prepareBorrowingResults.
        bundle = getArguments();
        if (bundle != null) {
            prepareBorrowingResults(v);
        }

        return v;
    }

    private void prepareBorrowingResults(View v) {
        // The US locale makes the output the same on every device: currency such as "$1,234.50",
        // grouped integers, and percentages with at most two fraction digits.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);
        NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.US);
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        percentFormat.setMaximumFractionDigits(2);

        String borrowingPower = null;
        calcResults = new StringBuilder();

        Bundle bundle = getArguments();
        if (bundle!=null) {
            // The report below dereferences result, so the "result" key must hold a
            // BorrowingResult.
            result  = bundle.getParcelable("result");

            // Formatted once and reused in the RESULTS section, so the on-screen figure and the
            // report always match.
            borrowingPower = currencyFormat.format(result.getResultsBorrowing());
            currencyFormat.format(result.getMonthlyPayments());

            ((TextView)v.findViewById(R.id.textViewBorrowingPower)).setText(borrowingPower);
        }


        calcResults.append(" BORROWING POWER").append("\n\n");

        //Inputs
        calcResults.append("NET MONTHLY INCOME\n");
        calcResults.append(getActivity().getString(R.string.applicant_1)).append(": ").append(currencyFormat.format(result.getNetIncome1())).append("\n");
        calcResults.append(getActivity().getString(R.string.applicant_2)).append(": ").append(currencyFormat.format(result.getNetIncome2())).append("\n");
        calcResults.append(getActivity().getString(R.string.other_income)).append(": ").append(currencyFormat.format(result.getOtherIncome())).append("\n");
        calcResults.append(getActivity().getString(R.string.rental_income)).append(": ").append(currencyFormat.format(result.getRentalIncome())).append("\n\n");

        calcResults.append("MONTHLY EXPENSES\n");
        calcResults.append(getActivity().getString(R.string.loan_borrowing)).append(": ").append(currencyFormat.format(result.getLoanRepay())).append("\n");
        calcResults.append(getActivity().getString(R.string.total_credit_card_limit)).append(": ").append(currencyFormat.format(result.getCreditLimit())).append("\n");

        // Only a value of exactly 1 prints Couple; 0 or any other number prints Single.
        if (result.getCouples() == 1) {
            calcResults.append("Status").append(": ").append("Couple").append("\n");
        } else {
            calcResults.append("Status").append(": ").append("Single").append("\n");
        }

        calcResults.append(getActivity().getString(R.string.dependants)).append(": ").append(numberFormat.format(result.getDependants())).append("\n");
        calcResults.append(getActivity().getString(R.string.monthly_living_expense)).append(": ").append(currencyFormat.format(result.getInputExpense())).append("\n\n");

        calcResults.append("PROPOSED LOAN\n");
        // The stored rate is a percentage, so dividing by 100 turns 5.75 into 0.0575, which prints
        // as "5.75%".
        calcResults.append(getActivity().getString(R.string.interest_rate)).append(": ").append(percentFormat.format(result.getInterestRate() / 100)).append("\n");
        calcResults.append(getActivity().getString(R.string.loan_term)).append(": ").append(numberFormat.format(result.getTerm())).append("\n\n");

        calcResults.append("RESULTS\n");
        calcResults.append("\n");
        calcResults.append(getActivity().getString(R.string.loan_borrowing_power)).append(": ").append(borrowingPower).append("\n\n");
        calcResults.append(getActivity().getString(R.string.disclaimer_title)).append("\n");
        calcResults.append(getActivity().getString(R.string.disclaimer)).append("\n");

        // Save only opens the naming dialog; nothing is written until the dialog's own Save button
        // is pressed.
        Button buttonSave = (Button)v.findViewById(R.id.buttonBorrowingSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMyDialog();
            }
        });

        Button buttonEmail = (Button)v.findViewById(R.id.buttonBorrowingEmail);
        buttonEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The email body is the whole report exactly as it was built above.
                IntentUtils.sendEmail(getActivity(), "Calculation Results", calcResults.toString());
            }
        });

    }

    /**
     * Cancelling or dismissing the dialog saves nothing; only its Save button builds the row and
     * starts SaveTask.
     */
    private void showMyDialog() {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.calc_popup_dialag);
            dialog.setTitle("Save Results");
            dialog.setCancelable(true);
            dialog.show();

            final EditText name = (EditText)dialog.findViewById(R.id.editTextName);
            Button save = (Button)dialog.findViewById(R.id.saveName);
            save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues contentValues = new ContentValues();
                    saveName = DatabaseUtils.sqlEscapeString(name.getText().toString());
                    contentValues.put("netIncome1", result.getNetIncome1());
                    contentValues.put("netIncome2", result.getNetIncome2());
                    // Rental income is stored under the grossMonthly key.
                    contentValues.put("grossMonthly", result.getRentalIncome());
                    contentValues.put("otherLoanRepayments",result.getLoanRepay());
                    contentValues.put("totalCreditCardLimit",result.getCreditLimit());
                    contentValues.put("singleOrCouple",result.getCouples());
                    contentValues.put("dependents", result.getDependants());
                    contentValues.put("interestRate", result.getInterestRate());
                    contentValues.put("loanTerm", result.getTerm());
                    // The formatted text report is stored alongside the raw numbers.
                    contentValues.put("loanResults", calcResults.toString());
                    contentValues.put("borrowingPower", result.getResultsBorrowing());
                    contentValues.put("monthlyPayment", result.getMonthlyPayments());
                    contentValues.put("name", saveName);
                    // Stored as epoch milliseconds.
                    contentValues.put("date", Calendar.getInstance().getTime().getTime());
                    // The simple class name, "BorrowingDetailsFragment", marks which module
                    // produced the row.
                    contentValues.put("moduleId", TAG);

                // The dialog closes before the inserts start; the inserts run off the UI thread in
                // SaveTask.
                dialog.dismiss();
                new SaveTask().execute(contentValues);

                }
            });

    }


    /**
     * Only values[0] is used. The same object is first inserted whole and then reshaped for the
     * master table.
     */
    private class SaveTask extends AsyncTask<ContentValues, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(ContentValues... values) {
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            // insertRow returns -1 on failure; any other value is taken as the new row id.
            long saveResult = databaseManager.insertRow("results_borrowing", values[0]);

            Boolean success = false;
            // The calculator fields are stripped so that only name, date and moduleId remain. Then
            // objectId, the row id from the first insert, and tableName are added so the master
            // row points back at the detail row.
            if (saveResult != -1) {
                //populate master table after saving to our database
                values[0].remove("borrowingPower");
                values[0].remove("monthlyPayment");
                values[0].remove("netIncome1");
                values[0].remove("netIncome2");
                values[0].remove("grossMonthly");
                values[0].remove("otherNetIncome");
                values[0].remove("otherLoanRepayments");
                values[0].remove("totalCreditCardLimit");
                values[0].remove("singleOrCouple");
                values[0].remove("dependents");
                values[0].remove("interestRate");
                values[0].remove("loanTerm");
                values[0].remove("loanResults");
                values[0].put("objectId", saveResult);
                values[0].put("tableName", "results_borrowing");

                // Success needs both inserts to succeed. If this second insert fails, the
                // results_borrowing row is kept and the failure toast is shown.
                success = databaseManager.insertRow("result_master_table", values[0]) != -1;

            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread once doInBackground returns, so showing a Toast here is
            // allowed.
            if (result) {
                Toast.makeText(getActivity(), R.string.borrowing_save_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.borrowing_save_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
