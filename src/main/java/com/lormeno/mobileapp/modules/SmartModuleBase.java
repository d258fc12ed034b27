/*
 * Abstract base fragment for app modules that hooks action bar setup, the options menu, analytics,
 * screen orientation, deep-link relaunch and instructional or Gimbal startup into the fragment
 * lifecycle. onAttach creates the menu and bookmark helpers and the location manager. onCreate
 * reads launch arguments, stores the module's config data in shared preferences, decides whether
 * the app icon is shown and sets up the action bar. onCreateView and onResume reapply that setup
 * each time the module returns. The menu callbacks read the selected item guid and the activity's
 * detail-view flags to choose which bookmark, share and alert items appear.
 */
package com.lormeno.mobileapp.modules;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.ModuleConfigJsonData;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.components.instructionalModule.InstructionalModule;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.registration.RegistrationModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.instructional.InstructionalView;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import java.util.ArrayList;

/**
 * Base SmartModule layout.
 *
 */
public abstract class SmartModuleBase extends SmartFragmentBase
{
    /**
     * False only when this module's id equals the home screen module id and the app has no flyout;
     * otherwise true, and passed to every setupActionBar call.
     */
    protected boolean               mEnableAppIcon;
    protected SmartOptionsMenu      mSmartOptionsMenu;
    protected SmartBookmarks        mSmartBookmarks;
    protected DCMHeaderFooter       mHeaderFooter;
    /**
     * When true, onResume skips the deep-link relaunch, and the value is passed on to the alert
     * preferences dialog.
     */
    protected boolean               mFlexModule;
    /**
     * Read from the fragment arguments in onCreate; when true, showActionBar also asks the action
     * bar to hide its tabs.
     */
    private   boolean               mFromUDF;

    /**
     * When true, onResume does not start Gimbal on the default landing module; this class only
     * reads it.
     */
    protected boolean               mLaunchingActivity;

    protected String                mShownFragmentType;
    protected Uri                   mDeepLinkUri;

    protected LocationManager mLocationManager;

    /**
     * Stores the value for subclasses; nothing in this class reads it.
     */
    public void setShownFragmentType(String shownFragmentType){
        mShownFragmentType = shownFragmentType;
    }

    /**
     * Constructs the module container for the given item and launches it in the activity.
     * @param mboId
     * @param itemGuid
     */
    protected void relaunchModuleContainer(String mboId, String itemGuid, boolean addBackStack)
    {
        // Subclasses decide the fragment through constructModuleContainer; with the default null
        // the launch is skipped and only a debug line is logged.
        FragmentBase frag = constructModuleContainer(mboId, itemGuid);

        if (frag != null)
        {
            mSmartActivity.launchModuleContainer(frag, addBackStack);
        }
        else
        {
            DebugLog.d("Construct module failed.");
        }
    }

    /**
     * Returns the fragment used by {@link #relaunchModuleContainer}. The default returns null.
     */
    protected FragmentBase constructModuleContainer(String mboId, String itemGuid)
    {
        // Subclasses that support relaunching by item guid override this; returning null makes
        // relaunchModuleContainer a no-op.
        return null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Built here, before onCreate, so the options menu callbacks always find both helpers set.
        mSmartOptionsMenu = new SmartOptionsMenu(mSmartActivity);
        mSmartBookmarks   = new SmartBookmarks(mSmartActivity);

        // initialize runs before getInstance so the singleton is bound to this activity before it
        // is fetched.
        LocationManager.initialize(mSmartActivity);
        mLocationManager = LocationManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null)
        {
            // Bundle.getBoolean returns false when the key is absent, so modules launched without
            // this argument count as not launched from UDF.
            mFromUDF = bundle.getBoolean("laucnhed_from_udf");
        }

        // Save the module's config data to shared prefs.
        if (mSelectedMboId != null)
        {
            // The module's config row is looked up by its mbo id and written to shared prefs; a
            // missing table or a missing row just skips the save.
            ConfigJsonModulesTable configJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);

