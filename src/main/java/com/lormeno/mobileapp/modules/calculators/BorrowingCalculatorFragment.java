/*
 * Borrowing-capacity calculator screen. It reads incomes, commitments, living expenses,
 * dependants, household type, interest rate and loan term from the form, estimates how much could
 * be borrowed, and shows the outcome on a BorrowingDetailsFragment. When Calculate is tapped,
 * values are parsed into fields, and doCalc derives the monthly surplus and turns it into a loan
 * amount with the standard annuity present-value formula. The results reach the details screen as
 * a Parcelable BorrowingResult in a Bundle, while the loan term is kept up to date by the seek bar
 * between taps.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.BorrowingCalcTable;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.utilities.AppUtility;

public class BorrowingCalculatorFragment extends ModuleViewBase {

	private int couples = 0;
	private int singles = 0;
	private int dependants = 0;
	/**
	 * Loan term in years. The seek bar overwrites it with progress + 1, so progress 0 means a
	 * one-year term.
	 */
	private int term = 30;
	private double netIncome1;
	private double netIncome2;
	private double rentalIncome;
	private double otherIncome;
	private double loanRepay;
	private double creditLimit;
	private double inputExpense;
	/**
	 * Monthly living expense derived from household size. doCalc uses the larger of this and the
	 * user's own figure.
	 */
	private double calculatedExpense;
	private double defaultExpense;
	private double interestRate;
	
	// Fragment Views
	private EditText editTextNetIncome1;
	private EditText editTextNetIncome2;
	private EditText editTextRentalIncome1;
	private EditText editTextOtherIncome;
	private EditText editTextLivingExpense;
	private EditText editTextLoanRepay;
	private EditText editTextCreditLimit;
	private EditText editTextDependent;
	private EditText editTextInterestRate;
	private SeekBar seekBarLoanTerm;
	private TextView textViewCurrentTerm;
	private Spinner spinnerCouple;

	public static BorrowingCalculatorFragment newInstance() {
		BorrowingCalculatorFragment frag = new BorrowingCalculatorFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calc_borrowing_capacity_module, null);
		prepareBorrowingCalulator(v);

		return v;
	}

	private void prepareBorrowingCalulator(View view) {
		editTextNetIncome1 = (EditText) view.findViewById(R.id.editTextNetIncome1);
		editTextNetIncome2 = (EditText) view.findViewById(R.id.editTextNetIncome2);
		editTextRentalIncome1 = (EditText) view.findViewById(R.id.editTextRentalIncome1);
		editTextOtherIncome = (EditText) view.findViewById(R.id.editTextOtherIncome);
		editTextLivingExpense = (EditText) view.findViewById(R.id.editTextLivingExpense);
		editTextLoanRepay = (EditText) view.findViewById(R.id.editTextLoanRepayed);
		editTextCreditLimit = (EditText) view.findViewById(R.id.editTextTotalCreditCardLimit);
		editTextDependent = (EditText) view.findViewById(R.id.editTextDependants);
		editTextInterestRate = (EditText) view.findViewById(R.id.editTextInterestRate);
		seekBarLoanTerm = (SeekBar) view.findViewById(R.id.seekBarBorrowingLoanTerm);
		textViewCurrentTerm = (TextView) view.findViewById(R.id.textViewBorrowingCurrent);
		spinnerCouple = (Spinner) view.findViewById(R.id.spinnerCouple);
		ArrayAdapter<BorrowingResult.BorrowingCouple> coupleAdapter = new ArrayAdapter<BorrowingResult.BorrowingCouple>(getActivity(),
				R.layout.calc_spinner, BorrowingResult.BorrowingCouple.values());
		spinnerCouple.setAdapter(coupleAdapter);
		
		seekBarLoanTerm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is zero-based while terms start at one; for example, progress 24 shows
				// and stores a 25-year term.
				textViewCurrentTerm.setText(""+(progress+1));
				term = progress+1;
			}
		});
		
		view.findViewById(R.id.buttonCalculate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Blank or non-numeric entries become 0 through parseDouble and parseInt instead
				// of stopping the calculation.
				netIncome1 = parseDouble(editTextNetIncome1.getText().toString());
				netIncome2 = parseDouble(editTextNetIncome2.getText().toString());
				otherIncome = parseDouble(editTextOtherIncome.getText().toString());
				rentalIncome = parseDouble(editTextRentalIncome1.getText().toString());
				loanRepay = parseDouble(editTextLoanRepay.getText().toString());
				creditLimit = parseDouble(editTextCreditLimit.getText().toString());
				inputExpense = parseDouble(editTextLivingExpense.getText().toString());
				dependants = parseInt(editTextDependent.getText().toString());
				
				String interest = editTextInterestRate.getText().toString();
				
				// When AppUtility.isValidString rejects the text, the rate falls back to 5.75. A
				// percent sign is stripped afterwards, so "6.5%" becomes 6.5.
				if(AppUtility.isValidString(interest) == false)
				{
					interest = "5.75";

				}
				
				interest = interest.replace("%", "");
				
				interestRate = parseDouble(interest);
				
				// Position 0 makes singles 1 and position 1 makes couples 1. Any other position
				// leaves both as they were from the previous calculation.
				if(spinnerCouple.getSelectedItemPosition() == 0){
					singles = 1;
					couples = 0;
				} else if (spinnerCouple.getSelectedItemPosition() == 1){
					couples = 1;
					singles = 0;
				}
				
				doCalc();
			}
		});
		
		view.findViewById(R.id.buttonReset).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextNetIncome1.setText("");
				editTextNetIncome2.setText("");
				editTextRentalIncome1.setText("");
				editTextOtherIncome.setText("");
				editTextLoanRepay.setText("");
				editTextCreditLimit.setText("");
				editTextDependent.setText("");
				editTextLivingExpense.setText("");
				editTextInterestRate.setText("");
				// Progress 0 corresponds to a one-year term, matching the label text.
				seekBarLoanTerm.setProgress(0);
				textViewCurrentTerm.setText("1");
				spinnerCouple.setSelection(0);
			}
		});
	}
	
	/**
	 * Returns 0 for any text Double.parseDouble rejects, so unparsable fields count as zero.
	 */
	private double parseDouble(String parsee){
		double doubleReturn = 0;
		try {
			doubleReturn = Double.parseDouble(parsee);
		} catch (NumberFormatException nfe){
			
		}
		return doubleReturn;
	}
	
	private int parseInt(String parsee){
		int intReturn = 0;
		try {
			intReturn = Integer.parseInt(parsee);
		} catch (NumberFormatException nfe){
			
		}
		return intReturn;
	}
	
	private void doCalc() {
		BorrowingResult result = new BorrowingResult();
		
		// All operands are ints, so the division truncates. One single with no dependants gives
		// 15003 / 12 = 1250. A couple with two dependants gives (21811 + 10602) / 12 = 32413 / 12
		// = 2701.
		calculatedExpense = ((singles * 15003) + (couples * 21811) + (dependants * 5301)) /12;
		
		// Whichever is larger wins, so entering an expense below the derived figure has no effect.
		defaultExpense = (calculatedExpense > inputExpense) ? calculatedExpense : inputExpense;
		
		// Monthly surplus: both net incomes plus 80% of rental income plus other income, minus
		// loan repayments, 3% of the credit limit and the chosen expense. For example, incomes of
		// 4000 and 3000 with 1000 rent, nothing else and an expense of 2701 give 7000 + 800 - 2701
		// = 5099.
		final double monthlyPayments = (netIncome1 + netIncome2) + (rentalIncome * .8) + otherIncome
				- (loanRepay + (creditLimit * .03) + defaultExpense);
		
		// Present value of the surplus paid monthly for 12 * term months at a monthly rate of
		// (interestRate + 2) / 1200, so the rate is assessed two points higher. With 5.75 that is
		// 7.75 / 1200 ≈ 0.006458 per month.
		double resultBorrowing = monthlyPayments
				* (1 - (1 * (1 / (Math.pow(1 + ((interestRate + 2) / 1200), (12 * term)))))) / ((interestRate + 2) / 1200);

		
		// A negative surplus gives a negative amount, so the amount is floored at zero;
		// monthlyPayments itself is stored unclamped.
		if(resultBorrowing < 0){
			resultBorrowing = 0;
		}
		
		result.setNetIncome1(netIncome1);
		result.setNetIncome2(netIncome2);
		result.setOtherIncome(otherIncome);
		result.setRentalIncome(rentalIncome);
		result.setLoanRepay(loanRepay);
		result.setCreditLimit(creditLimit);
		result.setInterestRate(interestRate);
		result.setCouples(couples);
		result.setSingles(singles);
		result.setDependants(dependants);
		result.setInputExpense(inputExpense);
		result.setTerm(term);
		result.setResultsBorrowing(resultBorrowing);
		result.setMonthlyPayments(monthlyPayments);
		
		// The result travels as a Parcelable under the key "result" in the bundle given to
		// BorrowingDetailsFragment.newInstance.
		Bundle bundle = new Bundle();
		bundle.putParcelable("result", result);
		OnResultsReady(bundle);
	}
	
	/**
	 * Replaces the calculator in view_content with the details screen and adds the swap to the
	 * back stack, so Back returns to the calculator.
	 */
	public void OnResultsReady(Bundle bundle){

		FragmentManager fm = mSmartActivity.getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.view_content, BorrowingDetailsFragment.newInstance(bundle));
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
	    ft.commit();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Asks BorrowingCalcTable to create its table each time the activity is created, before
		// the parent's onActivityCreated runs.
		new BorrowingCalcTable(getActivity()).createBorrowingTable();
		
		super.onActivityCreated(savedInstanceState);
		
	}

}
