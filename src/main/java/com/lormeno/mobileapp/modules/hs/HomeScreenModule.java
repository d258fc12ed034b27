/*
 * Hosts the home screen and routes navigation out of it. onCreateView first looks for a deep-link
 * URI in its arguments; if that URI names another stored module, a ModuleLoader is started and no
 * view is built, otherwise the title is set and HomeScreenFragment is placed in R.id.view_content.
 * The class is both the click listener for home screen buttons, passing them to a
 * FlexButtonHandler, and the loader's callback, launching the fragment the loader produces. The
 * deep-link guid waits in a field between processIntentData and onModuleLoaderComplete, which
 * copies it into the new fragment's arguments once and clears it.
 */
package com.lormeno.mobileapp.modules.hs;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Handles the Home Screen Module
 * 
 */
public class HomeScreenModule extends SmartModuleBase implements View.OnClickListener, OnModuleLoaderStateChange {

	// -------------------------------------------------
	// Instance members
	// -------------------------------------------------
	public static final int MAX_SIZE = 200;

	/** Object that handles button click events */
	private FlexButtonHandler mButtonClickHandler;

	/**
	 * Guid taken from a deep-link URI, waiting to be passed to the module being loaded; null when
	 * there is none or after it has been handed on.
	 */
	private String mHSDeepLinkGuid;

	@Override
	protected void showActionBar() {
		if (mSmartActionBar.useActionBar()) {
			mSmartActionBar.requestShow();
		} else {
			mSmartActionBar.requestHide();
		}
	}

	// -------------------------------------------------
	// Android Lifecycle Methods
	// -------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.d("mSelectedMboId=" + mSelectedMboId);
		// The click handler is built after the base onCreate runs; onClick dereferences it, so
		// clicks that arrive before onCreate would fail.
		super.onCreate(savedInstanceState);

