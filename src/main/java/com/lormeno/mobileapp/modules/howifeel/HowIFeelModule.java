/*
 * Records the configured mboId in a static field and places a fresh CalendarFragment in the
 * activity's content view. The module contributes no view of its own: createContainerView returns
 * null, and onCreateView passes that on.
 */
package com.lormeno.mobileapp.modules.howifeel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.howifeel.extras.FragmentTransactionUtils;

public class HowIFeelModule extends SmartModuleBase
{	
	private static final String TAG = HowIFeelModule.class.getSimpleName();
	/**
	 * Static, so it is shared and overwritten each time a module instance builds its container.
	 */
	public static String mHIFModuleMboId = null;

	public HowIFeelModule newInstance()
	{
		HowIFeelModule frag = new HowIFeelModule(); 
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.d (TAG, "onCreateView: How I Feel Module");
		View view = createContainerView(null);
		
		return(view);
	}
	
	/**
	 * Create our containers and adapters
	 */
	@Override
	public ViewGroup createContainerView(View container)
	{
		Log.d(TAG, "createContainerView:");
		
		mHIFModuleMboId = mModuleConfigData.mboId;
		
		//	ADD the calendar
		FragmentTransactionUtils.replaceFragment(mSmartActivity, CalendarFragment.newInstance(), R.id.view_content, false);
		
		return(null);
	}
}
