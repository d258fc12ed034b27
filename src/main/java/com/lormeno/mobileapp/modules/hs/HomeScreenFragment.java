/*
 * Supplies the home screen's content view. onAttach reads the stored app configuration and picks
 * the layout data, preferring the small-screen variant on low aspect ratios, and looks up the
 * module fragment held in R.id.module_layout to act as the click listener. onCreateView then
 * builds a HomeScreenCanvasView from that data and hands it the listener. onAttach must run first,
 * since both fields it sets are read in onCreateView.
 */
package com.lormeno.mobileapp.modules.hs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Handles the Home Screen Module
 * 
 */
public class HomeScreenFragment extends ModuleViewBase {

	// -------------------------------------------------
	// Instance members
	// -------------------------------------------------
	private ConfigJsonGeneralViewData mHomeScreenViewData;

	/**
	 * Host module fragment that receives clicks from home screen buttons; stays null if the lookup
	 * in onAttach throws, for example when the fragment found there is not a HomeScreenModule.
	 */
	private View.OnClickListener mHsClickListener;

	// -------------------------------------------------
	// Constructors
	// -------------------------------------------------

	public static HomeScreenFragment newInstance() {
		return new HomeScreenFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onAttach()", activity, "---");
		}

		super.onAttach(activity);
		mSmartApplication = (SmartApplication) mSmartActivity.getApplication();
		AndroidAppConfigJsonData mAppConfigData = AppConfigDataPrefs.getInstance(activity).getAppConfigDataFromPrefs();
		// Prefer the small-screen layout on devices with a low aspect ratio
		if (mSmartActivity.deviceAspectRatio <= 1.56) {
			mHomeScreenViewData = mAppConfigData.homeScreenViewSmallConfigData;
		}
		// Falls back to the standard layout when the ratio is above 1.56 or no small layout is
		// stored; for example, a ratio of 1.5 with no small config still gets the standard one.
		if (mHomeScreenViewData == null) {
			mHomeScreenViewData = mAppConfigData.homeScreenViewConfigData;
		}

		try {
			mHsClickListener = (HomeScreenModule) getActivity().getSupportFragmentManager().findFragmentById(R.id.module_layout);
		} catch (Exception e) {
			DebugLog.ex(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
		}
		super.onCreateView(inflater, container, savedInstanceState);

		// The canvas is sized to the usable screen area and gets no background drawable.
		HomeScreenCanvasView homeScreenCanvasView = new HomeScreenCanvasView(
				mSmartActivity, mSelectedMboId, mHomeScreenViewData,
				AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT, null);
		// setButtonListeners skips Image and TextLabel children, so only the remaining children
		// forward clicks to the module.
		homeScreenCanvasView.setButtonListeners(mHsClickListener);

		return homeScreenCanvasView.getView();
	}
}