		// Setup the flex button
		mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
	}

	@Override
	public void onStart() {
		DebugLog.d("mSelectedMboId=" + mSelectedMboId);
		super.onStart();
	}

	@Override
	public void onResume() {
		DebugLog.d("mSelectedMboId=" + mSelectedMboId);
		super.onResume();
	}

	@Override
	public void onPause() {
		DebugLog.d("mSelectedMboId=" + mSelectedMboId);
		super.onPause();
	}

	@Override
	public void onStop() {
		DebugLog.d("mSelectedMboId=" + mSelectedMboId);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DebugLog.d("mSelectedMboId=" + mSelectedMboId);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreateOptionsMenu()", menu, inflater, "---");
		}

		super.onCreateOptionsMenu(menu, inflater);

		mSmartOptionsMenu.clearMenu();

		// addItemsToMenu receives 1 when the action bar is in use and 0 otherwise.
		if (mSmartActionBar.useActionBar()) {
			mSmartOptionsMenu.addItemsToMenu(menu, 1);
		} else {
			mSmartOptionsMenu.addItemsToMenu(menu, 0);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rather than adjusting the current view, a fresh HomeScreenModule is launched so the home
		// screen is built again for the new configuration.
		super.onConfigurationChanged(newConfig);

		// rebuild the homescreen
		mSmartActivity.launchModuleContainer(new HomeScreenModule(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
			DebugLog.d("mModuleConfigXmlData.mNavDisplayName: " + mModuleConfigData.displayName);
		}

		// Arguments may carry a deep-link URI under key_intent_data_uri.
		Bundle bundle = getArguments();
		if (bundle != null) {
			Uri intentData = bundle.getParcelable("key_intent_data_uri");
			if (intentData != null) {
				// The key is removed before processing, so a later onCreateView on the same
				// arguments shows the home screen instead of repeating the deep link.
				bundle.remove("key_intent_data_uri");

				if (processIntentData(intentData)) {
					// Returns a null view: processIntentData has started a ModuleLoader for
					// another module, and its completion callback launches that module.
					return view; // we're done for now
				}
			}
		}

		// The base receives null instead of savedInstanceState.
		super.onCreateView(inflater, container, null);

		if (mModuleConfigData.displayName != null && !"".equals(mModuleConfigData.displayName.trim())) {
			mSmartActionBar.setTitle(MAX_SIZE, mModuleConfigData.displayName);
		} else {
			mSmartActionBar.setTitle(MAX_SIZE, mModuleConfigData.displayName);
		}

		// Apply the layout to the main container
		view = createContainerView(null);

		// createContainerView returns its argument, so this is null; the visible content is the
		// HomeScreenFragment placed into R.id.view_content by the fragment transaction.
		return view;
	}

	@Override
	protected View createContainerView(View containerView) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "createContainerView()", containerView, "---");
		}

		// Apply the layout to the main container
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, HomeScreenFragment.newInstance(), null,
				FragmentTransaction.TRANSIT_FRAGMENT_FADE, false, true);

		return containerView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
	}

	// -------------------------------------------------
	// Interface methods
	// -------------------------------------------------

	@Override
	public void onClick(View v) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onClick()", v, "---");
		}

		// Clicks from views that are not ViewInterface are ignored; the rest go to the
		// FlexButtonHandler with false as its second argument.
		if (v instanceof ViewInterface) {

			ViewInterface view = (ViewInterface) v;

			mButtonClickHandler.processClick(view, false);
		}
	}

	@Override
	public void onModuleLoaderStart() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onModuleLoaderStart()", "---");
		}

		// Nothing to do.

	}

	@Override
	public void onModulePermissionsGranted() {
		
	}
	
	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onModuleConfigDataReady()", moduleConfigData, "---");
		}
	}

	@Override
	public void onModuleContentTableReady() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onModuleContentTableReady()", "---");
		}

		// Nothing to do.

	}

	@Override
	public void onModuleLoaderComplete(Fragment outFragment) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onModuleLoaderComplete()", outFragment, "---");
		}
		ActivityBase.setLogAnalyticsEvent(true);
		DebugLog.d("mHSDeepLinkGuid=" + mHSDeepLinkGuid);
		// When a deep link supplied a guid, it is added to the loaded fragment's arguments under
		// key_guid, creating a Bundle if the fragment has none and keeping any existing arguments.
		if (AppUtility.isValidString(mHSDeepLinkGuid)) {

			Bundle outArguments = outFragment.getArguments();

			if (outArguments == null) {
				outArguments = new Bundle();
			}

			outArguments.putString("key_guid", mHSDeepLinkGuid);

			outFragment.setArguments(outArguments);

			// Cleared so a later load that did not come from a deep link does not receive the same
			// guid.
			mHSDeepLinkGuid = null;

		}
		// The fragment is launched whether or not a guid was attached.
		mSmartActivity.launchModuleContainer(outFragment, true);
	}

	@Override
	public void onModuleLoaderError(int errorReasonId) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onModuleLoaderError()", ModuleLoader.getMsgString(errorReasonId), "---");
		}

		// A permission refusal gets its own message; every other reason shows the generic module
		// loader error toast.
		switch (errorReasonId) {
		case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
			PermissionUtils.toastPermissionNotGranted(mSmartActivity);
			break;
		default:
			Toast.makeText(mSmartActivity, R.string.module_loader_error, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Private method to process the intent data from a URI object
	 * 
	 * @param data
	 *            Incoming data from schemes
	 * 
	 * @return true if another module was launched from the data; false otherwise
	 */

	private boolean processIntentData(Uri data) {
		// The flag never changes, so the method returns true only after a module start and false
		// on every other path.
		boolean launchedFromModule = true;

		if (data == null) {
			DebugLog.d("Data URI not found");
		} else {
			String scheme = data.getScheme();
			String auth = data.getAuthority();
			String host = data.getHost();
			String path = data.getPath();
			String query = data.getQuery();
			String guidParm = data.getQueryParameter("guid");
			DebugLog.d(String.format("data uri=%s", data.toString()));
			DebugLog.d(String.format("schme=%s, auth=%s, host=%s, path=%s\n query:%s, quid:%s", scheme, auth, host, path, query, guidParm));
			// Only URIs whose host is launch are acted on; the target id comes from UriUtils, and
			// home, an invalid id, a null URI or any other host all leave the home screen to be
			// built.
			if ("launch".equals(host)) {
				String mboId = UriUtils.getMboIdFromIntentData(data);
				if ("home".equals(mboId)) { // home
					DebugLog.d("launch home");
				} else if (AppUtility.isValidString(mboId)) { // any other module...

					// The guid is stored before the config lookup and cleared again if the module
					// has no stored config, so a failed lookup leaves no stale guid for a later
					// load.
					mHSDeepLinkGuid = UriUtils.getGuidFromIntentData(data);

					// have to get the info needed to start the module
					AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(mSmartActivity);

					// An mboId with no stored module config leaves the home screen in place.
					ConfigJsonModuleData modData = prefs.getModuleConfigDataFromPrefs(mboId);
					if (modData == null) {
						mHSDeepLinkGuid = null;
						return !launchedFromModule;
					}

					// fire up the module --->
					hsStartModule(modData.id);
					// True tells onCreateView to return without building the home screen; the guid
					// stays in the field until the loader reports completion.
					return launchedFromModule;
				}
			}
		}
		return !launchedFromModule;
	}

	/**
	 * Initiates the ModuleLoader
	 * 
	 * @param moduleId
	 */
	private void hsStartModule(String moduleId) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "hsStartModule()", moduleId, "---");
		}

		// Use the module loader to live switch module
		ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity, this);
		// This object is passed as the loader's state listener, so progress and the outcome arrive
		// through the OnModuleLoaderStateChange methods above.
		moduleLoader.start(moduleId, false);
	}

} // end HomeScreenModule
