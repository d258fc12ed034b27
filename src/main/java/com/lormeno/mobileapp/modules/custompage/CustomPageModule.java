/*
 * Shows a configured web page as a detail fragment and adds Refresh and Share to the options menu.
 * createContainerView builds a fragment tag from the module's mboId and places a
 * SmartDetailViewFragment under that tag. Refresh then uses the same tag to find the fragment
 * again and asks it to check its content. If no tag has been set yet, the module pops itself off
 * the back stack and starts a new instance.
 */
package com.lormeno.mobileapp.modules.custompage;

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
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomPageModule extends SmartModuleBase {

	/**
	 * Format for the detail fragment tag; for example, mboId "17" gives
	 * "CustomPageModule_mboId17".
	 */
	private static final String DetailViewFragmentTagFormat = "CustomPageModule_mboId%s";

	/**
	 * Null until createContainerView runs; reloadCustomPageModule uses this to choose between
	 * refreshing the fragment and relaunching the module.
	 */
	private String mDetailViewFragmentTag;

	public CustomPageModule() { }

	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	      
		mSmartActionBar.requestShow();
	      
		// The menu is cleared before items are added, so items from the previous module do not
		// stay in the menu.
		mSmartOptionsMenu.clearMenu();

		mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);
		mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Share);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * If the detail fragment exists, it is asked to check for updated content. Otherwise the back
	 * stack is popped once and a fresh module is launched, so the new module replaces this one
	 * instead of stacking on top of it.
	 */
	protected void reloadCustomPageModule(){
		// The activity's update flag is set on both paths, before the fragment refresh or the
		// relaunch.
		mSmartActivity.setNeedsContentUpdate(true);
		if(AppUtility.isValidString(mDetailViewFragmentTag))
		{
			// The cast assumes that whatever is stored under this tag is the detail fragment added
			// in createContainerView; a null lookup result just skips the refresh.
			SmartDetailViewFragment detailViewFrag = (SmartDetailViewFragment)ModuleUtilities.getFragmentByTag(mSmartActivity,mDetailViewFragmentTag);
			if(detailViewFrag != null){
				detailViewFrag.checkContentForUpdate(true);
			}
			
		}else{
			//No detail view fragment yet: relaunch the module
			mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
			// The second argument is passed as true on this relaunch path.
			mSmartActivity.launchModuleContainer(new CustomPageModule(), true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int teId = item.getItemId();
		// Only the list-refresh id has its own action here; super.onOptionsItemSelected still runs
		// after it, and for Share and every other item.
		if (teId == R.id.options_menu_item_list_refresh) {
			DebugLog.d("refresh hit");
			reloadCustomPageModule();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View createContainerView(View container) {
		// The page URL comes from the general configuration data, while the mboId comes from this
		// module's own configuration.
		String contentUrl = mConfigJsonData.generalData.mSourceURL;
		String mboId = mModuleConfigData.mboId;

		mDetailViewFragmentTag = String.format(DetailViewFragmentTagFormat, mboId);

		// The tag must be the same one stored in mDetailViewFragmentTag, or reloadCustomPageModule
		// will not find the fragment; a null second argument is passed to newInstance.
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, SmartDetailViewFragment.newInstance(mboId, null,contentUrl), mDetailViewFragmentTag, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false,false);
		return container;
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mSmartActionBar.setupActionBar(mGeneralConfigJsonData, mModuleConfigData, mModuleConfigJO, mEnableAppIcon);
		// Returns null; the page is shown by the detail fragment placed into R.id.view_content.
		return createContainerView(null);
	}
}
