/*
 * Shows a repayment calculation result passed in the fragment arguments, builds a plain-text
 * summary of it for email, and saves it to the database on request. onCreateView reads the
 * arguments and calls prepareRepaymentResults, which fills the text views, builds calcResults and
 * wires the Email and Save buttons. Save opens a name dialog, whose button packs the values into
 * ContentValues for SaveTask. SaveTask inserts a row into results_repayment, then reuses the same
 * ContentValues, stripped down, to insert a linking row into result_master_table. The fields
 * paymentType, calcResults and result are set by prepareRepaymentResults and read later by the
 * button handlers, so the buttons depend on that method having run first.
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

public class RepaymentDetailsFragment extends ModuleViewBase {

	private final static String TAG = RepaymentDetailsFragment.class.getSimpleName();

	private Bundle bundle;
	/**
	 * Plain-text summary built once in prepareRepaymentResults; the email button and the save
	 * dialog both read it at click time.
	 */
	StringBuilder calcResults;
	String paymentType = null;
	/**
	 * Holds the dialog name after SQL escaping, so it includes the surrounding single quotes.
	 */
	String saveName;
	RepaymentResult result;

	/**
	 * The bundle is expected to carry a Parcelable RepaymentResult under the key "result", which
	 * prepareRepaymentResults reads.
	 */
	public static RepaymentDetailsFragment newInstance(Bundle bundle) {
		RepaymentDetailsFragment frag = new RepaymentDetailsFragment();		
		frag.setArguments(bundle);
		return frag;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calc_repayment_result_module, null);
		bundle = this.getArguments();		
		if(bundle != null) {
			prepareRepaymentResults(v);
		}
		return v;
	}

	private void prepareRepaymentResults(View v) {
		
		String paymentString = null;

		ContentValues repaymentValues = new ContentValues();

		// The percent format multiplies by 100, so a rate stored as 0.05125 shows as "5.125%",
		// with at most three fraction digits.
		NumberFormat interestRateFormat = NumberFormat.getPercentInstance(Locale.US);
		interestRateFormat.setMaximumFractionDigits(3);

		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
		// Zero fraction digits rounds amounts to whole dollars, e.g. 350000.6 formats as
		// "$350,001".
		currencyFormat.setMaximumFractionDigits(0);

		calcResults = new StringBuilder();

		Bundle bundle = this.getArguments();		
		if(bundle != null) {
			result = bundle.getParcelable("result");

			// Only ordinal 1 counts as interest only; every other payment type ordinal is shown as
			// principal and interest.
			if(result.getPaymentType().ordinal() == 1) {
				paymentType = "Interest Only";
			} else {
				paymentType = "Principal & Interest"; 
			}

			String loanPayment = currencyFormat.format(result.getResultPayment()); 
			String interestRate = interestRateFormat.format(result.getInterestRate());
			String loanTerm = String.valueOf(result.getLoanTerm());
			String mortgageAmount = currencyFormat.format(result.getLoanAmount());

			((TextView) v.findViewById(R.id.textViewRepayInterestRate)).setText(interestRate); 
			((TextView) v.findViewById(R.id.textViewRepayLoanAmount)).setText(mortgageAmount); 		 
			((TextView) v.findViewById(R.id.textViewRepayLoanTerm)).setText(loanTerm);

			// For any schedule other than the three handled here, paymentString stays null and the
			// occurrence label keeps its layout text.
			switch(result.getPaymentSchedule()) {
			case Monthly:
				paymentString = this.getActivity().getString(R.string.repay_montly_payment);
				((TextView) v.findViewById(R.id.textViewRepayOccurence)).setText(paymentString);
				break;
			case Fortnightly:
				paymentString = this.getActivity().getString(R.string.repay_fort_nightly_payment);
				((TextView) v.findViewById(R.id.textViewRepayOccurence)).setText(paymentString);
				break;
			case Weekly:
				paymentString = this.getActivity().getString(R.string.repay_weekly_payment);
				((TextView) v.findViewById(R.id.textViewRepayOccurence)).setText(paymentString);
				break;
			default:
				break;
			}

			((TextView) v.findViewById(R.id.textViewRepayPayment)).setText(loanPayment);

			// The summary lists the header, the four inputs, the result line and the disclaimer;
			// this exact text is emailed and is also saved in the loanResults column.
			calcResults.append("REPAYMENT CALCULATOR").append("\n\n").append("REPAYMENT CALCULATIONS");
			calcResults.append("\n").append(this.getActivity().getString(R.string.repay_loan_amount)).append(": ").append(mortgageAmount);
			calcResults.append("\n");
			calcResults.append(this.getActivity().getString(R.string.payment_type)).append(": ").append(paymentType);
			calcResults.append("\n");
			calcResults.append(this.getActivity().getString(R.string.interest_rate)).append(": ").append(interestRate);
			calcResults.append("\n");
			calcResults.append(this.getActivity().getString(R.string.loan_term)).append(": ").append(loanTerm);
			calcResults.append("\n\n").append("RESULTS\n");
			calcResults.append(paymentString).append(" ").append(loanPayment).append("\n\n");
			calcResults.append(this.getActivity().getString(R.string.disclaimer_title)).append("\n");
			calcResults.append(this.getActivity().getString(R.string.disclaimer)).append("\n");		

		}

		Button buttonEmail = (Button) v.findViewById(R.id.buttonRepayEmail);
		buttonEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentUtils.sendEmail(getActivity(), "Calculation Results", calcResults.toString());  
			}
		});

		Button buttonSave = (Button) v.findViewById(R.id.buttonRepaySave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				showMyDialog();				
			}
		});
	}     

	// POPUP Dialog
	public void showMyDialog() {

		// Set up Popup Dialog with Edit Text Name for Save
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.calc_popup_dialag);
		dialog.setTitle("Save Results");
		dialog.setCancelable(true);
		dialog.show();
		final EditText name = (EditText) dialog.findViewById(R.id.editTextName);
		final  Button saveButton = (Button) dialog.findViewById(R.id.saveName);
		saveButton.setOnClickListener(new Button.OnClickListener(){

			public void onClick(View v) {
				
				final ContentValues contentValues = new ContentValues();				
				// sqlEscapeString wraps the text in single quotes and doubles any inner quotes, so
				// "Home" is stored as 'Home'; the saved-results list strips these quotes when it
				// displays the name.
				saveName = DatabaseUtils.sqlEscapeString(name.getText().toString());
				contentValues.put("paymentType", paymentType);
				contentValues.put("loanResults", calcResults.toString());
				contentValues.put("resultPayment", result.getResultPayment());
				contentValues.put("interestRate", result.getInterestRate());		
				contentValues.put("loanTerm", result.getLoanTerm());
				contentValues.put("loanAmount", result.getLoanAmount());
				contentValues.put("name", saveName);	
				// The save time is stored as epoch milliseconds.
				contentValues.put("date", Calendar.getInstance().getTime().getTime());
				contentValues.put("moduleId", TAG);
				// The schedule is stored by ordinal, so saved rows depend on the enum keeping its
				// order.
				contentValues.put("paymentSchedule", result.getPaymentSchedule().ordinal());
				// The dialog closes before the insert starts; the database work runs off the UI
				// thread in SaveTask.
				dialog.dismiss();
				new SaveTask().execute(contentValues);
			}
		});
	}

	// Async task to save data to database
	private class SaveTask extends AsyncTask<ContentValues, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(ContentValues ...params ) {
			boolean success = false;
			final DatabaseManager myDb = DatabaseManager.getInstance();
			// A return value of -1 marks a failed insert; in that case the master row is never
			// written and the task reports failure.
			long modifiedId = myDb.insertRow("results_repayment", params[0]);
			if (modifiedId != -1) {
				// Removing the calculation columns leaves only name, date and moduleId, which are
				// the fields the master table row shares with the detail row.
				params[0].remove("resultPayment");
				params[0].remove("interestRate");
				params[0].remove("loanTerm");
				params[0].remove("loanAmount");
				params[0].remove("paymentSchedule");
				params[0].remove("paymentType");
				params[0].remove("loanResults");

				// Link the saved row into the result master table
				params[0].put("objectId", modifiedId);
				params[0].put("tableName", "results_repayment");

				// Success requires both inserts; if only the first succeeds, the detail row stays
				// without a master entry and the fail toast is shown.
				modifiedId = myDb.insertRow("result_master_table", params[0]);
				if (modifiedId != -1) {
					success = true;									
				}
			} 
			return success;
		}

		@Override
		protected void onPreExecute() {

		}
		@Override
		protected void onPostExecute(Boolean result) {

			// Runs on the UI thread after doInBackground and shows a toast for success or failure.
			if (result) {
				Toast.makeText(getActivity(), R.string.repay_save_success, Toast.LENGTH_SHORT).show(); 
			} else {
				Toast.makeText(getActivity(), R.string.repay_save_fail, Toast.LENGTH_SHORT).show(); 
			}
		}
	}
}
