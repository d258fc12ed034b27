/*
 * Module wrapper for the borrowing calculator: onCreateView lets the parent set up, then
 * createContainerView puts a fresh BorrowingCalculatorFragment into the activity's content area.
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

/**
 * Loads the Borrowing calculator Fragment module
 */
public class BorrowingCalculatorModule extends SmartCalculatorModuleBase {

	private static final String TAG = BorrowingCalculatorModule.class
			.getSimpleName();

	public static BorrowingCalculatorModule newInstance() {
		BorrowingCalculatorModule frag = new BorrowingCalculatorModule();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView: savedInstanceState="
				+ savedInstanceState + ",");

		return createContainerView(null);
	}

	@Override
	public ViewGroup createContainerView(View container) {

		// This swap is not added to the back stack, unlike the calculator's move to its results
		// screen. Null is returned because the calculator fragment, not this module, supplies the
		// UI.
		FragmentManager fm = mSmartActivity.getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    ft.replace(R.id.view_content, BorrowingCalculatorFragment.newInstance());
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    ft.commit();

		return null;
	}

}
