/*
 * Collects a purchase price, a state and buyer flags, evaluates the fee formulas stored in
 * StampDutyCalcTable, and opens StampDutyDetailsFragment with the result. The calculate button
 * copies the inputs into fields and calls doCalc. doCalc picks a buyer type and reads the Formula,
 * TransferFee and MortgageRegFee columns of the matching row. It replaces "DV" in each formula
 * string with the price and runs the string through queryFormula to get a number.
 * onActivityCreated calls createStampDutyTable before the user can request a calculation.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.StampDutyCalcTable;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;

public class StampDutyCalculatorFragment extends ModuleViewBase {
	/**
	 * Each constant's name is also a column name; doCalc uses these names to build the projection
	 * and to read the columns.
	 */
	public enum FormulaColumn {
		Formula,
		TransferFee,
		MortgageRegFee
	};

	private final static String TAG = StampDutyCalculatorFragment.class.getSimpleName();    

	private double purchasePrice;
	private String state;
	private Boolean isFirstTimeHomeBuyer;
	private Boolean isInvestment;
	private String[] columnSelection;
	private StampDutyResult.SelectedState selectedState;

	/**
	 * Placeholder token in stored formulas that is replaced by the purchase price before
	 * evaluation.
	 */
	private final String DV = "DV";

	public StampDutyCalculatorFragment() {
		super();
		columnSelection = new String[] {
				FormulaColumn.Formula.name(), 
				FormulaColumn.TransferFee.name(), 
				FormulaColumn.MortgageRegFee.name() 
		};		
	}

	public static StampDutyCalculatorFragment newInstance() {
		StampDutyCalculatorFragment frag = new StampDutyCalculatorFragment();		 
		return frag;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calc_stamp_duty_module, null);	
		prepareBorrowingCalulator(v);
		return v;
	}

	private void prepareBorrowingCalulator(View view) {

		// Views for input and Constraint views
		final EditText editTextPurchasePrice = (EditText)view.findViewById(R.id.editTextStampDutyPurchasePrice);

		Spinner spinnerState = (Spinner) view.findViewById(R.id.spinnerStampDutyState);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.calc_spinner, StampDutyResult.SelectedState.value());
		spinnerState.setAdapter(spinnerAdapter);
		// Index 1 is the default state, and the reset button restores it.
		spinnerState.setSelection(1);

		final CheckBox checkBoxFirstTime = (CheckBox) view.findViewById(R.id.checkBoxStampDutyFirstTimeBuyer);		

		final CheckBox checkBoxInvestment = (CheckBox) view.findViewById(R.id.checkBoxStampDutyInvestment);		

		final Spinner spinnerSelectedState = spinnerState;


		Button buttonCalculate = (Button) view.findViewById(R.id.buttonStampDutyCalculate);
		buttonCalculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInvestment = checkBoxInvestment.isChecked();
				isFirstTimeHomeBuyer = checkBoxFirstTime.isChecked();
				state = spinnerSelectedState.getSelectedItem().toString();	
				// The spinner position is used as an index into SelectedState.values(), so the
				// order of the list from value() must match the enum order.
				selectedState =StampDutyResult.SelectedState.values()[spinnerSelectedState.getSelectedItemPosition()];
				try {
					purchasePrice = Double.parseDouble(editTextPurchasePrice.getText().toString());
				} catch (NumberFormatException e) {
					// An empty or unparseable price becomes 0, and the calculation still runs.
					purchasePrice = 0;
				}
				doCalc();
			}
		});

		Button buttonReset = (Button) view.findViewById(R.id.buttonStampDutyReset);
		buttonReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editTextPurchasePrice.setText("");
				spinnerSelectedState.setSelection(1);				
				checkBoxFirstTime.setChecked(false);
				checkBoxInvestment.setChecked(false);		
			}
		});		
	}

	private void doCalc() {
		final StampDutyCalcTable mFormulaTable = new StampDutyCalcTable(getActivity());
		double stampDuty = 0;
		double transferRegFee = 0;
		double mortgageFee = 0;
		double totalFees = 0;		
		Bundle bundle;
		String formulaReplaced = null;
		String formula = null;
		String transferFee = null;
		StampDutyResult result = new StampDutyResult();
		StampDutyResult.BuyerType buyerType;
		// Investment takes precedence: if both boxes are checked, index 2 is used. Index 1 is used
		// for a first-time buyer only, and index 0 otherwise.
		if (isInvestment) {
			buyerType = StampDutyResult.BuyerType.values()[2];
		} else {  
			if (isFirstTimeHomeBuyer) {
				buyerType = StampDutyResult.BuyerType.values()[1];
			} else {
				buyerType = StampDutyResult.BuyerType.values()[0];
			}
		}
		Cursor c = mFormulaTable.queryFormulaDb(purchasePrice, state, buyerType, columnSelection);
		if (c != null) {
			if (c.moveToFirst()) {
				for (int i=0; i < FormulaColumn.values().length; i++) {
					final FormulaColumn currentColumn = FormulaColumn.values()[i];
					// Columns are looked up by name, so their order in the projection does not
					// matter.
					final int column = c.getColumnIndex(currentColumn.name()); 
					switch(currentColumn) {
					case Formula:
						formula = c.getString(column);
						break;
					case MortgageRegFee:
						mortgageFee = c.getDouble(column);
						break;
					case TransferFee:
						transferFee = c.getString(column);
						break;
					default:
						break;			
					}
				}
				c.close();	

				if (formula != null && formula.length() > 0)  {
					// With price 500000, "DV*0.04" becomes "500000.0*0.04", because
					// String.valueOf(double) keeps a ".0" suffix. queryFormula's first column is
					// then read as the duty.
					formulaReplaced = formula.replaceAll(DV, String.valueOf(purchasePrice));
					c = mFormulaTable.queryFormula(formulaReplaced);
					// If the formula query returns no row, stampDuty stays 0.
					if (c.moveToFirst()) {
						stampDuty = c.getDouble(0);
						c.close();
					}
				} else {
					stampDuty = 0.00;
				}

				if (transferFee != null && transferFee.length() > 0)  {
					formulaReplaced = transferFee.replaceAll(DV, String.valueOf(purchasePrice));
					c = mFormulaTable.queryFormula(formulaReplaced);
					if (c.moveToFirst()) {
						transferRegFee = c.getDouble(0);
						c.close();
					}
				} else {
					transferRegFee = 0;
				}


				// Example: duty 20000 + mortgage fee 150 + transfer fee 2000 gives a total of
				// 22150.
				totalFees = stampDuty + mortgageFee + transferRegFee;
				result.setStampDuty(stampDuty);
				result.setTransferRegFee(transferRegFee);
				result.setMortgageFee(mortgageFee);
				result.setTotalFees(totalFees);
				result.setBuyerType(buyerType);
				result.setSelectedState(selectedState);
				result.setPurchasePrice(purchasePrice);

				bundle = new Bundle();
				bundle.putParcelable("result", result);
				OnResultsReady(bundle);

			} else {
				// When no formula row matches the price, state and buyer type, the user gets a
				// toast and no results screen opens.
				c.close();
				Toast.makeText(getActivity(), R.string.stamp_duty_cannot_calculate_fees, Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getActivity(), R.string.stamp_duty_cannot_calculate_fees, Toast.LENGTH_SHORT).show();

		}
	}

	public void OnResultsReady(Bundle bundle) {
		// The details replace this form in view_content, and the transaction is added to the back
		// stack so Back returns to the form.
		final FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.view_content, StampDutyDetailsFragment.newInstance(bundle));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The stamp duty table is set up before the base class's onActivityCreated runs.
		final StampDutyCalcTable myCalcTable =  new StampDutyCalcTable(getActivity());
		myCalcTable.createStampDutyTable();
		super.onActivityCreated(savedInstanceState);		
	}

}
