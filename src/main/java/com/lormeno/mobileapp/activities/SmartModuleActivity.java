/*
 * Hosts the app's module fragments in one activity, moving between them through fragment
 * transactions on the module_layout container. Startup runs through the onCreate overloads, which
 * either restore the saved module fragment or show the splash module with any deep link uri. After
 * a restore, onResume finishes the relaunch, first checking any permissions the module's type
 * needs. The back key walks the fragment back stack, web applet history and overlay fragments.
 * Analytics, the sync service, HTTP caching, the flyout menu, image and camera requests, deep
 * links and the opt-in view are tied to the matching lifecycle callbacks. Static fields share the
 * current module id and the activity's state with other classes.
 */
package com.lormeno.mobileapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.customnative.CustomNativeModule;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsModule;
import com.lormeno.mobileapp.modules.splash.SplashScreenModule;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.modules.webapplet.WebAppletFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageRetriever;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Main activity hosting the app's module fragments.
 */
public class SmartModuleActivity extends ActivityBase
		implements SmartFlyoutMenu.OnFlyoutMenuListener, OnModuleLoaderStateChange {

	private static final boolean SHOW_INDETERMINATE_PROGRESS = false;
	
	/**
	 * handleWebAppletBack compares these with WebAppletFragment.getBackBehavior(). "-1" hands the
	 * press to the default key handling, and "0" steps back through the web view's history. Any
	 * other value is loaded into the web view as a script or a location.
	 */
	private static final String BACK_CASE_NEGATIVE = "-1";
	private static final String BACK_CASE_ZERO = "0";

	/**
	 * Keys written by onSaveInstanceState and read back by the full onCreate to restore the module
	 * fragment, its id and the restart flag.
	 */
	public static final String CURRENT_MODULE_FRAGMENT_KEY = "current_module_fragment_key";
	public static final String CURRENT_MODULE_ID_KEY = "current_module_id_key";
	public static final String CURRENT_MODULE_RESTART_KEY = "current_module_restart_key";

	/**
	 * Inner, non-static receiver, so onReceive can call this activity's invalidateOptionsMenu and
	 * have the options menu rebuilt when an alert broadcast arrives. onResume registers a fresh
	 * instance and onPause unregisters it, so it only reacts while the activity is in the
	 * foreground.
	 */
	public class AlertBroadcastReceiver extends BroadcastReceiver {
		public static final String ALERT_BR0ADCAST = "alert_broadcast";

		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.method(7, context, intent);
			invalidateOptionsMenu();
		}
	}

	// static variables
	private static boolean sActivityInForegd = false;
	/**
	 * sActivityAlive is set at the end of the first onCreate and cleared in onDestroy.
	 * sActivityInForegd is true between onResume and onPause.
	 */
	private static boolean sActivityAlive = false;
	/**
	 * Set only by startAnalyticService, and only when analytics credentials exist; otherwise it
	 * keeps its earlier value, false by default. It decides whether onStart, onStop and
	 * trackModule call AnalyticsAgent.
	 */
	private static boolean sUsingAnalytics;
	/**
	 * disableNavTabBar and enableNavTabBar set shouldDisableTabBar only when no flyout menu exists
	 * yet. They set shouldHideActionButtons on every call and then invalidate the options menu.
	 */
	public static boolean shouldDisableTabBar = false;
	public static boolean shouldHideActionButtons = false;

	// Current module Info
	protected static String sCurrentModuleId = "";

	/**
	 * The empty string means no current module. Back navigation, the splash launch and the restart
	 * paths reset it, and it is saved to and restored from the instance state bundle.
	 */
	public static final String getCurrentModuleId() { return sCurrentModuleId; }
	public static final void setCurrentModuleId(String moduleId) { sCurrentModuleId = moduleId; }
	public static final void resetCurrentModuleId() { setCurrentModuleId(""); }

	/**
	 * Screen height divided by width, set by setInitialAspectRatio before it is passed to
	 * initSmartApplication.
	 */
	public double deviceAspectRatio;

	// static methods

	/**
	 * Is the activity in the foreground or not?
	 * @return true if the activity is in the foreground
	 */
	public static boolean isActivityInForegd() { return sActivityInForegd; }
	public static boolean isActivityAlive() { return sActivityAlive; }

	/**
	 * The detail-view flags are only stored and returned through their setters and getters. No
	 * logic in this class reads them.
	 */
	protected boolean mAlertsOnDetailView;
	private AlertBroadcastReceiver mAlertBroadcastReceiver;
	protected boolean mBookmarksOnDetailView;

	private boolean mCurModuleRefineMatchAll;

	private KeywordProperty[] mCurModuleSearchKeywords;
	private KeywordProperty[] mCurModuleRefineKeywords;

	protected boolean mIsUDF;
	protected boolean mIsUserAuthModule;
	protected boolean mIsWebApplet;
	protected Menu mOptionsMenu;
	/**
	 * The fragment last passed to launchModuleContainer, or restored from the bundle.
	 * onSaveInstanceState saves it, and the onCreate and onResume restore paths depend on it.
	 */
	private Fragment mCurrentModuleContainer;
	/**
	 * Only a restored bundle makes this true, since onSaveInstanceState always writes true. The
	 * first onResume that handles the restart clears it.
	 */
	private boolean mCurrentModuleRestart;
	protected ProgressDialog mWaitDialog;

	// gimbal manager
	private GimbalManager mGimbalMgr;

	/**
	 * Only logged; it records whether onCreate relaunched the restored module.
	 */
	private boolean mDebugModuleRelaunched;

	/**
	 * Every retrieveImage call replaces it, and onActivityResult hands it to
	 * ImageManager.processActivityResult, so a result goes to the retriever of the latest request.
	 */
	private ImageRetriever mSmartImageRetvr;

	protected boolean mShareableOnDetailView;

	private boolean mUsesBookmarkFilter;

	/**
	 * Starts true and is only stored and returned here.
	 */
	private boolean needsContentUpdate = true;

	// flyout menu
	protected SmartFlyoutMenu mFlyoutMenu;

	/**
	 * Set by launchDeepLinkUri and consumed by the next launchModuleContainer call, which copies
	 * it into the module's arguments and clears it.
	 */
	private String mDeepLinkGuid;
	
	private Uri mIntentDataUri;

	/**
	 * Created lazily on first use. startGimbal replaces it with a new instance.
	 */
	public GimbalManager getGimbalMgr() {
		if (mGimbalMgr == null) {
			mGimbalMgr = new GimbalManager(this);
		}
		return mGimbalMgr;
	}

	/*
		Sets up the window, reads the deep link uri from the launching intent
		and passes everything on to the full onCreate below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.method(5, savedInstanceState);

		// requestFeature must run before any content view is set, and setContentView runs inside
		// the full onCreate overload.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		String appNameStr = getResources().getString(R.string.app_name);

		// The deep link uri comes from the intent's data, or, when that is absent, from the
		// "key_deeplink_uri" parcelable extra; it may end up null.
		Uri intentData = getIntent().getData();
		if(intentData == null) {
			intentData = getIntent().getParcelableExtra("key_deeplink_uri");
		}

		// do init stuff common to all app projects
		onCreate(savedInstanceState, appNameStr, R.raw.android_app_config, SmartApplication.getAppIconResId(),intentData);

		// Set only after the full initialisation has returned, so isActivityAlive stays false
		// during setup.
		sActivityAlive = true;

		DebugLog.method(6);
	}


	/**
	 * App-specific initializations without a deep link uri.
	 *
	 * @param savedInstanceState Android saved instance state passed to activity
	 * @param appName Name of app
	 * @param androidConfigRawResourceId The resource id of the android app config file
	 * @param appIconResIdsAndVers Resource id of the app icon
	 */
	public void onCreate(Bundle savedInstanceState, String appName,
						 int androidConfigRawResourceId, int appIconResIdsAndVers) {
		DebugLog.method(7, savedInstanceState,
			appName, androidConfigRawResourceId, appIconResIdsAndVers);
		// Forwards a null uri, so a splash screen launched from here gets no deep link.
		onCreate(savedInstanceState, appName, androidConfigRawResourceId, appIconResIdsAndVers,null);
	}

	public void onCreate(Bundle savedInstanceState, String appName,
						 int androidConfigRawResourceId, int appIconResIdsAndVers, Uri intentData) {
		DebugLog.method(5, savedInstanceState,
				appName, appIconResIdsAndVers, intentData);

		// super.onCreate restores the fragment manager's saved fragments, which getFragment below
		// reads from the bundle.
		super.onCreate(savedInstanceState);

		mIntentDataUri = intentData;

		// Computed before the orientation is locked, so it reflects the display at this moment.
		// For example, a 1080x1920 portrait screen gives 1920 / 1080 ≈ 1.78.
		setInitialAspectRatio();
		ImageManager.setupImageSizes(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		enableHttpCaching();

		// Needs deviceAspectRatio, so it must follow setInitialAspectRatio.
		mSmartApp.initSmartApplication(appName, appIconResIdsAndVers, deviceAspectRatio, androidConfigRawResourceId);

		SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(this);
		// The content view has to be in place before the fragment transactions below add fragments
		// to module_layout.
		if (appCredentials.hasFlyout()) {
			setContentView(R.layout.module_container_layout_flyout_menu);
		} else {
			setContentView(R.layout.module_container_layout);
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CURRENT_MODULE_FRAGMENT_KEY)) {
				mCurrentModuleContainer = getSupportFragmentManager().getFragment(
						savedInstanceState, CURRENT_MODULE_FRAGMENT_KEY);
			}
			if (savedInstanceState.containsKey(CURRENT_MODULE_ID_KEY)) {
				sCurrentModuleId = savedInstanceState.getString(CURRENT_MODULE_ID_KEY);
			}
			if (savedInstanceState.containsKey(CURRENT_MODULE_RESTART_KEY)) {
				mCurrentModuleRestart = savedInstanceState.getBoolean(CURRENT_MODULE_RESTART_KEY);
			}
		}
		
		boolean isCheckingPermission = LocationManager.isCheckingPermissions();
		DebugLog.d("mCurrentModuleContainer=" + mCurrentModuleContainer,
				"sCurrentModuleId=" + sCurrentModuleId,
				"mCurrentModuleRestart=" + mCurrentModuleRestart,
				"isCheckingPermission=" + isCheckingPermission,
				"mDebugModuleRelaunched=" + mDebugModuleRelaunched);
		// Restore path. The saved fragment is relaunched without a back stack entry unless both
		// the restart flag is set and LocationManager reports permission checks in progress.
		// Because onSaveInstanceState always writes true, a restore here in practice relaunches
		// unless permissions are being checked; onResume then handles the restart again.
		if (mCurrentModuleContainer != null) {
			initFlyoutMenu();

			// relaunch the saved module, but not when a restarted module is
			// still waiting on permission checks
			mDebugModuleRelaunched = false;
			// Truth table: restart false → launch; restart true and not checking → launch; restart
			// true and checking → defer to onResume.
			if (!mCurrentModuleRestart || !isCheckingPermission) {
				DebugLog.d("launchModuleContainer");
				launchModuleContainer(mCurrentModuleContainer, false);

				mDebugModuleRelaunched = true;
			}
		} else {
			DebugLog.d("launch SplashScreen");
			// Fresh start: the back stack is emptied and the module id cleared, so the splash
			// module starts with no history and no back stack entry of its own.
			clearAllFragmentsOnBackStack();
			resetCurrentModuleId();

			launchModuleContainer(SplashScreenModule.newInstance(mIntentDataUri), false);
		}

		// Runs before onStart, so sUsingAnalytics is already decided when onStart opens the
		// analytics session.
		startAnalyticService();

		DebugLog.method(6);
	}

	@Override
	protected void onStart() {
		DebugLog.method(5);
		
		if (DebugLog.isInTraceMode()) {
			DebugLog.startTracing(getString(R.string.app_name));
		}

		// A session is opened on every start and closed in onStop.
		if (sUsingAnalytics) AnalyticsAgent.startSession(this);

		// Started on every onStart, but stopped only in onDestroy.
		DCMSyncRemoteSvrService.startSyncServerService(this,
				"dcm_sync_remote_server");

		super.onStart();

		DebugLog.method(6);
	}


	/**
	 * Resume the SmartModuleActivity, check authentication and the network connection,
	 * and relaunch the current module if it is being restarted.
	 */
	@Override
	public void onResume() {
		DebugLog.method(5);

		super.onResume();

		sActivityInForegd = true;

		// Authentication is checked on every resume, so returning to the activity can bring up the
		// authentication module.
		boolean needsAuth = AuthenticationManager.needsAuthentication(this, null, false);
		DebugLog.d("needsAuth=" + needsAuth, "mCurrentModuleRestart=" + mCurrentModuleRestart);
		if (needsAuth) {
			AuthenticationManager.launchAuthenticationModule(this, this);
		}

		// A new receiver is built each time; onPause unregisters this same instance, so the two
		// calls must stay paired.
		IntentFilter filter = new IntentFilter(AlertBroadcastReceiver.ALERT_BR0ADCAST);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		mAlertBroadcastReceiver = new AlertBroadcastReceiver();
		registerReceiver(mAlertBroadcastReceiver, filter);

		// Runs on every resume, so the no-network alert can appear each time the activity returns
		// to the foreground.
		checkNetworkConnection();

		// Second stage of a restore. moduleName is only logged, and the block runs once because
		// the flag is cleared at its end.
		if (mCurrentModuleContainer != null && mCurrentModuleRestart) {
			String moduleName = (mCurrentModuleContainer != null)
					? mCurrentModuleContainer.getClass().getSimpleName() : null;
			DebugLog.d("moduleName=" + moduleName,
					"sCurrentModuleId=" + sCurrentModuleId,
					"mCurrentModuleContainer=" + mCurrentModuleContainer,
					"mCurrentModuleRestart=" + mCurrentModuleRestart,
					"isCheckingPermission=" + LocationManager.isCheckingPermissions(),
					"mDebugModuleRelaunched=" + mDebugModuleRelaunched);

			// look up the current module's type to find out whether it
			// requires any permissions
			String moduleType = null;
			// The module type comes from the flex module type for the module's mboId, falling back
			// to the module's dataType when that is empty. With no config data, moduleType stays
			// null.
			ConfigJsonModuleData moduleData = AppConfigUtility.getModuleConfigData(this, sCurrentModuleId);
			if (moduleData != null) {
				moduleType = AppConfigUtility.getFlexModuleType(this, moduleData.mboId);
				if (TextUtils.isEmpty(moduleType)) {
					moduleType = moduleData.dataType;
				}
				DebugLog.d("moduleType=" + moduleType);
			}

			// Module types listed in MAP_MODULE_PERMISSIONS go back through a new ModuleLoader so
			// their permissions are checked again. Types with no entry, or an empty array, are
			// relaunched directly without a back stack entry.
			String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(moduleType);
			if (permissions != null && permissions.length > 0) {
				// relaunch the ModuleLoader with isCheckingPermission set to true
				// the ModuleLoader will run checks for permissions according to
				// the module relaunched again
				ModuleLoader moduleLoader = new ModuleLoader(this, this);
				moduleLoader.start(sCurrentModuleId, true);
			} else {
				DebugLog.d("launchModuleContainer");
				launchModuleContainer(mCurrentModuleContainer, false);
			}
			// The restored module is relaunched on the first resume only; the next save sets the
			// flag again.
			mCurrentModuleRestart = false;
		}

		DebugLog.method(6);
	}


	@Override
	protected void onPause() {
		DebugLog.method(5);

		sActivityInForegd = false;

		// Pairs with the registerReceiver call in onResume.
		unregisterReceiver(mAlertBroadcastReceiver);

		super.onPause();

		DebugLog.method(6);
	}

	@Override
	protected void onStop() {
		DebugLog.method(5);

		// Writes the cache installed by enableHttpCaching to storage. getInstalled returns null
		// when no cache was installed, for example after an IOException during installation.
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			cache.flush();
		}

		if (sUsingAnalytics) AnalyticsAgent.endSession(this);

		super.onStop();

		DebugLog.method(6);
	}

	@Override
	public void onDestroy() {
		DebugLog.method(5);

		sActivityAlive = false;

		DCMSyncRemoteSvrService.stopSyncServerService();

		// Only a manager that was actually created and is currently active gets disabled.
		if (GimbalManager.isGimbalEnabledInApp()
			&& mGimbalMgr != null && mGimbalMgr.shouldGimbalActive()) {
			mGimbalMgr.disableGimbal(false);
		}

		super.onDestroy();

		DebugLog.method(6);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugLog.method(5, outState);

		super.onSaveInstanceState(outState);

		DebugLog.d("mCurrentModuleContainer=" + mCurrentModuleContainer);

		// save the current module so it can be restarted
		if (mCurrentModuleContainer != null) {
			// putFragment throws IllegalStateException when the fragment isn't held by this
			// FragmentManager. The catch logs the error, and since nothing was written, the next
			// onCreate finds no saved fragment and shows the splash screen.
			try {
				getSupportFragmentManager().putFragment(outState, CURRENT_MODULE_FRAGMENT_KEY, mCurrentModuleContainer);
				outState.putString(CURRENT_MODULE_ID_KEY, sCurrentModuleId);
				// Always true, so every restored instance goes through the restart logic in
				// onCreate and onResume.
				outState.putBoolean(CURRENT_MODULE_RESTART_KEY, true);
			} catch (Exception e) {
				DebugLog.ex(e);
			}
		}
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        DebugLog.method(5, savedInstanceState);

        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onCreate() has run.
		if (mFlyoutMenu != null) {
			// The drawer toggle can only match the drawer's restored open or closed state once
			// onCreate has finished.
			mFlyoutMenu.syncState();
		}

		DebugLog.method(6);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   {
		DebugLog.method(5, keyCode, event);

		boolean didHandle = false;
		FragmentManager fm;
		// Back key order: the opt-in overlay, the instructional overlay, then the auth module, web
		// applet, navigation view, custom native module and finally the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fm = getSupportFragmentManager();

			// While the fragment tagged "gimbal_opt_in" exists, the press is consumed here. The up
			// button is hidden and the id reset, but the fragment itself is left in place.
			Fragment gimbalOptInFrag = fm.findFragmentByTag("gimbal_opt_in");
			if (gimbalOptInFrag != null) {
				if (GimbalOptInView.isShowingGimbalOptIn()) {
					GimbalOptInView.setShowingGimbalOptIn(false);

					getActionBar().setDisplayHomeAsUpEnabled(false);
				}
				resetCurrentModuleId();

				return true;
			} else {
				// Only a fragment added with the "InstructionalFragment" tag is found here. It is
				// removed, and the press carries on through the checks below.
				Fragment instructionalFrag = fm.findFragmentByTag("InstructionalFragment");
				if (instructionalFrag != null) {
					fm.beginTransaction().remove(instructionalFrag).commit();
				}
			}

			enableNavTabBar();

			// In the auth module the activity finishes, and the press still reaches
			// super.onKeyDown at the end.
			if (mIsUserAuthModule) {
				resetCurrentModuleId();
				finish();
			} else if (mIsWebApplet) {
				return handleWebAppletBack(keyCode, event);
			} else {
				// A visible navigation view is hidden and the press consumed. Otherwise the
				// navigation views are removed before the back stack is handled.
				if (findViewById(R.id.smartNavigationView) != null) {
					// test for navigation view visibility
					if (ModuleUtilities.navigationViewVisible(this)) {
						// determine if the navigation view visibility needs to be toggled off
						ModuleUtilities.setVisibilityNavigationView(this);
						return true;
					} else {
						// toggle off navigation view when module is changed 
						ModuleUtilities.removeNavigationViews(this);
					} 
				} 

				int backStackCount = fm.getBackStackEntryCount();
				if (DebugLog.isInDebugMode()) {
					DebugLog.d("backStackCount=" + backStackCount);
					DebugLog.f(fm);
				}

				Fragment currFrag = fm.findFragmentById(R.id.module_layout);
				// When the custom native module handles the key, the method returns false without
				// calling super, so the default back handling is skipped.
				if (currFrag instanceof CustomNativeModule) {
					didHandle = ((CustomNativeModule) currFrag).handleBackButton(keyCode, event);
					if (didHandle) {
						return false;
					}
				}
				// With two or more entries, the top fragment is popped (unless it is a list or
				// module view) and super is skipped. With one entry or none, only the id is reset
				// and super.onKeyDown applies the default back behaviour.
				if (backStackCount > 1) {
					removeCurrentFragment();
					resetCurrentModuleId();

					return false;
				} else {
					resetCurrentModuleId();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the navigation view when one exists.
			if (findViewById(R.id.smartNavigationView) != null) {
				ModuleUtilities.setVisibilityNavigationView(this);
			}
		}

		DebugLog.method(6);
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Handle results from other activities launched here. Results go to a custom
	 * native module if one is showing, to the Jumio manager for Jumio requests,
	 * and otherwise through the image manager.
	 *
	 * @param requestCode Request code used in the startActivityForResult() method call
	 * @param resultCode Status result code when the called activity returns
	 * @param data Data Intent object returned by the called activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.method(7, requestCode, resultCode, data);
		DebugLog.d("requestCode=" + requestCode, "resultCode=" + resultCode, "data=" + data);
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentById(R.id.module_layout);
		// Results are routed in this order: a custom native module in module_layout receives them
		// directly. Otherwise, request codes 1000 and 2000 become a sticky bus event through
		// JumioManager when fast fill is enabled. Everything else goes to the image manager and
		// then to super.
		if (frag instanceof CustomNativeModule) {
            // Pass it to the View
			frag.onActivityResult(requestCode, resultCode, data);
		} else if (SmartApplication.sAppCredentials.isJumioFastFillEnabledInApp() &&
				(requestCode == 1000
					|| requestCode == 2000)) {
			JumioManager.postStickyBusEventForJumioResult(SmartModuleActivity.class.getSimpleName(),
					requestCode, resultCode, data);
		} else {
			Intent resultData = null;
			// Only RESULT_OK is processed; any other result code reaches super with null data.
			if (resultCode == Activity.RESULT_OK) {
				// let the image manager process the result
				resultData = ImageManager.processActivityResult(this, mSmartImageRetvr,
						requestCode, resultCode, data);
			}

			DebugLog.method(6);
			super.onActivityResult(requestCode, resultCode, resultData);
		}
	}

	private boolean handleWebAppletBack(int keyCode, KeyEvent event) {
		boolean didHandle;

		// For "-1", and for "0" when the web view has no history, the id is reset and the press
		// goes to the default key handling.
		if(BACK_CASE_NEGATIVE.equals(WebAppletFragment.getBackBehavior())) {
			resetCurrentModuleId();
			didHandle = super.onKeyDown(keyCode, event); 
			
		} else if(BACK_CASE_ZERO.equals(WebAppletFragment.getBackBehavior())) {
			// Back button was pressed and we want to navigate back in
			// the Webclient's history
			if(((WebView)findViewById(R.id.generic_webpage)).canGoBack()) {
				((WebView)findViewById(R.id.generic_webpage)).goBack();
				didHandle = true;
			} else {		
				resetCurrentModuleId();
				didHandle = super.onKeyDown(keyCode, event); 
			}	
		} else {
			// A value starting with "javascript" (any case) is run as given. Anything else is
			// wrapped as a location change, so "page.html" becomes
			// "javascript:document.location='page.html'". The behaviour then returns to "0", so
			// the next press uses the web view history.
			if( WebAppletFragment.getBackBehavior().toLowerCase().startsWith("javascript")) {
				((WebView)findViewById(R.id.generic_webpage)).loadUrl(WebAppletFragment.getBackBehavior());
			} else {
				((WebView)findViewById(R.id.generic_webpage)).loadUrl("javascript:document.location='"+WebAppletFragment.getBackBehavior()+"'");
			}
			didHandle = true;
			WebAppletFragment.setBackBehavior(BACK_CASE_ZERO);
		}

		return didHandle;
	}

	public void showActionBarWaitIcon(boolean show) {
	}

	public void retrieveImage(int imgSourceCode, final OnImageRetrieve onImageRetrieve, final String mboId) {
		DebugLog.method(5, imgSourceCode, onImageRetrieve, mboId);

		// Stored before the permission request, so it is already in place when onActivityResult
		// needs it.
		mSmartImageRetvr = new ImageRetriever(this, onImageRetrieve, mboId);

		final int imgSourceCode_R = imgSourceCode;
		// The camera permission is requested asynchronously. Only a grant starts the retriever; a
		// denial or an error is just logged.
		RxPermissions.getInstance(this)
				.request(Manifest.permission.CAMERA)
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						String error_str = getString(R.string.Permission_error);
						DebugLog.d(error_str);
					}

					@Override
					public void onNext(Boolean aBoolean) {
						if (aBoolean) {
							mSmartImageRetvr.start(imgSourceCode_R);
						} else {
							String error_str = getString(R.string.Permission_not_granted);
							DebugLog.d(error_str);
						}
					}
				});
		DebugLog.method(6);
	}


	// analytics methods

	/**
	 * Starts the analytics service if it is enabled in the app credentials.
	 */
	private void startAnalyticService() {
		DebugLog.method(7);

		// With no credentials the flag keeps its earlier value; with credentials it takes the
		// configured enabled state.
		SmartAppCredentials.AnalyticsCredentials analyticsCredentials = SmartApplication.sAppCredentials.getAnalyticsCredentials();
		if (analyticsCredentials != null) {
			sUsingAnalytics = analyticsCredentials.mEnabled;
		}
		if (sUsingAnalytics) {
			AnalyticsAgent.startAnalytics(this, analyticsCredentials.mProvider, analyticsCredentials.mKey);
		}
	}

	public static boolean shouldLogAnalyticsEvent() {
		// launchModuleContainer sets this to true on every call.
		return sLogAnalyticsEvent;
	}

	public static void setLogAnalyticsEvent(boolean shouldLogEvent) {
		sLogAnalyticsEvent = shouldLogEvent;
	}


	/**
	 * Logs an analytics event for the given module if analytics is in use.
	 *
	 * @param moduletrack the module to be tracked
	 */
	public void trackModule(String moduletrack) {
		DebugLog.method(7, moduletrack);
		if (sUsingAnalytics) AnalyticsAgent.logEvent(this, moduletrack);
	}


	/**
	 * Launch the {@link SmartCameraActivity} to take a picture.
	 */
	public void launchSmartCameraActivity(final int requestCode) {
		DebugLog.method(7, requestCode);

		// The camera activity starts only after the permission is granted. Its result returns
		// through onActivityResult under the given requestCode, and goes to a custom native module
		// first if one is showing.
		RxPermissions.getInstance(this)
				.request(Manifest.permission.CAMERA)
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						String error_str = getString(R.string.Permission_error);
						DebugLog.d(error_str);
					}

					@Override
					public void onNext(Boolean aBoolean) {
						if (aBoolean) {
							Intent intent = new Intent(getBaseContext(), SmartCameraActivity.class);
							startActivityForResult(intent, requestCode);
						} else {
							String error_str = getString(R.string.Permission_not_granted);
							DebugLog.d(error_str);
						}
					}
				});
	}


	// OnModuleLoaderStateChange interface implementation methods

	/**
	 * Called when the module loader is first called.
	 */
	public void onModuleLoaderStart() {
		DebugLog.method(7);
	}


	/**
	 * Called when the necessary permissions have been granted.
	 */
	public void onModulePermissionsGranted() {
		DebugLog.method(7);
	}
	
	/**
	 * Called when then config json module data has been found for a module.
	 */
	public void onModuleConfigDataReady(ConfigJsonModuleData moduleData) {
		DebugLog.method(7, moduleData);
	}
	
	/**
	 * Called after the content table has been synced with the server.
	 */
	public void onModuleContentTableReady() {
		DebugLog.method(7);
	}

	/**
	 * Called when the module loader has a module ready. The moduleContainer
	 * passed in is the module's root fragment, which is launched and added
	 * to the back stack.
	 */
	public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.method(7, moduleContainer);
		launchModuleContainer(moduleContainer, true);
    }


	public void onModuleLoaderError(int errorType) {
		DebugLog.method(7, ModuleLoader.getMsgString(errorType));
		// Only a permission refusal shows a toast; every other error type is just logged.
		switch (errorType) {
			case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
				PermissionUtils.toastPermissionNotGranted(this);
				break;
			default:
				break;
		}
	}


	// OnFlyoutMenuListener interface implementation method

	@Override
	public void onFlyoutMenuItemClick(String mboId) {
		DebugLog.method(7, mboId);

		// launch the selected module
		ModuleLoader moduleLoader = new ModuleLoader(this, this);
		// The loader is always created, but it starts only for a valid mboId; an invalid id makes
		// the click do nothing.
		if (AppUtility.isValidString(mboId)) {
			moduleLoader.start(mboId, false, true);
		}
	}


	@Override
	public void onFlyoutOpen() {
		// Opening or closing the drawer rebuilds the options menu, so it reflects the drawer's
		// state.
		invalidateOptionsMenu();
	}


	@Override
	public void onFlyoutClose() {
		invalidateOptionsMenu();
	}
	
	public void initFlyoutMenu() {
		// The flyout is built only when the app config declares one and the stored flyout JSON
		// object is present and has at least one key.
		if (AppConfigUtility.hasFlyoutMenu(this)) {
			AndroidAppConfigJsonData appConfigData = AppConfigUtility.getAppConfigData(this);

			String mboId = appConfigData.applicationConfigData.configData.flyoutMenuListID;
			appConfigData.getModuleConfigDataById(mboId);

			AppConfigDataPrefs appPrefs = AppConfigDataPrefs.getInstance(this);
			JSONObject homePageJsonObj = appPrefs.getFlyoutMenuConfigJO();
            if (homePageJsonObj != null && homePageJsonObj.length() > 0){
                doInitFlyoutMenu();
            }
		}
	}

	private void doInitFlyoutMenu() {
		DebugLog.method(5);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.module_drawer_layout);

		// setInitialResolution resets USABLE_HEIGHT first, so subtracting the action bar height
		// doesn't pile up across repeated calls. For example, 1920 - 75 - 168 = 1677.
		setInitialResolution();
		if(null != getActionBar()) {
			AppConstants.USABLE_HEIGHT = AppConstants.USABLE_HEIGHT - getActionBar().getHeight();
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		// Receives this activity as its listener, so menu clicks come back through
		// onFlyoutMenuItemClick.
		mFlyoutMenu = new SmartFlyoutMenu(this, drawerLayout, R.drawable.ic_navigation_drawer, this) {
			// do nothing for now
		};
		mFlyoutMenu.syncState();

		DebugLog.method(6);
	}

	private void setInitialAspectRatio() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int widthPixel = dm.widthPixels;
		int heightPixel = dm.heightPixels;

		// Cast to double to avoid integer division: 1920 / 1080 as ints would give 1, not about
		// 1.78.
		deviceAspectRatio = (double) heightPixel / (double)widthPixel;
	}

	public void disableNavTabBar(){
		// Without a flyout menu, the static flag records the request instead. The options menu is
		// rebuilt in both cases so action buttons follow shouldHideActionButtons.
		if (getFlyoutMenu() != null) {
			getFlyoutMenu().disableDrawer();
		} else {
			// flyoutmenu is not yet created, so indicate that navtabbar should be disabled
			shouldDisableTabBar = true;
		}
		// When tab bar is disabled, hide the actionbar buttons
		shouldHideActionButtons = true;
		invalidateOptionsMenu();
	}

	public void enableNavTabBar() {
		if (getFlyoutMenu() != null) {
			getFlyoutMenu().enableDrawer();
		} else {
			// flyoutmenu is not yet created, so indicate that navtabbar should be enabled
			shouldDisableTabBar = false;
		}
		shouldHideActionButtons = false;
		invalidateOptionsMenu();
	}
	

	public void setInitialResolution() {
		DebugLog.method(7);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Takes 25 density-independent pixels off the height, rounded up. At density 3.0 that is
		// ceil(75) = 75, so 1920 becomes 1845.
		int statusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);

		AppConstants.USABLE_WIDTH = dm.widthPixels;
		AppConstants.USABLE_HEIGHT = dm.heightPixels - statusBarHeight;

		DebugLog.d("Width x Height", AppConstants.USABLE_WIDTH + " x " + AppConstants.USABLE_HEIGHT);
	}

	/**
	 * Inflate a layout without a parent view.
	 * @param viewId View id to use in the inflate method
	 * @return The instantiated view
	 */
	public View inflateView(int viewId) {
		DebugLog.method(7);
		// With a null parent, the root element's layout_ attributes are not applied; the caller
		// must set layout params when adding the view.
		return getLayoutInflater().inflate(viewId, null);
	}


	public void showWaitDialog() {
		DebugLog.method(7, mWaitDialog);

		// Not indeterminate and cancelable by the user. The new dialog replaces the stored
		// reference.
		mWaitDialog = ProgressDialog.show(this, getString(R.string.Loading),
				getString(R.string.Please_wait), false, true);

	}
	
	public void dismissWaitDialog() {
		DebugLog.method(7, mWaitDialog);
		
		// The null check and the reset make repeated calls harmless.
		if (mWaitDialog != null) mWaitDialog.dismiss();
		mWaitDialog = null;
	}


	// module fragment methods

	/**
	 * Launch a fragment for a new content module.
	 *
	 * @param moduleContainer The module fragment.
	 * @param pushOntoBackStack True if the transaction should be added to the back stack
	 */
	public final void launchModuleContainer(Fragment moduleContainer, boolean pushOntoBackStack) {
		DebugLog.method(7, moduleContainer, pushOntoBackStack);
		
		// Every module launch turns analytics event logging back on.
		setLogAnalyticsEvent(true);
		String fragmentName = (moduleContainer != null) ?
				moduleContainer.getClass().getSimpleName() : null;

		DebugLog.d("fragmentName=" + fragmentName, "mDeepLinkGuid=" + mDeepLinkGuid);
		// A pending deep link guid is added to the module's existing arguments (or a new bundle)
		// under "key_guid", with "key_is_deeplink" true, and then cleared so only this launch gets
		// it.
		if (AppUtility.isValidString(mDeepLinkGuid)) {
			Bundle args = moduleContainer.getArguments();
			if (args == null) {
				args = new Bundle();
			}
			args.putString("key_guid", mDeepLinkGuid);
			args.putBoolean("key_is_deeplink", true);
			moduleContainer.setArguments(args);

			mDeepLinkGuid = null;
		}
		
		mCurrentModuleContainer = moduleContainer;

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment curModule = fragmentManager.findFragmentById(R.id.module_layout);
		android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

		DebugLog.d("curModule=" + curModule, "moduleContainer=" + moduleContainer,
				"sCurrentModuleId=" + sCurrentModuleId);
		// The fragment currently in module_layout is removed unless it is the module being
		// launched. The add is skipped for an already added fragment, so relaunching the same
		// fragment doesn't duplicate it.
		if (curModule != null && curModule != moduleContainer) {
			transaction.remove(curModule);
		}
		
		// don't add the container fragment again if it was already added
		if (moduleContainer != null && !moduleContainer.isAdded()) {
			transaction.add(R.id.module_layout, moduleContainer);
		}

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		// The back stack entry is named after the class, for example "GimbalSettingsModule" for
		// launchGimbalSettingsActivity.
		if (pushOntoBackStack) transaction.addToBackStack(fragmentName);

		// commitAllowingStateLoss doesn't throw when it runs after the state was saved, as can
		// happen for launches from async callbacks. A commit that late can be lost if the activity
		// is recreated.
		transaction.commitAllowingStateLoss();

		if (DebugLog.isInDebugMode()) DebugLog.f(fragmentManager);

		DebugLog.method(6);
	}

	/**
	 * Launch a fragment for instructional view unless it has already been completed.
	 *
	 * @param instructionalFragment Instructional fragment
	 * @param moduleId Module id, or null for the app block instructions
	 * @param pushOntoBackStack True if current fragment should be added to backStack
	 */
	public final void launchInstructionalFragment(
			Fragment instructionalFragment, String moduleId, boolean pushOntoBackStack) {
		DebugLog.method(5, instructionalFragment, moduleId, pushOntoBackStack);

		// The completion key is per module, for example moduleId "42" gives
		// "instructional_view_completed_42". A null id uses the single app block key.
		String prefsId;
		if (moduleId == null) {
			prefsId = "instructional_appblock_completed";
		} else {
			prefsId = String.format("instructional_view_completed_%s", moduleId);
		}

		// A missing preference counts as not completed, so the fragment is shown.
		boolean isComplete = AppUtility.getBoolFromAppPrefs(this, prefsId, false);
		if (!isComplete) {
			launchInstructionalFragment(instructionalFragment, pushOntoBackStack);
		}

		DebugLog.method(6);
	}

	public final void launchInstructionalFragment(
			Fragment instructionalFragment, boolean pushOntoBackStack, boolean forceDisplay) {
		DebugLog.method(5, instructionalFragment, pushOntoBackStack, forceDisplay);

		// forceDisplay skips the completion check; otherwise the app block key decides.
		if (forceDisplay) {
			launchInstructionalFragment(instructionalFragment, pushOntoBackStack);
		} else {
			launchInstructionalFragment(instructionalFragment, null, pushOntoBackStack);
		}
		DebugLog.method(6);
	}

	public final void launchGimbalSettingsActivity() {
		DebugLog.method(7);
		launchModuleContainer(new GimbalSettingsModule(), true);
	}

	/**
	 * Instructional fragments go into module_container, not module_layout, so
	 * launchModuleContainer's lookup of the current module doesn't see them.
	 */
	public final void launchInstructionalFragment(Fragment instructionalFragment, boolean pushOntoBackStack) {
		DebugLog.method(5);

		if (instructionalFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// Only the path without a back stack tags the fragment "InstructionalFragment", which
			// is the tag onKeyDown looks up. The back stack path instead names the back stack
			// entry "InstructionalFragment".
			if (pushOntoBackStack) {
				transaction.add(R.id.module_container, instructionalFragment);
				transaction.addToBackStack("InstructionalFragment");
			} else {
				transaction.add(R.id.module_container, instructionalFragment, "InstructionalFragment");
			}

			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			// Unlike launchModuleContainer, this uses commit(), which throws IllegalStateException
			// after the activity's state has been saved.
			transaction.commit();

			if (DebugLog.isInDebugMode()) DebugLog.f(fragmentManager);
		}
		DebugLog.method(6);
	}


	// deep link support methods

	public boolean launchDeepLinkUri(Uri uri) {
		DebugLog.method(5, uri);

		if (UriUtils.isValidDeeplinkURI(uri)) {
			String mboId = UriUtils.getMboIdFromIntentData(uri);
			// "home" is accepted without loading anything, and the method returns true.
			if ("home".equals(mboId)) {
				DebugLog.d("launch home");
				return true;
			} else if (AppUtility.isValidString(mboId)) {
				String guid =  UriUtils.getGuidFromIntentData(uri);
				// The trimmed guid waits in mDeepLinkGuid for the next launchModuleContainer call.
				if(AppUtility.isValidString(guid)) mDeepLinkGuid = guid.trim();

				AppConfigDataPrefs appConfigPrefs = AppConfigDataPrefs.getInstance(this);
				ConfigJsonModuleData moduleData = appConfigPrefs.getModuleConfigDataFromPrefs(mboId);
				if (moduleData != null) {
					ModuleLoader moduleLoader = new ModuleLoader(this, this);
					// The module is loaded by the id in its stored config data. With no config
					// data for the mboId, nothing loads, but the link still counts as handled.
					moduleLoader.start(moduleData.id, false);
				}
				return true;
			}
		}

		// Reached for an invalid uri or an empty mboId: the user sees a toast and the method
		// returns false.
		Toast.makeText(this, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
		DebugLog.method(6);

		return false;
	}


	public void showClassesMenuBar(boolean show) {
		DebugLog.method(7, show);
	}

	
	
	// Handle debug UI logging (alert).
	public void showDebugAlert(String title, String alertMsg) {
		DebugLog.showDebugAlert(this, title, alertMsg, R.string.OK, true);
	}


	/**
	 * Network connectivity check method.
	 */
	protected void checkNetworkConnection() {
		DebugLog.method(7);

		// The non-cancelable alert appears only when offline and stand-alone mode is off;
		// dismissing it just logs.
		if (!AppUtility.isNetworkConnected(this) && !SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.network).setMessage(R.string.no_network_connection)
					.setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DebugLog.d("onClick: OK");
				}
			}).create().show();
		}
	}
	
	public void smartPopBackStackImmediate(boolean restart) {
		DebugLog.method(7, restart);
		// With restart true, the module id is cleared before the top entry is popped
		// synchronously.
		if(restart) {
			resetCurrentModuleId();
		}
		getSupportFragmentManager().popBackStackImmediate();
	}
	
	public void clearFragmentBackStack(String tag) {
		DebugLog.method(7, tag);

		FragmentManager fm = getSupportFragmentManager();
		// The pop runs only when there are entries. A null tag with the inclusive flag pops every
		// entry, which is how clearAllFragmentsOnBackStack empties the stack.
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	public void clearAllFragmentsOnBackStack() {
		DebugLog.method(7);
		clearFragmentBackStack(null);
	}

	private void removeCurrentFragment() {
		DebugLog.method(7);

		// Pop the current fragment off the back stack unless
		// it is a list or module view.
		FragmentManager fm = getSupportFragmentManager();
		Fragment currFrag = fm.findFragmentById(R.id.module_layout);
		if (DebugLog.isInDebugMode()) {
			DebugLog.d(fm);
			DebugLog.d(currFrag);
		}
		// List fragments and module views stay in place; only other fragment types are popped.
		// onKeyDown still returns false either way.
		if (currFrag != null && !(currFrag instanceof ListFragmentBase) && !(currFrag instanceof ModuleViewBase)) {
			if (DebugLog.isInDebugMode()) {
				int backStackCount = fm.getBackStackEntryCount();
				DebugLog.d("Pop backstack, backStackCount=" + backStackCount);
				DebugLog.f(fm);
			}
			fm.beginTransaction();
			fm.popBackStackImmediate();
		}
	}

	public final void setIsWebApplet(boolean isWebApplet) {
		mIsWebApplet = isWebApplet;
	}
	
	public final void setOptionsMenu(Menu menu) { mOptionsMenu = menu; }

	public final boolean isBookmarksOnDetailView() { return mBookmarksOnDetailView; }
	public final void setBookmarksOnDetailView(boolean onDetailView) {
		mBookmarksOnDetailView = onDetailView;
	}

	public final boolean isAlertsOnDetailView() { return mAlertsOnDetailView; }
	public final void setAlertsOnDetailView(boolean onDetailView) {
		mAlertsOnDetailView = onDetailView;
	}

	public final boolean isShareableOnDetailView() { return mShareableOnDetailView; }
	public final void setShareableOnDetailView(boolean onDetailView) {
		mShareableOnDetailView = onDetailView;
	}

	// set the current module keywords
	public final KeywordProperty[] getCurModuleSearchKeywords() {
		return mCurModuleSearchKeywords;
	}
	public final void setCurModuleSearchKeywords(KeywordProperty[] searchKeywords) {
		mCurModuleSearchKeywords = searchKeywords;
	}

	// set the current module refine by keywords
	public final boolean isCurModuleRefineMatchAll() { return mCurModuleRefineMatchAll; }

	public final KeywordProperty[] getCurModuleRefineKeywords() {
		return mCurModuleRefineKeywords;
	}
	public final void setCurModuleRefineKeywords(KeywordProperty[] refineKeywords, boolean matchAll) {
		mCurModuleRefineKeywords = refineKeywords;
		mCurModuleRefineMatchAll = matchAll;
	}
	
	public final boolean getUsesBookmarkFilter() { return mUsesBookmarkFilter; }

	public final void setUsesBookmarkFilter(boolean useFilter) { mUsesBookmarkFilter = useFilter; }

	public final void setNeedsContentUpdate(boolean needsUpdate) {
		needsContentUpdate = needsUpdate;
	}

	public final boolean getNeedsContentUpdate() {
		return needsContentUpdate;
	}

	public final void setIsUserAuthModule(boolean isUserAuthModule) {
		DebugLog.d("setIsUserAuthModule: isUserAuthModule=" + isUserAuthModule);
		mIsUserAuthModule = isUserAuthModule;
	}
	public final void setIsUDF(boolean isUDF) {
		mIsUDF = isUDF;
	}
	
	public boolean getIsUDF(){
		return mIsUDF;
	}

	public final SmartFlyoutMenu getFlyoutMenu(){
		return mFlyoutMenu;
	}

	public void showCustomOptInMessage() {
		DebugLog.method(7);

		AppConfigDataPrefs appConfigPrefs = AppConfigDataPrefs.getInstance(this);
		ConfigJsonModuleData moduleData = appConfigPrefs.getModuleConfigDataFromPrefsByDataType("GimbalMgr");

		// The module's configUrl is used when set; otherwise the opt-in url from the credentials.
		// The method expects stored config data of type "GimbalMgr" and an existing mGimbalMgr, as
		// startGimbal provides.
		String url = moduleData.configUrl;
		if (TextUtils.isEmpty(url)) {
			url = SmartApplication.sAppCredentials.getGimbalOptInUrl();
		}
		DebugLog.d("mboId=" + moduleData.mboId, "url=" + url);
		GimbalOptInView gimbalOptInFrag = GimbalOptInView.newInstance(
				url, moduleData.mboId, mGimbalMgr.shouldGimbalActive());
		// The "gimbal_opt_in" tag lets onKeyDown find the view and consume back presses while it
		// is shown.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.module_container, gimbalOptInFrag, "gimbal_opt_in")
				.addToBackStack(null)
				.commit();
	}

	public void startGimbal() {
		mGimbalMgr = new GimbalManager(this);
		// With custom opt-in, the opt-in view is shown until the one-shot choice is recorded,
		// unless it is already showing; after that, the manager is enabled only when it should be
		// active. Without custom opt-in, only the active check applies.
		if (GimbalManager.isUsingCustomOptIn()) {
			// check whether gimbal should be activated
			if (!GimbalPrefs.isOneShotOptInTaken(this)) {
				if (!GimbalOptInView.isShowingGimbalOptIn()) {
					// no gimbal opt in checkbox has been shown, show one
					showCustomOptInMessage();
				}
			} else if (mGimbalMgr.shouldGimbalActive()){
				mGimbalMgr.enableGimbal();
			}
		} else if (mGimbalMgr.shouldGimbalActive()){
			mGimbalMgr.enableGimbal();
		}
	}

	private void enableHttpCaching() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // HttpResponseCache exists only from API 14. An IOException leaves the app without a
        // cache, which onStop's null check allows for.
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                File httpCacheDir = new File(getCacheDir(), AppConstants.HttpCacheFile);
                HttpResponseCache.install(httpCacheDir, AppConstants.HttpCacheSize);
            } catch (IOException e) {
                DebugLog.ex(e);
            }
        }
    }
}
