/*
 * A module that shows one URL in a CustomTextFragment and adds web-navigation items to the options
 * menu. onCreate reads the URL and the web-controls flag, where launch arguments take priority
 * over the module configuration. createContainerView places the fragment in R.id.view_content, and
 * onOptionsItemSelected sends Back, Forward and Refresh to it, or to the base class when no
 * fragment exists yet.
 */
package com.lormeno.mobileapp.modules.customtext;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomTextModule extends SmartModuleBase {
	/**
	 * Compared without regard to case against the configured hasWebControls string.
	 */
	public static final String TRUE = "true";
	
	/**
	 * Set in createContainerView; menu items are only sent to the fragment once this is non-null.
	 */
	private CustomTextFragment mCTFragment;
	
	private boolean mHasWebControls;
	
	private String mUrl;
	
	public static CustomTextModule newInstance(){
		return new CustomTextModule();
	}
	/**
	 * The "urlToload" key must match the one read in onCreate; a module built with the no-argument
	 * factory uses the configuration values for both fields.
	 */
	public static CustomTextModule newInstance(boolean hasWebControls, String urlToLoad){
		Bundle arguments = new Bundle();
		arguments.putBoolean("key_has_web_controls", hasWebControls);
		arguments.putString("urlToload", urlToLoad);
		CustomTextModule customTextModule = new CustomTextModule();
		customTextModule.setArguments(arguments);
		return customTextModule;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle httpRequestArgs = getArguments();
		if(httpRequestArgs != null){
		   // Each key is checked on its own, so arguments may override just the flag, just the
		   // URL, or both.
		   if(httpRequestArgs.containsKey("key_has_web_controls")){
			  mHasWebControls = httpRequestArgs.getBoolean("key_has_web_controls");
		   }else{
			   mHasWebControls = mModuleConfigData.hasWebControls.equalsIgnoreCase(TRUE);
		   }
		   if(httpRequestArgs.containsKey("urlToload")){
				  mUrl = httpRequestArgs.getString("urlToload");
			   }else{
				   mUrl = mModuleConfigData.websiteUrl;
			   }
		}else{
			 mHasWebControls = mModuleConfigData.hasWebControls.equalsIgnoreCase(TRUE);
			 mUrl = mModuleConfigData.websiteUrl;
		}
		if(DebugLog.isInDebugMode()){
			DebugLog.d("httpRequestArgs", httpRequestArgs);
			DebugLog.d("mHasWebControls", mHasWebControls);
			DebugLog.d("mUrl",mUrl);
		}
		// The fields are filled in before the base class's onCreate runs.
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mSmartOptionsMenu.clearMenu();
		// Items are added in the order Back, Refresh, Forward; Refresh is always present, and Back
		// and Forward only appear when web controls are enabled.
		if(mHasWebControls){
		   mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.BackMenuItem);
		}
		mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);
		if(mHasWebControls){
		    mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.ForwardMenuItem);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return createContainerView(null);
	}
	@Override
	public View createContainerView(View container) {
		if(DebugLog.isInDebugMode()){
			DebugLog.d("+++", "createContainerView()", container, mUrl,"---");
		}
		// false keeps the navigation tab bar visible; each call replaces the fragment with a new
		// one that loads mUrl.
		mCTFragment = CustomTextFragment.newInstance(mUrl,false);
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, mCTFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
		return container;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An item counts as handled unless the base class says otherwise on a fallback path.
		boolean itemSelectd = true;
		int id = item.getItemId();
		switch(id) {
			case R.id.options_menu_item_ct_back :
				if(mCTFragment!=null){
					mCTFragment.webViewGoBack();
				}else{
					itemSelectd = super.onOptionsItemSelected(item);
				}
				break;
			case R.id.options_menu_item_ct_forward :
				if(mCTFragment!=null){
				   mCTFragment.webViewGoForward();
				}else{
					itemSelectd = super.onOptionsItemSelected(item);
				}
				break;
			// The Refresh item of onCreateOptionsMenu (SmartOptionsMenu.RefreshMenuItem) carries the
			// list refresh id: it reloads the page too.
			case R.id.options_menu_item_list_refresh :
			case R.id.options_menu_item_ct_refresh : 
				if(mCTFragment!=null){
				   mCTFragment.webViewRefresh();
				}else{
					itemSelectd = super.onOptionsItemSelected(item);
				}
				break;
			// Items not handled here, such as ones added by the base class, go to the base class
			// and its return value is used.
			default: itemSelectd = super.onOptionsItemSelected(item);
		}
		return itemSelectd;
	}
}
