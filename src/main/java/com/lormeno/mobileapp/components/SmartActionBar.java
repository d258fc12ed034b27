package com.lormeno.mobileapp.components;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Configures the activity's ActionBar (colors, title, home/up and tab bar) from the app config
 * stored in preferences. It also tracks how much screen height remains for content by subtracting
 * bar heights from AppConstants.USABLE_HEIGHT.
 */
public class SmartActionBar {
	public static final int HONEYCOMB 		= 11;
	public static final int MAX_TITLE_SIZE 	= 200;
	public static final String ELLIPSIS 	= "...";
	
	protected ActionBar mActionBar;
	protected SmartModuleActivity mSmartActivity;
	protected SmartApplication mSmartApplication;
	protected AppConfigDataPrefs mAppConfigDataPrefs;
	protected ConfigJsonGeneralData mModuleConfigJsonGeneralData;
	protected ConfigJsonModuleData mModuleConfigData;
	protected AndroidAppConfigJsonData mAppData;
	protected JSONObject mModuleConfigJson;
	
	// Customization of whether or not the ActionBar should appear at any point.
	protected boolean overrideUseActionBar;
	
	// Constructor
	public SmartActionBar(SmartModuleActivity smartActivity) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","SmartActionBar()" ,smartActivity, "---");
		mSmartActivity = smartActivity;
		mAppConfigDataPrefs  = AppConfigDataPrefs.getInstance(mSmartActivity);
		// Loads the app data here so that useActionBar() and useTabBar() work even before
		// setupActionBar() has run.
		ensureManagers();
	}
	
	/**
	 * Setup the action bar with our custom perspective of preferences.
	 */
	public void setupActionBar() {
		setupActionBar(null, null, null, true);
	}
	
	/**
	 * Setup the action bar with our custom perspective of preferences.
	 * 
	 * @param generalConfigJsonData general config data of the module
	 * @param moduleConfigData config data of the module, used for the title
	 * @param moduleConfigJSON raw config json of the module
	 * @param enableAppIcon whether the app icon acts as home/up button
	 */
	public void setupActionBar(ConfigJsonGeneralData generalConfigJsonData, ConfigJsonModuleData moduleConfigData, JSONObject moduleConfigJSON, boolean enableAppIcon) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","setupActionBar()" ,generalConfigJsonData, moduleConfigData, moduleConfigJSON, "---");
		
		mModuleConfigData = moduleConfigData;
		mModuleConfigJsonGeneralData = generalConfigJsonData;
		mModuleConfigJson = moduleConfigJSON;
		
		mActionBar = mSmartActivity.getActionBar();
		// Re-read on every setup so that a config saved since construction is what gets applied.
		mAppData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		
		// Setup show/hide status of the action bar.
		setShowHide();
		
		// Set the background color.
		int navBackgroundColor = Color.parseColor(mAppData.applicationConfigData.appTheme.navBarColorBg);
		mActionBar.setBackgroundDrawable(new ColorDrawable(navBackgroundColor));
		
		// Set the background of the stacked tab bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int navTabBackgroundColor = Color.parseColor(mAppData.applicationConfigData.appTheme.tabBarColorBg);
			mActionBar.setStackedBackgroundDrawable(new ColorDrawable(navTabBackgroundColor));
		}
		
		// Set the title of the action bar.
		setTitle(MAX_TITLE_SIZE, null);
		
		// Setup if this action bar item is the parent or not.
		mActionBar.setHomeButtonEnabled(enableAppIcon);
		mActionBar.setDisplayHomeAsUpEnabled(enableAppIcon);
		
		// Setup the tab bar.
		if (useTabBar()) {
			if (DebugLog.isInDebugMode()) DebugLog.d("Number of Tabs", mActionBar.getTabCount());
			// Clears existing tabs first so that calling setup again does not add each tab twice.
			mActionBar.removeAllTabs();
			ConfigJsonTabData[] tabsData = mAppConfigDataPrefs.getTabArrConfigDataFromPrefs();
			
			if (tabsData != null && tabsData.length > 0) {
				for (int i = 0; i < tabsData.length; i++) {
					// Tab numbers are one-based, so the first tab gets 1.
					addTab(tabsData[i], (i+1));
				}
				
				// Set the current tab to be selected
				setTabSelected(mActionBar.getSelectedTab(), true);
			}
		}
	}
	
	/**
	 * Add a tab.
	 * 
	 * @param tabData the ConfigJsonTabData object that will be added to the SDK tabBar.
	 * @param tabNumber one-based position of the tab
	 */
	private void addTab(ConfigJsonTabData tabData, int tabNumber) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","addTab()" ,tabData, tabNumber, "---");
		
		if (tabData != null) {
			// Display the tab bar.
			requestShowTabs();
			
			// Set the moduleId for tab content loading and for logic.
			String tabDisplayName = tabData.tabDisplayName;
			String moduleId = tabData.id;
			
			// Fall back to the display name of the module.
			if (TextUtils.isEmpty(tabDisplayName)) {
				// This can still end up null if no module's id matches.
				tabDisplayName = getTabDisplayName(moduleId);
			}
			
			// Make our own custom component to display to customize colors.
			ViewInterface component = ViewFactory.getView(mSmartActivity, ComponentConstants.ComponentType.TabComponent.name(), false);
			DebugLog.d(component);

			// Create the tab.
			ActionBar.Tab newTab = mActionBar.newTab();
			
			// Set the tag of this tab for later use.
			newTab.setTag(moduleId);
			
			// Set some attributes.
			newTab.setText(tabDisplayName);
			
			// Update the tab.
			if (component != null) {
				// Set the layouts.
				ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				component.setLayoutParams(layoutParams);
				
				// Set the image and color.
				component.setData(tabData.tabIcon);
				component.setText(tabDisplayName);
				newTab.setCustomView(component.getView());
			}
			
			// Add the tab.
			newTab.setTabListener(new SmartTabListener());
			// The tab is added without selecting it, so onTabSelected does not start a module load
			// during setup.
			mActionBar.addTab(newTab, false);
		}
	}
	
	private String getTabDisplayName(String moduleId) {
		AndroidAppConfigJsonData appData =  mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		String displayName = null;
		for (ConfigJsonModuleData data : appData.modulesConfigData) {
			// Ids are matched case-insensitively. The first match wins, and null is returned when
			// none matches.
			if (moduleId.equalsIgnoreCase(data.id)) {
				displayName = data.displayName;
				break;
			}
		}
		return displayName;
	}
	
	//
	// Interfaces.
	//
	public class SmartTabListener implements ActionBar.TabListener, OnModuleLoaderStateChange {
		/**
		 * Starts as an empty string rather than null, so equals() works and the first selected tab
		 * always triggers a load.
		 */
		private String mLastModuleLoadedId;
		
		// Constructor.
		public SmartTabListener() {
			mLastModuleLoadedId = "";
		}
		
		@Override
        public void onModuleLoaderStart() {
			DebugLog.d();
        }

		@Override
        public void onModulePermissionsGranted() {
			
		}
		
		@Override
        public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
			DebugLog.d();
        }

		@Override
        public void onModuleContentTableReady() {
			DebugLog.d();
        }
		
		@Override
        public void onModuleLoaderComplete(Fragment moduleContainer) {
			DebugLog.d();
			// Log an event when fragments are switched.
			ActivityBase.setLogAnalyticsEvent(true);
			// The analytics flag is set before launching, so the fragment switch is logged as an
			// event.
			mSmartActivity.launchModuleContainer(moduleContainer, true);
        }

		@Override
        public void onModuleLoaderError(int errorCode) {
			DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
			switch (errorCode) {
				// Permissions not granted.
				case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
					PermissionUtils.toastPermissionNotGranted(mSmartActivity);
					break;
				default:
					Toast.makeText(mSmartActivity, R.string.module_loader_error, Toast.LENGTH_LONG).show();
					break;
			}
        }
		
		@Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (DebugLog.isInDebugMode()) DebugLog.v("+++","onTabSelected()" ,tab, ft, "---");
			
			// Skip while the tab bar is disabled.
			if (!SmartModuleActivity.shouldDisableTabBar) {
				// The tag is the module id set in addTab().
				String tabId = tab.getTag().toString();
				
				// Set this tab's icon to toggled state.
				if (canLoadInTab(tabId)) {
					setTabSelected(tab, true);
				}
				
				// Loading is skipped when the same module is selected again. This avoids
				// relaunching the container that is already shown.
				if (!mLastModuleLoadedId.equals(tabId) && AppUtility.isValidString(tabId)) {
					ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
					moduleLoader.setStateChangeListener(this);
					moduleLoader.start(tabId, false, true);
					mLastModuleLoadedId = tabId;
				}
			}
        }

		@Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (DebugLog.isInDebugMode()) DebugLog.v("+++","onTabUnselected()" ,tab, ft, "---");
			
			// Set this tab contents to untoggled state.
			setTabSelected(tab, false);
			// Another tab's module replaces this one, so the next selection must load again.
			mLastModuleLoadedId = "";
        }

		@Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (DebugLog.isInDebugMode()) DebugLog.v("+++","onTabReselected()" ,tab, ft, "---");
			
			setTabSelected(tab, true);
        }
		
		// Whether the tab's id refers to a known module or app page that may be
		// loaded in a tab. The instructional module is never loaded.
		private boolean canLoadInTab(String tabId) {
			boolean isCapableOfLoading = false;
			
			// Because of this check, the instructional module's tab is never shown as toggled.
			if (!"InstructionalModule".equals(tabId)) {
				isCapableOfLoading = true;
				ConfigJsonModuleData appModuleConfig = mAppConfigDataPrefs.getModuleConfigDataFromPrefsById(tabId);
				if (appModuleConfig != null) {
					// Module is OK.
				} else {
					// A tab id that is not a module may still name an app page, which is also
					// loadable.
					ConfigRESTAppPage appPageData = mAppConfigDataPrefs.getAppPageConfigDataFromPrefsById(tabId);
					if (appPageData != null) {
						// App page is OK.
					} else {
						isCapableOfLoading = false;
					}
				}
			}
			
			return isCapableOfLoading;
		}
	}
	
	
	//
	// Convenience routines.
	//
	/**
	 * Sets the colored title of the action bar, shortened to maxSize characters.
	 */
	public void setTitle(int maxSize, String alternateTitle) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","setTitle()" ,maxSize, alternateTitle, "---");
		// The color is parsed on every call, so an invalid color string in the theme throws here.
		int navTextColor = Color.parseColor(mAppData.applicationConfigData.appTheme.navBarColorText);
		String title = "";

		if (alternateTitle != null) {
			title = alternateTitle;
		} else if (mModuleConfigData != null) {
			title = mModuleConfigData.displayName;
		}
		
		// A module with a null display name leaves the current title unchanged.
		if (title != null) {
			// Reduce the title size to fit as some of the text will be truncated.
			if (title.length() > maxSize) {
				// The cut keeps the result exactly maxSize long. For example, with maxSize 200 a
				// 250-character title becomes its first 197 characters plus "...". A maxSize below
				// 3 would give a negative end index and throw.
				title = title.substring(0, (maxSize - ELLIPSIS.length())) + ELLIPSIS;
			}
			
			int titleLength = title.length();
			SpannableString spannableTitle = new SpannableString(title);
			// Set the text color.
			spannableTitle.setSpan(new ForegroundColorSpan(navTextColor), 0, titleLength, 0);
			mActionBar.setTitle(spannableTitle);
		}
	}
	
	/**
	 * Ensure the application and the app config data have been loaded.
	 */
	private void ensureManagers() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","ensureManagers()" , "---");
		// Get the application if not already set.
		if (mSmartApplication == null) {
			mSmartApplication = (SmartApplication) mSmartActivity.getApplication();
		}
		
		// Load the configuration information saved in the preferences.
		if (mAppData == null) {
			mAppData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
		}
	}
	
	/**
	 * Shows or hides the ActionBar depending on whether it should appear.
	 */
	private void setShowHide() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","setShowHide()" , "---");
		// Action Bar.
		if (useActionBar()) {
			requestShow();
		} else {
			requestHide();
		}
	}
	
	/**
	 * @return true if the app config or an override asks for the ActionBar.
	 */
	public boolean useActionBar() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","useActionBar()" , "---");
		// Make sure the app data is loaded.
		ensureManagers();
		
		boolean useActionBar = false;
		// Reads the showActionBar flag from the saved app config.
		boolean appConfig = mAppData.applicationConfigData.configData.showActionBar;
		
		// Either the config or an explicit requestShow() is enough to show the bar.
		if (appConfig || overrideUseActionBar) {
			// They want it...
			useActionBar = true;
		}
		return useActionBar;
	}
	
	/**
	 * @return true if tabs should be displayed.
	 */
	public boolean useTabBar() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","useTabBar()" , "---");
		// Make sure the app data is loaded.
		ensureManagers();
		return mAppData.applicationConfigData.configData.showTabBar;
	}
	
	/**
	 * Hides the tab bar. The ActionBar will stick around, however, for the back button
	 * which is still currently mapped to the home button.
	 */
	public void requestHideTabs() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","requestHideTabs()" , "---");
		// Without the ActionBar, dropping the tabs leaves nothing to show, so the whole bar is
		// hidden.
		if (useActionBar()) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);	
		} else {
			requestHide();
		}
	}
	
	/**
	 * Hides the tab bar. The ActionBar will stick around, however, for the back button
	 * which is still currently mapped to the home button.
	 */
	public void requestHideTabsUDF() {
		// setInitialResolution() runs before the subtraction below, as in the other request
		// methods.
		mSmartActivity.setInitialResolution();
		AppConstants.USABLE_HEIGHT -= actionBarHeight();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	/**
	 * Requests that the tab bar is shown, with the home icon and title only when the
	 * ActionBar itself is used.
	 */
	public void requestShowTabs() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","requestShowTabs()" , "---");
		
		// Calculate the available screen.
		mSmartActivity.setInitialResolution();
		
		// Show the bar.
		mActionBar.show();

		// Subtract the height of the ActionBar so the content doesn't go offscreen.
		AppConstants.USABLE_HEIGHT -= actionBarHeight();
		
		// Actually display the tabs.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Look up the home icon.
		View homeIcon = mSmartActivity.findViewById(android.R.id.home);
		
		// This branch subtracts actionBarHeight() a second time, in addition to the subtraction
		// above.
		if (useActionBar()) {
			// Subtract the height of the ActionBar so the content doesn't go offscreen.
			AppConstants.USABLE_HEIGHT -= actionBarHeight();
			
			if (homeIcon != null) {
				// Middle layer.
				ViewParent parentIcon = homeIcon.getParent();
				// The home icon's parent is shown or hidden together with the icon itself.
				if (parentIcon instanceof View) {
					View parentView = (View)parentIcon;
					parentView.setVisibility(View.VISIBLE);
				}
				// Bottom layer. No need to set the layout params here.
				homeIcon.setVisibility(View.VISIBLE);
			}
			// Display the title.
			mActionBar.setDisplayShowTitleEnabled(true);
		} else {
			// Hide the Home button.
			if (homeIcon != null) {
				// Middle layer
				ViewParent parentIcon = homeIcon.getParent();
				if (parentIcon instanceof View) {
					View parentView = (View)parentIcon;
					parentView.setVisibility(View.GONE);
				}
				// Bottom layer. No need to set the layout params here.
				homeIcon.setVisibility(View.GONE);
			}
			// Don't show what we don't need.
			mActionBar.setDisplayShowTitleEnabled(false);
		}
	}
	
	/**
	 * Request that the entire ActionBar be shown.
	 */
	public void requestShow() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","requestShow()" , "---");
		// Setting the override makes later useActionBar() calls return true even if the config
		// says otherwise.
		overrideUseActionBar = true;
		
		if (useTabBar()) {
			// Show the action bar with tabs.
			requestShowTabs();
		} else {
			mSmartActivity.setInitialResolution();

			// Subtract the height of the ActionBar so the content doesn't go offscreen.
			AppConstants.USABLE_HEIGHT -= actionBarHeight();
			
			// Show the bar in standard navigation mode.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			mActionBar.show();
		}
	}
	
	/**
	 * Request that the entire ActionBar be hidden.
	 */
	public void requestHide() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","requestHide()" , "---");
		
		// Calculate the available screen.
		mSmartActivity.setInitialResolution();
		
		// Clearing the override means useActionBar() afterwards depends only on the config.
		overrideUseActionBar = false;
		// With tabs in use, the bar stays visible for the tab row, with home and title turned off.
		// Its height is therefore still subtracted.
		if (useTabBar()) {
			// Hide the action bar, but keep the tabs.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			
			// Subtract the height of the ActionBar so the content doesn't go offscreen.
			AppConstants.USABLE_HEIGHT -= actionBarHeight();
		} else {
			// Hide the bar.
			mActionBar.hide();
		}
	}
	
	/**
	 * @return The pixel value of the default ActionBar's height.
	 */
	public int actionBarHeight() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","actionBarHeight()" , "---");
		TypedValue tv = new TypedValue();
		// Returns 0 when there is no activity or theme, or when actionBarSize cannot be resolved.
		Integer height = 0;
		if (mSmartActivity != null) {
			Resources.Theme theme = mSmartActivity.getTheme();
			if (theme != null) {
				if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
					// Converts the theme's dimension into pixels for the current display metrics.
					height = TypedValue.complexToDimensionPixelSize(tv.data,mSmartActivity.getResources().getDisplayMetrics());
				}
			}
		}
		return height;
	}
	
	/**
	 * Sets the toggled state of the tab's custom view.
	 * 
	 * @param tab the tab to update
	 * @param selected whether the tab is shown as selected
	 */
	@SuppressWarnings("deprecation")
	private void setTabSelected(ActionBar.Tab tab, boolean selected) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++","setTabSelected()" ,tab, selected, "---");
		if (tab != null) {
			View view = tab.getCustomView();
			// Only custom views that implement ViewInterface are toggled. Tabs created without a
			// component are left as they are.
			if (view instanceof ViewInterface) {
				ViewInterface component = ((ViewInterface) view);
				component.setToggled(selected);
			}
		}
	}
}
