/*
 * Shows a finished stamp duty calculation and lets the user email it or save it. onCreateView
 * inflates the layout and, when arguments exist, prepareStampDutyResults unpacks the parcelled
 * StampDutyResult, fills four currency-formatted text views, builds a plain-text summary in
 * calcResults and wires the Email and Save buttons. Email sends calcResults unchanged, while Save
 * opens a name dialog whose own Save button packs the figures into ContentValues and hands them to
 * SaveTask. On a background thread, SaveTask writes one row to results_stamp and then, reusing the
 * same values, an index row to result_master_table, and reports the outcome in a toast.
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

public class StampDutyDetailsFragment extends ModuleViewBase {

	private static final String TAG = StampDutyDetailsFragment.class.getSimpleName();
	/**
	 * Set from the arguments in prepareStampDutyResults and read again by the save dialog, so the
	 * dialog relies on that method having run first.
	 */
	private StampDutyResult result;
	private Bundle bundle;
	private String saveName;
	/**
	 * Summary text built once per view; the email button and the saved loanResults column both use
	 * this same text.
	 */
	StringBuilder calcResults;

	/**
	 * Each constant's name doubles as a database column key through toString, so renaming a
	 * constant changes the column written.
	 */
	public enum RecordColumn { id, name, date, moduletype, stampDuty , transferRegistration , mortgageFee,totalFees};
	
	/**
	 * The bundle must carry a StampDutyResult under the key "result", which
	 * prepareStampDutyResults reads.
	 */
	static StampDutyDetailsFragment newInstance(Bundle bundles) {
		StampDutyDetailsFragment frag = new StampDutyDetailsFragment();
		frag.setArguments(bundles);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calc_stamp_duty_results_module, null);
		bundle = getArguments();
		// Without arguments the view is returned unfilled and neither button gets a listener.
		if (bundle != null) { 
			prepareStampDutyResults(v); 
		}
		return v;
	}

	/**
	 * Get details of Calculation for Stamp Duty
	 * Display in this TextView with appropriate format
	 * do conclusion properly
	 * **/
	private void prepareStampDutyResults(View view){

		TextView textViewStampDutyResult,textViewStampDutyMortgageFee,
		textViewStampDutyTransferRegistrationStamp,textViewStampDutyTotalFees;
		String mortgageFee = null, stampDuty = null, totalFees = null, registrationFees = null;
		// Formats in US style, so 1234.5 becomes "$1,234.50"; the same formatter feeds both the
		// screen and the email text.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
		calcResults = new StringBuilder();

		bundle = getArguments();
		if (bundle != null) {
			result			 	= bundle.getParcelable("result");
			mortgageFee			= nf.format(result.getMortgageFee());
			stampDuty			= nf.format(result.getStampDuty());
			registrationFees	= nf.format(result.getTransferRegFee());
			totalFees			= nf.format(result.getTotalFees());

			textViewStampDutyResult		 		= (TextView)view.findViewById(R.id.textViewStampDutyResult);
			textViewStampDutyMortgageFee		= (TextView)view.findViewById(R.id.textViewStampDutyMortgageFee);
			textViewStampDutyTransferRegistrationStamp = (TextView)view.findViewById(R.id.textViewStampDutyTransferRegistration);
			textViewStampDutyTotalFees 			= (TextView)view.findViewById(R.id.textViewStampDutyTotalFees);

			textViewStampDutyResult 			.setText(stampDuty);
			textViewStampDutyMortgageFee 		.setText(mortgageFee);
			textViewStampDutyTransferRegistrationStamp 	.setText(registrationFees);
			textViewStampDutyTotalFees 			.setText(totalFees);

		}

		//append to email
		calcResults.append("STAMP DUTY").append("\n\n");
		calcResults.append("FEES").append("\n");
		calcResults.append(mSmartActivity.getString(R.string.stamp_duty_purchase_price)).append(": ").append(nf.format(result.getPurchasePrice())).append("\n");
		calcResults.append(mSmartActivity.getString(R.string.stamp_duty_state)).append(": ").append(result.getSelectedState()).append("\n");

		// Matches on the BuyerType constant names, so these strings must follow any rename of
		// Investment or firstTime; none falls through to the last branch.
		if (result.getBuyerType().name().equals("Investment")) {
			calcResults.append(mSmartActivity.getString(R.string.stamp_duty_investment)).append(": ").append(	"Yes" 	).append("\n").append(	"First Home Buyer: No"	).append("\n\n");
		} else if (result.getBuyerType().name().equals("firstTime")){
			calcResults.append(mSmartActivity.getString(R.string.stamp_duty_first_time_buyer)).append(": ").append(	"Yes" 	).append("\n").append(	"Investment: No"		).append("\n\n");
		}else {
			calcResults.append("Investor: No" + "  \n First Time Buyer: No ").append("\n\n");
		}

		calcResults.append("RESULTS").append("\n");
		calcResults.append(mSmartActivity.getString(R.string.stamp_duty)).append(stampDuty); 					calcResults.append("\n");
		calcResults.append(mSmartActivity.getString(R.string.stamp_duty_transfer_registration)).append(" ").append(registrationFees); 	calcResults.append("\n");
		calcResults.append(mSmartActivity.getString(R.string.stamp_duty_mortgage_fee)).append(" ").append(mortgageFee);  		calcResults.append("\n");
		calcResults.append(mSmartActivity.getString(R.string.stamp_duty_total_fees)).append(" ").append(totalFees).append("\n\n");
		calcResults.append(mSmartActivity.getString(R.string.disclaimer_title)).append("\n");
		calcResults.append(mSmartActivity.getString(R.string.disclaimer)).append("\n");


		// Listeners are attached here rather than in onCreateView, so they exist only when a
		// result was shown.
		Button stampDutyEmailBtn = (Button) view.findViewById(R.id.buttonStampDutyEmail);
		stampDutyEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.sendEmail(mSmartActivity, "Calculation Results", calcResults.toString());
			}
		});

		Button stampDutySaveBtn = (Button) view.findViewById(R.id.buttonStampDutySave);
		stampDutySaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog();
			}
		});

	}
	
	// custom popup dialog for getting user input
	//method for calling dialog when Save button clicked
	public void showMyDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.calc_popup_dialag);
		dialog.setTitle("Save Results");
		dialog.setCancelable(true);
		dialog.show();
		final EditText name = (EditText) dialog.findViewById(R.id.editTextName);
		
		View saveButton = dialog.findViewById(R.id.saveName);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// sqlEscapeString wraps the text in single quotes and doubles any inner quotes, so
				// the stored name includes those quotes.
				saveName = DatabaseUtils.sqlEscapeString(name.getText().toString());
				// loanResults holds the email summary; SaveTask removes it, along with the four
				// fee columns, before the second insert.
				values.put("loanResults", calcResults.toString());
				values.put(RecordColumn.mortgageFee.toString(), result.getMortgageFee());
				values.put(RecordColumn.stampDuty.toString(), result.getStampDuty());
				values.put(RecordColumn.totalFees.toString(),result.getTotalFees() );
				values.put(RecordColumn.transferRegistration.toString(), result.getTransferRegFee());
				values.put(RecordColumn.name.toString(), saveName);
				// Current time in milliseconds since the epoch.
				values.put(RecordColumn.date.toString(), Calendar.getInstance().getTime().getTime());
				// Stores the simple class name, "StampDutyDetailsFragment", as the module tag.
				values.put("moduleId", StampDutyDetailsFragment.TAG);
				dialog.dismiss();
				// The insert runs off the UI thread, and the task modifies the values object
				// handed to it.
				new SaveTask().execute(values);
			}
		});
	}
	
	/**
	 * Two inserts in sequence: the result row first, then a master row that points back to it
	 * through objectId and tableName.
	 */
	private class SaveTask extends AsyncTask<ContentValues, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected Boolean doInBackground(ContentValues... params) {
			boolean success = false;
			DatabaseManager dbManager = DatabaseManager.getInstance();
			long resultId = dbManager.insertRow("results_stamp", params[0]);
			// -1 is the failure value from the first insert; in that case no master row is written
			// and false is returned.
			if (resultId != -1) {
				// The same ContentValues is trimmed down to the fields shared with the master
				// table, leaving name, date and moduleId.
				params[0].remove(RecordColumn.mortgageFee.toString());
				params[0].remove(RecordColumn.stampDuty.toString());
				params[0].remove(RecordColumn.totalFees.toString());
				params[0].remove(RecordColumn.transferRegistration.toString());
				params[0].remove("loanResults");
				params[0].put("objectId", resultId);
				params[0].put("tableName", "results_stamp");
				// Reports success only when both inserts return an id other than -1.
				success = dbManager.insertRow("result_master_table", params[0]) != -1 ? true : false;
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Shows one of two string resources, depending on whether both inserts succeeded.
			if (result) {
				Toast.makeText(getActivity(), R.string.stamp_duty_save_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.stamp_duty_save_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
