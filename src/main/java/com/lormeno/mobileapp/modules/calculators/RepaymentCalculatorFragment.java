/*
 * Collects a loan amount, annual interest rate, term in years, payment schedule and payment type,
 * works out the regular repayment, and hands the result to RepaymentDetailsFragment.
 * prepareBorrowingCalulator wires up the views, and its listeners keep paymentType, term and the
 * input strings in fields. The Calculate button maps the schedule spinner, checks that both texts
 * are non-empty, then calls doCalc. doCalc parses the texts, applies an amortising or
 * interest-only formula, and packs a RepaymentResult into a Bundle under "result". OnResultsReady
 * then swaps in the details screen on the back stack.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.RepaymentCalcTable;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;

public class RepaymentCalculatorFragment extends ModuleViewBase {
    private static final String TAG = RepaymentCalculatorFragment.class.getSimpleName();

    private RepaymentResult.PaymentSchedule paymentOccurence = RepaymentResult.PaymentSchedule.Weekly;
    /**
     * The default of 30 years matches the Reset button, which sets seek-bar progress 29, which the
     * listener turns into a term of 30.
     */
    private int term = 30;
    private RepaymentResult.PaymentType paymentType = RepaymentResult.PaymentType.PrincipalAndInterest;

    private String inputLoanAmount;
    private String inputInterestRate;

    private EditText editTextLoanAmount;
    private EditText editTextInterestRate;
    private Spinner spinnerSchedule;
    private Spinner spinnerPaymentType;
    private Button buttonCalculate;
    private Button buttonReset;
    private SeekBar seekBarLoanTerm;

    public static RepaymentCalculatorFragment newInstance() {
        RepaymentCalculatorFragment frag = new RepaymentCalculatorFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calc_repayment_module, null);
        prepareBorrowingCalulator(v);

        return v;
    }

    private void prepareBorrowingCalulator(View v) {

        editTextLoanAmount = (EditText) v.findViewById(R.id.editTextLoanRepayAmount);
        editTextInterestRate = (EditText) v.findViewById(R.id.editTextRepayInterestRate);
        spinnerSchedule = (Spinner) v.findViewById(R.id.spinnerRePaymentSchedule);
        spinnerPaymentType = (Spinner) v.findViewById(R.id.spinnerPaymentType);
        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 1 means interest only. It forces the schedule to position 2, which the
                // Calculate handler maps to Monthly, and locks the spinner, because the
                // interest-only amount is never rescaled to weekly or fortnightly.
                if (pos == 1) {
                    spinnerSchedule.setSelection(2);
                    spinnerSchedule.setEnabled(false);
                    paymentType = RepaymentResult.PaymentType.InterestOnly;
                } else {
                    spinnerSchedule.setEnabled(true);
                    paymentType = RepaymentResult.PaymentType.PrincipalAndInterest;

                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Calculate maps the schedule by index rather than by the selected item, so the enum's
        // declaration order and the index checks below must agree.
        ArrayAdapter<RepaymentResult.PaymentSchedule> paymentAdapter = new ArrayAdapter<RepaymentResult.PaymentSchedule>(getActivity(), R.layout.calc_spinner, RepaymentResult.PaymentSchedule.values());
        spinnerSchedule.setAdapter(paymentAdapter);
        spinnerSchedule.setSelection(2);

        ArrayAdapter<RepaymentResult.PaymentType> typeAdapter = new ArrayAdapter<RepaymentResult.PaymentType>(getActivity(), R.layout.calc_spinner, RepaymentResult.PaymentType.values());
        spinnerPaymentType.setAdapter(typeAdapter);

        buttonCalculate = (Button) v.findViewById(R.id.buttonRepayCalculate);
        buttonCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLoanAmount = editTextLoanAmount.getText().toString();
                inputInterestRate = editTextInterestRate.getText().toString();
                // Positions 0 and 1 map to Weekly and Fortnightly; any other position maps to
                // Monthly.
                if (spinnerSchedule.getSelectedItemPosition() == 0) {
                    paymentOccurence = RepaymentResult.PaymentSchedule.Weekly;
                } else if (spinnerSchedule.getSelectedItemPosition() == 1) {
                    paymentOccurence = RepaymentResult.PaymentSchedule.Fortnightly;
                } else {
                    paymentOccurence = RepaymentResult.PaymentSchedule.Monthly;
                }
                // Only emptiness is checked here; non-numeric text is caught in doCalc, which
                // shows the same toasts.
                if (inputLoanAmount.length() == 0) {
                    Toast.makeText(getActivity(), R.string.repay_please_enter_loan_amount, Toast.LENGTH_LONG).show();
                } else if (inputInterestRate.length() == 0) {
                    Toast.makeText(getActivity(), R.string.repay_please_enter_interest_rate, Toast.LENGTH_LONG).show();
                } else {
                    doCalc();
                }
            }
        });

        buttonReset = (Button) v.findViewById(R.id.buttonRepayReset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextLoanAmount.setText("");
                // The reset text includes "%", which doCalc strips before parsing.
                editTextInterestRate.setText("5.75%");
                seekBarLoanTerm.setProgress(29);
            }

        });

        final TextView textViewLoanTerm = (TextView) v.findViewById(R.id.textViewRepayCurrent);
        seekBarLoanTerm = (SeekBar) v.findViewById(R.id.seekBarRepayLoanTerm);
        seekBarLoanTerm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Progress is 0-based, so progress 0 gives 1 year and progress 29 gives 30 years.
                term = progress + 1;
                textViewLoanTerm.setText("" + term);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });



    }

    /**
     * Returns 0 instead of throwing when the text is not a number.
     */
    private double parseDouble(String parsee) {
        double retval = 0;
        try {
            retval = Double.parseDouble(parsee);
        } catch (java.lang.NumberFormatException e) {

        }
        return retval;
    }

    /**
     * Same as parseDouble: integer text that fails to parse gives 0.
     */
    private int parseInt(String parsee) {
        int retval = 0;
        try {
            retval = Integer.parseInt(parsee);
        } catch (java.lang.NumberFormatException e) {

        }
        return retval;
    }

    private void doCalc() {
        RepaymentResult resultObject = new RepaymentResult();

        double loanAmount;
        double interestRate;
        try {
            // Stripping "$" lets "$250000" parse as 250000; text with a thousands comma such as
            // "250,000" still throws and shows the toast.
            loanAmount = Double.parseDouble(inputLoanAmount.replace("$", ""));
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), R.string.repay_please_enter_loan_amount, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            interestRate = Double.parseDouble(inputInterestRate.replace("%", ""));
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), R.string.repay_please_enter_interest_rate, Toast.LENGTH_LONG).show();
            return;
        }

        double monthlyPayments = 0;
        // Counts monthly periods for every schedule; weekly and fortnightly amounts are derived
        // from the monthly figure below.
        int iterations = term * 12; // monthly payments

        // Interest only is one month's interest, L×rate/1200, so 100000 at 5.75 gives about
        // 479.17.
        if(paymentType == RepaymentResult.PaymentType.InterestOnly) {
            monthlyPayments = (loanAmount * interestRate / 1200.0);
        } else {
            // Annuity formula with monthly rate r = rate/1200: payment = r×L / (1 − (1+r)^−n). For
            // example, 100000 at 5.75% over 30 years (n = 360) gives about 583.57 a month.
            monthlyPayments = (interestRate / 1200.0) * loanAmount / (1 - 1 / Math.pow(1 + interestRate / 1200, iterations));

            // Spreads a year's monthly payments over the chosen periods: 583.57×12/52 ≈ 134.67
            // weekly, or 583.57×12/26 ≈ 269.34 fortnightly.
            if (paymentOccurence == RepaymentResult.PaymentSchedule.Weekly)
                monthlyPayments = (12 * monthlyPayments) / 52.0;
            else if (paymentOccurence == RepaymentResult.PaymentSchedule.Fortnightly)
                monthlyPayments = (12 * monthlyPayments) / 26.0;
        }

        // Stored as a fraction, so 5.75 becomes 0.0575.
        resultObject.setInterestRate(interestRate / 100);
        resultObject.setLoanTerm(term);
        resultObject.setLoanAmount(loanAmount);
        resultObject.setPaymentSchedule(paymentOccurence);
        resultObject.setResultPayment(monthlyPayments);
        resultObject.setPaymentType(paymentType);

        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable("result", resultObject);
        OnResultsReady(resultBundle);
    }

    /**
     * addToBackStack lets Back return to this calculator with its inputs still in place.
     */
    public void OnResultsReady(Bundle bundle) {
        FragmentManager fm = mSmartActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.view_content, RepaymentDetailsFragment.newInstance(bundle));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Calls createRepaymentTable on a RepaymentCalcTable built from the activity before passing
     * control to the superclass.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        RepaymentCalcTable repaymentCalcTable = new RepaymentCalcTable(getActivity());

        repaymentCalcTable.createRepaymentTable();
        super.onActivityCreated(savedInstanceState);
    }


}
