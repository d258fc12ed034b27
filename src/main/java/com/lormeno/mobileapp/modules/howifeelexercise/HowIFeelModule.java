/*
 * Sets up the module's content: when its view is created, it stores the configured mboId in a
 * public static field and puts a new CalendarFragment into the content view. onCreateView
 * delegates to createContainerView, which returns null, so the module supplies no view of its own.
 */
package com.lormeno.mobileapp.modules.howifeelexercise;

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
  public static String mHIFModuleMboId = null;
  
  public HowIFeelModule newInstance()
  {
    HowIFeelModule frag = new HowIFeelModule();
    return frag;
  }// newInstance
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreateView: How I Feel Module");
    ViewGroup view = createContainerView(null);
    return view;
  }// onCreateView
 
  /*
   * Show the calendar fragment in the content view.
   */
  @Override
  public ViewGroup createContainerView(View container)
  {
    Log.d(TAG, "createContainerView:");
    // The static field is overwritten on every createContainerView call.
    mHIFModuleMboId = mModuleConfigData.mboId;
    // false here, unlike the true that CalendarFragment passes when it opens a mood.
    FragmentTransactionUtils.replaceFragment(mSmartActivity, CalendarFragment.newInstance(), R.id.view_content, false);
    return null;
    
  }// createContainerView
  
  
}// HowIFeelModule
