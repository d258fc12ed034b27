/*
 * Hosts a FormSubmitFragment in the activity's content view and drives it from the options menu.
 * onCreate copies the configured success and failure messages into static fields, which the
 * fragment reads when an upload comes back. onCreateView builds the fragment from the configured
 * mboId and swaps it in. Submit shows a wait dialog and then has the fragment gather its view data
 * and upload it. Cancel pops the back stack.
 */
package com.lormeno.mobileapp.modules.form;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.Arrays;
import java.util.List;

public class FormSubmitModule extends SmartModuleBase
{
	
	private static final String TAG = FormSubmitModule.class.getSimpleName();

	/**
	 * Static, so these are shared by every instance and each onCreate overwrites them. They stay
	 * null until the first onCreate runs. FormSubmitFragment falls back to FAILURE_RESPONSE when a
	 * response's MESSAGE is empty.
	 */
	public static String SUCCESS_RESPONSE 	= null;
	public static String FAILURE_RESPONSE 	= null;
	
	/**
	 * Set only in createContainerView, so menu handling depends on the view having been created
	 * first.
	 */
	private FormSubmitFragment formFrag;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SUCCESS_RESPONSE 	= mModuleConfigData.successMessage;
		FAILURE_RESPONSE	= mModuleConfigData.failureMessage;
	}
	
	/**
	 * we must create our own content view
	 */
	@Override
	public View createContainerView(View container)
	{
		String mboId = mModuleConfigData.mboId;

		// The mboId reaches the fragment through its arguments bundle under "key_mboId".
		formFrag = FormSubmitFragment.newInstance(mboId);
		
		ModuleUtilities.replaceFragment(mSmartActivity,
										R.id.view_content,
										formFrag,
										FragmentTransaction.TRANSIT_FRAGMENT_FADE,
										false);
		// The argument is returned unchanged, so the null passed from onCreateView makes the
		// module return a null view and the fragment supplies all visible content.
		return container;
	}
	
	/**
	 * Creates the view by placing the form fragment into the content view
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst)
	{
		Log.d(TAG, "onCreateView:");
		super.onCreateView(inflater, container, savedInst);
		
		View view = createContainerView(null);

		return view;
	}

	@Override
	protected String analyticsTracker()
	{
		return(analyticsFormatter(mModuleConfigData.displayName, "InputView"));
	}
	
	/**
	 * fill in the menu with the submit and cancel items
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d(TAG, "onCreateOptionsMenu: ");

		// The menu is cleared before the items are appended, so repeated menu creation does not
		// stack duplicate Submit and Cancel entries.
		mSmartOptionsMenu.clearMenu();
		
		final List<SmartOptionsMenuItem> FORM_MENUITEMS = Arrays.asList(
				new SmartOptionsMenuItem(R.id.options_menu_item_reg_submit, R.string.options_menu_item_Submit, R.drawable.ic_check),
				new SmartOptionsMenuItem(R.id.options_menu_item_reg_cancel, R.string.options_menu_item_Cancel, R.drawable.ic_remove));
		
		mSmartOptionsMenu.appendItemListToOptionsMenu(FORM_MENUITEMS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
			
		//	Show the submit and cancel buttons
		AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_reg_submit, true);
		AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_reg_cancel, true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		switch (item.getItemId())
		{
			/**
			 * Handle the form submission.
			 */
			case R.id.options_menu_item_reg_submit: 
				// The order is wait dialog, then getViewData, then uploadData(null). If
				// createContainerView has not run yet, formFrag is null here and this case throws
				// NullPointerException.
				mSmartActivity.showWaitDialog();
				formFrag.getViewData();
				formFrag.uploadData(null);
				break;
			case R.id.options_menu_item_reg_cancel:
				mSmartActivity.smartPopBackStackImmediate(true);
				break;
		}

		// Both handled cases still fall through to the base class, which decides the return value.
		return(super.onOptionsItemSelected(item));
	}
}
