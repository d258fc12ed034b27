/*
 * Hosts the repayment calculator. onCreateView commits a transaction that places a new
 * RepaymentCalculatorFragment into R.id.view_content and returns null, so this fragment adds no
 * view of its own.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;

public class RepaymentCalculatorModule extends SmartCalculatorModuleBase {

	/**
	 * Log lines from this class are tagged with CustomTextModule's simple name.
	 */
	private static final String TAG = CustomTextModule.class.getSimpleName();

	public static RepaymentCalculatorModule newInstance() {
            RepaymentCalculatorModule frag = new RepaymentCalculatorModule();

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d(TAG, "onCreateView: savedInstanceState=" + savedInstanceState + ",");

		return createContainerView(null);
	}

	/**
	 * The container argument is ignored. The transaction is not added to the back stack, so Back
	 * does not undo the swap, and null is returned.
	 */
	@Override
	public ViewGroup createContainerView(View container) {
        FragmentManager fm = mSmartActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.view_content, RepaymentCalculatorFragment.newInstance());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
		return null;
	}

}
