/*
 * Module wrapper that, when its view is created, commits a transaction putting
 * StampDutyCalculatorFragment into the activity's view_content container.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;

public class StampDutyCalculatorModule extends SmartCalculatorModuleBase {
	private static final String TAG = StampDutyCalculatorModule.class.getSimpleName();
	
	
	private RelativeLayout mSelfLayout = null;
	private static int mSelfLayoutId = 0;
	
	public static StampDutyCalculatorModule newInstance() {
		StampDutyCalculatorModule frag = new StampDutyCalculatorModule();		
		return frag;
	}	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView: savedInstanceState=" + savedInstanceState + ","  );
		// The container argument is ignored, so null is passed.
		return createContainerView(null);  
	} 	
	
	@Override
	public ViewGroup createContainerView(View container) {	
		// This transaction is not added to the back stack, unlike the move to the details screen.
		FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.view_content, StampDutyCalculatorFragment.newInstance());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);	
		ft.commit(); 				
		// mSelfLayout is never assigned in this class, so the returned view is null and the form
		// shows only through view_content.
		return mSelfLayout;
	} 
}
