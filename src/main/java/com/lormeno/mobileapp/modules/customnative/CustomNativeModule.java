/*
 * Shows a plug-in screen inside the shared content area by asking ModuleFactory for a fragment
 * that matches the module's mboId. onCreateView sets up the action bar, then createContainerView
 * places that fragment into R.id.view_content. The plug-in fragment is kept in a field so later
 * back-key presses and activity results can be passed on to it. Back-key handling goes through
 * reflection, so a plug-in only takes part if its class has a public handleBackButton(int,
 * KeyEvent) method.
 */
package com.lormeno.mobileapp.modules.customnative;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleFactory;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.lang.reflect.Method;

public class CustomNativeModule extends SmartModuleBase{
	
	/**
	 * Argument key under which the plug-in fragment receives the id of the view it is placed into.
	 */
	public static final String CONTAINER_VIEW_ID = "container_view_id";
	
	/**
	 * Stays null when the factory has no fragment for the mboId; every forwarding method checks
	 * for that case.
	 */
	private Fragment mPluginMainFragment;

	public CustomNativeModule(){}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.d("onCreateOptionsMenu: ");
		mSmartActionBar.requestShow();
		mSmartOptionsMenu.clearMenu();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override 
	public View createContainerView(View container) {
		String mboId = mModuleConfigData.mboId;
		// The lookup is keyed only by the configured mboId; a null result shows an error toast and
		// leaves the content area unchanged.
		mPluginMainFragment = ModuleFactory.getCustomModule(mboId);
		if(mPluginMainFragment == null){
			Toast.makeText(mSmartActivity, R.string.custom_module_error, Toast.LENGTH_SHORT).show();
		}else{
			Bundle bundle = mPluginMainFragment.getArguments();
			// The container id is only added when the plug-in already has an arguments Bundle; a
			// fragment created without arguments gets no CONTAINER_VIEW_ID.
			if(bundle!=null){
				bundle.putInt(CONTAINER_VIEW_ID, R.id.view_content);
				mPluginMainFragment.setArguments(bundle);
			}
			ModuleUtilities.replaceFragment(getActivity(), R.id.view_content, mPluginMainFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
		}
		return container;
	}
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.d("onCreateView:");
		super.onCreateView(inflater, container, savedInstanceState);
		mSmartActionBar.setupActionBar(mGeneralConfigJsonData, mModuleConfigData, mModuleConfigJO, mEnableAppIcon);
		
		DebugLog.d("Reset Action bar...");
		// Passing null makes this method return null as well; the visible content comes from the
		// fragment that was put into R.id.view_content.
		return createContainerView(null);
	}
	/**
	 * Returns the plug-in's own answer, or false when there is no plug-in, the method cannot be
	 * found, the call throws, or the result is not a Boolean, since each of these ends in the
	 * catch block.
	 */
	public boolean handleBackButton(int keyCode, KeyEvent event){
		boolean result = false;
		if(mPluginMainFragment!=null){
			try {
				Class mClass = mPluginMainFragment.getClass();
				// getMethod only finds public methods, inherited ones included, so a non-public
				// handleBackButton in the plug-in is never called.
				Method method = mClass.getMethod("handleBackButton", int.class,KeyEvent.class);
				DebugLog.d(method);
				if(method!=null){
					result = (Boolean) method.invoke(mPluginMainFragment, keyCode, event);
				}
				
			} catch (Exception ex) {
				DebugLog.ex(ex);
			}
		}
		return result;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results straight to the plug-in fragment, because it was added by this module
		// rather than started from the activity itself.
		if(mPluginMainFragment!=null){
		   mPluginMainFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
