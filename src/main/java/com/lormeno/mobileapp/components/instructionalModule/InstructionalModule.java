package com.lormeno.mobileapp.components.instructionalModule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.views.instructional.InstructionPageIndicator;
import com.lormeno.mobileapp.views.instructional.InstructionalView;

import org.json.JSONObject;

/*
 ********************************************************************************************************
 *
 *	   Purpose : This fragment is used as a view pager for showing the instructional pages 
 * 
 ********************************************************************************************************
 */
public class InstructionalModule extends FragmentBase {

	private ConfigJsonGeneralViewData[] 		mInstructionalViewArr;
	private int 								mIndex;
	private boolean 							mHasPageControls;
	private InstructionPageIndicator 			mPageIndicator;
	
	public static InstructionalModule newInstance(Context context) {
		InstructionalModule frag = null;
		// No fragment is created, and null is returned, when no instructional module config is
		// stored.
		JSONObject moduleConfigJo = AppConfigDataPrefs.getInstance(context).getInstructionModuleConfigJO();
		if (moduleConfigJo != null) {
			frag = new InstructionalModule();
		}
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always starts on the first page; the position is not restored from savedInstanceState.
		mIndex = 0;
		
		// get the json model data for this dcm template (instructional page)
		JSONObject moduleConfigJo = AppConfigDataPrefs.getInstance(mSmartActivity).getInstructionModuleConfigJO();
	    if (moduleConfigJo != null) {			    	
	    	// create model object from JSON
	    	ConfigJsonDCMData configJsonData = new ConfigJsonDCMData(moduleConfigJo, false);
	    	// When views are missing, the view array stays null and the pager shows zero pages.
	    	if (configJsonData.views != null) {	    		
	    		mHasPageControls = configJsonData.generalData.mHasPageControl;
	    		mInstructionalViewArr = configJsonData.views.appInstructionsViewData;
	    	}
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// check if the View in the UI module exists in the layout
		RelativeLayout instructionalModuleLayout = (RelativeLayout)container.findViewById(R.id.instructional_layout);
		// The module layout is inflated only if the container does not already hold an
		// instructional layout; otherwise the base view is used.
		if (instructionalModuleLayout == null) {			
			// inflate the layout for this module
			RelativeLayout moduleLayout = (RelativeLayout)inflater.inflate(R.layout.layout_instructional_module, container, false);
			// Get the page view pager view for the instructional pages slider from the layout
			ViewPager instructionalPager = (ViewPager) moduleLayout.findViewById(R.id.instructional_pager);

			// Create an adapter with the fragment manager and set it to the pager view
			InstructionalPagerAdapter instructionalPagerAdapter = new InstructionalPagerAdapter(getChildFragmentManager());
			instructionalPager.setAdapter(instructionalPagerAdapter);
			// Start an update of the pager through the adapter
			instructionalPagerAdapter.startUpdate(instructionalPager);

			// Check if this instructional module has more than 1 page to show which requires page indicator controls
			if ( (mInstructionalViewArr != null) && (mInstructionalViewArr.length > 1) && (mHasPageControls) ) {
				RelativeLayout indicatorLayout = (RelativeLayout) moduleLayout.findViewById(R.id.indicator_layout);
				// Create a custom view for showing a custom instructional page indicator view
				mPageIndicator = new InstructionPageIndicator(getActivity());
				mPageIndicator.setItemCount(mInstructionalViewArr.length);
				// Set before the indicator is shown so it matches mIndex, which is 0 after
				// onCreate.
				mPageIndicator.setCurrentItem(mIndex);
				indicatorLayout.addView(mPageIndicator);
			}
			view = moduleLayout;
		}
		else {
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	public class InstructionalPagerAdapter extends FragmentStatePagerAdapter {

		public InstructionalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages are created from their position only; InstructionalView gets no view data
			// here.
			return InstructionalView.newInstance(position);
		}

		@Override
		public int getCount() {
			// A null or empty array gives zero pages.
			return (((mInstructionalViewArr != null) && (mInstructionalViewArr.length > 0)) ? mInstructionalViewArr.length : 0);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager calls this whenever the shown page changes, keeping mIndex and the
			// indicator in step with swipes.
			mIndex = position;
			if (mPageIndicator != null) {
				mPageIndicator.setCurrentItem(mIndex);
			}
		}
		
	}

}