            if (configJsonModulesTable != null)
            {
                ModuleConfigJsonData configJsonModulesData = null;
                configJsonModulesData = configJsonModulesTable.queryConfigXmlModuleDataByMboId(mSelectedMboId);

                if (configJsonModulesData != null)
                {
                    configJsonModulesData.saveConfigDataToSharedPrefs(mSmartActivity);
                }
            }
        }

        if (DebugLog.isInDebugMode())
        {
            DebugLog.d("mSmartActionBar",     mSmartActionBar);
            DebugLog.d("mGeneralConfigJsonData",  mGeneralConfigJsonData);
            DebugLog.d("mModuleConfigXmlData", mModuleConfigData);
            DebugLog.d("mModuleConfigJO",       mModuleConfigJO);
        }

        // If this module's id matches the home screen module id, and no flyout is enabled do not show the app icon.
        mEnableAppIcon = true;

        // With no app credentials loaded, the app icon stays enabled.
        if (SmartApplication.sAppCredentials != null)
        {
            String  homeScreenModuleId = SmartApplication.sAppCredentials.getHomeScreenModuleId();
            if (mModuleConfigData.id.equals(homeScreenModuleId) && !SmartApplication.sAppCredentials.hasFlyout())
            {
                mEnableAppIcon = false;
            }
        }

        // Must run after mEnableAppIcon is decided, since the flag is passed into the action bar
        // setup.
        mSmartActionBar.setupActionBar(mGeneralConfigJsonData, mModuleConfigData, mModuleConfigJO, mEnableAppIcon);
        DebugLog.d("id="  + mModuleConfigData.id, "mEnableAppIcon=" + mEnableAppIcon);

        setHasOptionsMenu(true); // This fragment will be adding options to the action bar by default
        // Clears header/footer and classes-menu layouts left over from the previous module, and
        // resets the activity's auth and UDF flags to their defaults for this module.
        DCMHeaderFooter.clearLayout(mSmartActivity);
        SmartClassesMenu.clearLayout(mSmartActivity);
        mSmartActivity.setIsUserAuthModule(false);
        mSmartActivity.setIsUDF(false);

        // The flyout is optional; when present its drawer is re-enabled for each new module.
        if (mSmartActivity.getFlyoutMenu() != null)
        {
            mSmartActivity.getFlyoutMenu().enableDrawer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.d("onCreateView: ");

        // Hide classes menu if shown coming back from another container
        mSmartActivity.showClassesMenuBar(false);

        // Call here for titlebar
        mSmartActionBar.setupActionBar(mGeneralConfigJsonData, mModuleConfigData, mModuleConfigJO, mEnableAppIcon);
        // Setup is repeated here because onCreate does not run again when the view is recreated,
        // so the title bar and flyout selection would otherwise keep another module's state.
        showActionBar();

        if (mSmartActivity.getFlyoutMenu() != null)
        {
            mSmartActivity.getFlyoutMenu().setSelectedFlyoutModuleId(mModuleConfigData.id);
        }

        if (DebugLog.isInDebugMode())
        {
            DebugLog.d("mSmartActionBar",     mSmartActionBar);
            DebugLog.d("mGeneralConfigJsonData",  mGeneralConfigJsonData);
            DebugLog.d("mModuleConfigXmlData", mModuleConfigData);
            DebugLog.d("mModuleConfigJO",       mModuleConfigJO);
        }

        // The base class creates no view; a null return from onCreateView means the fragment shows
        // no UI of its own.
        return null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Orientation is applied on every start, so a changed rotate setting takes effect when the
        // module is shown again.
        setRotateScreenSupport();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Log an analytics event.
        if (ActivityBase.shouldLogAnalyticsEvent())
        {
            // Logging happens once per enable: the flag is cleared afterwards, so later resumes
            // log nothing until the flag is set again. A null name skips tracking, but an empty
            // name is still passed on.
            String trackerString = analyticsTracker();
            if (trackerString != null)
            {
                mSmartActivity.trackModule(trackerString);
            }

            ActivityBase.setLogAnalyticsEvent(false);
        }

        // Set background
        setBackground();

        // Ensure module is sized correctly.
        configureModuleContainerSize();

        // A deep-linked item guid is set, so relaunch the module container for it.
        if (!mFlexModule && !TextUtils.isEmpty(mSelectedItemGuid) && isDeepLink())
        {
            // Example: a deep-link launch with guid "abc" relaunches the container for "abc" and
            // pushes it onto the back stack; clearing the guid stops the next resume from
            // relaunching again.
            relaunchModuleContainer(mSelectedMboId, mSelectedItemGuid, true);
            mSelectedItemGuid = null;
        }

        // Launch instructional view once
        if (mConfigJsonData != null && mConfigJsonData.views != null && mConfigJsonData.views.instructionalViewData != null)
        {
            // The instructional view is launched only while the fragment manager holds no fragment
            // tagged "InstructionalFragment", which keeps repeated resumes from stacking copies.
            Fragment instructionalFragment = getActivity().getSupportFragmentManager().findFragmentByTag("InstructionalFragment");
            if (instructionalFragment == null)
            {
                InstructionalView instructionalView = InstructionalView.newInstance(mSelectedMboId);
                mSmartActivity.launchInstructionalFragment(instructionalView, mSelectedMboId, false);
            }
        }

        // On the default landing module, start Gimbal and launch the instructional fragment
        String defaultModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);

        DebugLog.d( "defaultModuleId=" + defaultModuleId );

        // Gimbal starts only on the default landing module, with no selected item guid and no
        // activity launch in progress, and only if Gimbal is enabled in the app. A guid cleared
        // just above by the deep-link relaunch counts as no guid.
        if (defaultModuleId != null && defaultModuleId.equals(mModuleConfigData.id) && (mSelectedItemGuid == null))
        {
            if (!mLaunchingActivity )
            {
                if ( GimbalManager.isGimbalEnabledInApp())
                {
                    mSmartActivity.startGimbal();
                }
            }
        }

        // This launch has no existing-fragment check, so each resume of the default landing module
        // calls it again.
        if ( defaultModuleId != null && defaultModuleId.equals(mModuleConfigData.id) )
        {
            InstructionalModule instructionalFragment = InstructionalModule.newInstance( mSmartActivity );
            mSmartActivity.launchInstructionalFragment(instructionalFragment, null, false );
        }
    }

    @Override
    public void onDestroyView()
    {
        // Clears the same layouts cleared in onCreate, before the view hierarchy is torn down.
        DCMHeaderFooter.clearLayout(mSmartActivity);
        SmartClassesMenu.clearLayout(mSmartActivity);
        super.onDestroyView();
    }

    /**
     * Create options menu.
     * NOTE: MenuInflater will only inflate menu items if there is an <item> element
     * with a non-null android:title or android:icon attribute(s).
     * <item android:id="@+id/options_menu_item_bookmark"/> empty item will not be added.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        if (DebugLog.isInDebugMode()) DebugLog.d("+++", "onCreateOptionsMenu", menu, inflater, "---");

        // Give the activity a reference to the options menu.
        mSmartActivity.setOptionsMenu(menu);

        super.onCreateOptionsMenu(menu, inflater);

        // Determine if the flyout menu is open.
        boolean addItems = true;

        // While the flyout drawer is open no items are added, so the drawer is not covered by
        // module actions.
        SmartFlyoutMenu flyoutMenu = mSmartActivity.getFlyoutMenu();
        if (flyoutMenu != null)
        {
            if (flyoutMenu.isDrawerOpen())
            {
                addItems = false;
            }
        }

        // The static shouldHideActionButtons flag suppresses all items, including the bookmark
        // lookup below.
        if (addItems && !SmartModuleActivity.shouldHideActionButtons)
        {
            if (mSmartActionBar.useActionBar())
            {
                if (DebugLog.isInDebugMode()) DebugLog.d("Use ActionBar");
                // Items will be shown in the action bar if there is room
                mSmartOptionsMenu.addItemsToMenu(menu, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            else
            {
                if (DebugLog.isInDebugMode()) DebugLog.d("Don't use ActionBar");
                // Items will not be shown in the action bar
                mSmartOptionsMenu.addItemsToMenu(menu, MenuItem.SHOW_AS_ACTION_NEVER);
            }

            // Rows whose dataType column equals "Bookmarks" mark that a bookmarks module exists;
            // the static flag becomes true when at least one such row is found and false when the
            // result is null or empty.
            String mboId = "Bookmarks";
            String[] searchArgs  = {mboId};

            ArrayList<ContentValues> contentValuesList;

            contentValuesList = ConfigJsonModulesTable.getInstance(mSmartActivity)
                                                      .getContentValuesByColumn("dataType", searchArgs, null);

            SmartListModuleBase.sBookMarksFound = (contentValuesList != null && contentValuesList.size() > 0) ? true : false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (DebugLog.isInDebugMode()) DebugLog.d("+++", "onPrepareOptionsMenu()", menu, "---");

        super.onPrepareOptionsMenu(menu);

        // The bookmark item is kept only when the menu allows it, an item guid is selected and the
        // detail view does not handle bookmarks itself; every other case hides it.
        if (mSmartOptionsMenu.isAllowBookmarkItem()  &&
            AppUtility.isValidString(mSelectedItemGuid))
        {
            if( !mSmartActivity.isBookmarksOnDetailView())
            {
                boolean isBookmarked = mSmartBookmarks.isBookmarked(mModuleConfigData.mboId, mSelectedItemGuid);
                // Example: an item already bookmarked gets the delete-bookmark title and icon; an
                // item not yet bookmarked gets the add-bookmark pair.
                int nameId = isBookmarked ? R.string.options_menu_item_DeleteBookmark : R.string.options_menu_item_AddBookmark;
                int iconId = isBookmarked ? R.drawable.ic_bookmark_delete             : R.drawable.ic_bookmark_add;

                // The item may be missing if the menu was built without it, so the swap is skipped
                // rather than failing.
                MenuItem bookmrkItem = menu.findItem(R.id.options_menu_item_bookmark);

                // Swap bookmark/delete bookmark title and icon
                if (bookmrkItem != null)
                {
                    bookmrkItem.setTitle(nameId);
                    bookmrkItem.setIcon(iconId);
                }
            }
            else
            {
                //Default to not showing it
                mSmartOptionsMenu.showBookmarkMenuItem(menu, false);
            }
        }
        else
        {
            mSmartOptionsMenu.showBookmarkMenuItem(menu, false);
        }

        // The share item's visibility follows the activity's detail-view flag directly.
        if (mSmartActivity.isShareableOnDetailView())
        {
           //Show Share
            mSmartOptionsMenu.showSharableMenuItem(menu, true);
        }
        else
        {
           //Hide
           mSmartOptionsMenu.showSharableMenuItem(menu, false);
        }

        // The alerts item is hidden when the detail view reports alerts and an item guid is
        // selected; otherwise it is shown.
        if (mSmartActivity.isAlertsOnDetailView()  &&
            AppUtility.isValidString(mSelectedItemGuid))
        {
           mSmartOptionsMenu.showAlertsMenuItem(menu, false);
        }
        else
        {
            mSmartOptionsMenu.showAlertsMenuItem(menu, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every case handled here returns true; only the default case takes its result from the
        // superclass.
        boolean result = true;

        if (DebugLog.isInDebugMode()) DebugLog.d("+++", "onOptionsItemSelected()", item, "---");

        switch (item.getItemId())
        {
            case R.id.options_menu_item_bookmark:
            {
                // The toggle is followed by invalidateOptionsMenu so the menu is rebuilt and
                // onPrepareOptionsMenu swaps the bookmark title and icon to the new state.
                mSmartBookmarks.onBookmarkPressed(mModuleConfigData.mboId, mSelectedItemGuid);
                mSmartActivity.invalidateOptionsMenu();
                break;
            }

            case R.id.options_menu_item_alert_prefs:
            {
                CustomAlertPrefs.openPrefsDialog(mSmartActivity, mModuleConfigData.mboId, mModuleConfigJO, mFlexModule);
                break;
            }

            case R.id.options_menu_item_global_settings:
            {
                // Settings opens as a new module container and goes on the back stack, so back
                // returns to this module.
                SettingsModule frag = new SettingsModule();
                mSmartActivity.launchModuleContainer(frag, true);
                break;
            }

            case R.id.options_menu_item_share:
            {
                // The current view layout is passed to the sharing helper along with this module's
                // id and config.
                java.util.List<View> layoutType = ModuleUtilities.getCurrentViewLayout(mSmartActivity);
                ModuleUtilities.launchAndroidSharing(mSmartActivity, mSelectedMboId, mConfigJsonData, layoutType);

                break;
            }

            case android.R.id.home:
            {
                // User tapped the app icon on the action bar.
                // Determine if the flyout menu should be opened.
                SmartFlyoutMenu flyoutMenu = mSmartActivity.getFlyoutMenu();
                // With a flyout, the home icon only toggles the drawer, and does nothing while the
                // drawer is inactive; without a flyout it acts as a back press.
                if (flyoutMenu != null)
                {
                    // The drawer is active, so see if it is open or closed.
                    if (flyoutMenu.isDrawerActive())
                    {
                        // See if the drawer is currently opened (open or close).
                        if (flyoutMenu.isDrawerOpen())
                        {
                            // Close the drawer.
                            flyoutMenu.closeDrawer();
                        }
                        else
                        {
                            // Open the drawer.
                            flyoutMenu.openDrawer();
                        }
                    }
                }
                else
                {
                    // Do not allow to return to previous view if in that view.
                    if (!mBlockBack || GimbalOptInView.isShowingGimbalOptIn())
                    {
                        // The following code executes the hardware back key as if a user pressed it
                        mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        // A down and an up event together form one complete back key press.
                        // Blocking back afterwards means a second home tap does nothing until
                        // mBlockBack is cleared, unless the Gimbal opt-in view is showing.
                        mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        setBlockBack(true);
                    }
                }

                break;
            }

            default:
            {
                // Ids not handled here, such as items added by subclasses, go to the superclass.
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    /**
     * Applies the saved auto-rotate setting to the activity's requested orientation.
     * @return true if the screen is allowed to auto-rotate
     */
    protected boolean setRotateScreenSupport()
    {
        // The auto-rotate setting is read after this write, and that value alone picks the
        // orientation.
        SettingsPrefs.setAutoRotateScreen(mSmartActivity, false, false);
        boolean rotateScreen = SettingsPrefs.getAutoRotateScreen(mSmartActivity);

        DebugLog.d("setRotateScreenSupport:", "rotateScreen=" + rotateScreen);

        // Example: true gives SCREEN_ORIENTATION_UNSPECIFIED, so the system follows the device;
        // false locks the activity to portrait.
        if (rotateScreen)
        {
            // Let OS automatically rotate the screen based on its orientation
            mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else
        {
            mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return rotateScreen;
    }

    @Override
    protected void showActionBar()
    {
        // Tabs are hidden after the show request, so a UDF launch shows the bar without its tabs.
        mSmartActionBar.requestShow();
        if(mFromUDF)
            mSmartActionBar.requestHideTabs();
    }

    /**
     * Returns a proper name for analytics tracking.
     * Default is the module's display name.
     * @return the name of the module as unique name for analytics route
     */
    protected String analyticsTracker()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "analyticsTracker()", this);

        // Uses the display name; if that is empty, home screen modules fall back to "Home" and
        // registration modules to "Registration". Any other module with an empty display name
        // returns it unchanged.
        String trackerString = mModuleConfigData.displayName;
        if (TextUtils.isEmpty(trackerString))
        {
            if (this instanceof HomeScreenModule)
            {
                trackerString = "Home";
            }
        }

        if (TextUtils.isEmpty(trackerString))
        {
            if (this instanceof RegistrationModule)
            {
                trackerString = "Registration";
            }
        }

        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "analyticsTracker()->", trackerString);

        return trackerString;
    }

    /**
     * Example: ("News", "Detail") returns "News/Detail"; ("News", null) returns "News" unchanged.
     */
    protected String analyticsFormatter(String appBlockTitle, String view)
    {
        String captionName = appBlockTitle;

        // Add possible identification name to track fragment/view.
        if (view != null)
        {
            captionName = String.format("%s/%s", appBlockTitle, view);
        }

        return captionName;
    }

    protected boolean isDeepLink()
    {
        if (getArguments() != null)
        {
            // Bundle.getBoolean gives false when the key is absent, and without arguments the
            // module is never treated as a deep link.
            return getArguments().getBoolean("key_is_deeplink");
        }
        return false;
    }

    protected abstract View createContainerView(View containerView);
} // SmartModuleBase
