/*
 * Base fragment for a screen built from stored config JSON. onCreate disables the nav tab bar,
 * reads the mbo id and optional config URL from the arguments, and loads that id's config data. It
 * then calls the subclass's setViewConfigData, which is expected to fill mViewData. onCreateView
 * inflates the layout, and buildViewLayout asks CanvasViewFactory for a canvas view sized from
 * mViewData's theme, adds it, sends its button clicks back to this fragment and sets its defaults.
 * Clicks on ViewInterface views go to the subclass's handleOnClick, and getButtonType maps a
 * view's data type to a ComponentType.
 */
package com.lormeno.mobileapp.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public abstract class SmartCustomViewBase extends SmartFragmentBase implements View.OnClickListener
{
	// JSON support - data
	protected ConfigJsonDCMData mConfigData;
	/**
	 * Comes from the "key_mboId" argument. When it is missing or not a valid string, no config is
	 * fetched and mConfigData stays null.
	 */
	protected String mMboId;
	protected String mConfigUrl;
	
	// View support - data
	protected RelativeLayout mViewLayout;
	/**
	 * Set by the subclass in setViewConfigData. While it is null, buildViewLayout adds no view.
	 */
	protected ConfigJsonGeneralViewData mViewData;
	/**
	 * Stays null when mViewData is null or the factory returns null, so subclasses must check it
	 * before use.
	 */
	protected CanvasViewInterface mView;

	// ==================================================================================================
	// ---------------------------------------------------------------------------------------------------------
	// ==================================================================================================

	/** Activity Lifecycle calls */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);     

        // EVENT: disable the nav tab bar
        mSmartActivity.disableNavTabBar();

        // key extras
        Bundle extras = getArguments();
        if (extras != null)
        {
        	mMboId = extras.getString("key_mboId");
        	mConfigUrl = extras.getString("key_configUrl"); // optional
        }

        // fetch config data
        if (AppUtility.isValidString(mMboId))
        {
        	// Null when no config JSON is stored for this id.
        	mConfigData = fetchConfigJsonDataForMboId(mSmartActivity, mMboId);
        }

		// set view config data
        setViewConfigData();       
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// build view layout
		mViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_detail_view, container, false);
		// Must run after inflation because it adds the canvas view into mViewLayout. It relies on
		// mViewData, which setViewConfigData fills earlier in onCreate.
		buildViewLayout();
		
		return(mViewLayout);
	}

	
	// ==================================================================================================
	// ---------------------------------------------------------------------------------------------------------
	// ==================================================================================================

	/** Fragment methods */

	protected void buildViewLayout()
	{
    	// build view from config json data	
		if (mViewData != null)
		{
			// The width is the full usable width and the height is a fraction of the usable
			// height. For example, a theme.height of 0.5 with a usable height of 1000 gives
			// (int)500.
			mView = CanvasViewFactory.getView(mSmartActivity, 
											  mMboId, 
											  mViewData,
											  AppConstants.USABLE_WIDTH,
											  (int)(AppConstants.USABLE_HEIGHT * mViewData.theme.height),
											  new ColorDrawable(ColorUtils.parseMCDColor(mViewData.theme.colorBg)),
											  true);
			if (mView != null)
			{
				mViewLayout.addView(mView.getView());
				
				// setup view listeners
				mView.setButtonListeners(this);
				
				// initialize the view with default values
				mView.setDefaultValues(null);
			}
		}
	}
	
	// ==================================================================================================
	// ---------------------------------------------------------------------------------------------------------
	// ==================================================================================================

	/** View support methods */
	
	private static ConfigJsonDCMData fetchConfigJsonDataForMboId(Context ctx, String mboId)
	{
		ConfigJsonDCMData configData = null;
		if (AppUtility.isValidString(mboId))
		{
			// The JSON is looked up in module preferences by mbo id.
			JSONObject json = ModuleConfigJsonPrefs.getInstance(ctx).getModuleConfigJsonObject(mboId);
			// A missing entry is only logged, and the method returns null.
			if (json != null)
			{
				configData = new ConfigJsonDCMData(json, false);
			}
			else
			{
				DebugLog.d("fetchJsonData: config json error");
			}
		}
		return(configData);
	}
	
	
	// ==================================================================================================
	// ---------------------------------------------------------------------------------------------------------
	// ==================================================================================================

	/** OnClickListener methods */
	
	@Override
	public void onClick(View view)
	{
		// Only views implementing ViewInterface are forwarded; clicks on any other view are
		// ignored.
		if (view instanceof ViewInterface)
		{
			handleOnClick((ViewInterface)view);
		}
	}

	protected ComponentConstants.ComponentType getButtonType(ViewInterface vi)
	{
		// Create button type
		ComponentConstants.ComponentType buttonType;
		String datatype = vi.getDataType();
		try
		{
			// valueOf needs the exact, case-sensitive name of an enum constant. Any other string
			// throws IllegalArgumentException and falls back to unknown.
			buttonType = ComponentConstants.ComponentType.valueOf(datatype);
		}
		catch (IllegalArgumentException ex)
		{
			// bad button type in json config file
			buttonType = ComponentConstants.ComponentType.unknown;
		}
		
		return(buttonType);
	}

	/**
	 * Receives only clicked views that implement ViewInterface.
	 */
	protected abstract void handleOnClick(ViewInterface vi);
	
	/**
	 * Called at the end of onCreate, after mConfigData is loaded, which may have left it null. It
	 * must set mViewData for any view to be built.
	 */
	protected abstract void setViewConfigData();
}
