/*
 * Displays a module's list content in one of four forms and reacts to taps from each of them.
 * createContainerView shows a detail view when a selected item guid is set. Otherwise it shows a
 * folders view, a classes menu, or the plain ListContentFragment, in that order of precedence. The
 * options menu is rebuilt from whether an item is selected and whether the module config has
 * customAlert. The alert toggle adds or removes a manual alert for the selected item. Tap
 * callbacks from the list, the classes list and the folders view each push a new module through
 * mSmartActivity.
 */
package com.lormeno.mobileapp.modules.lists.listcontent;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.lists.classesmenu.ClassesListFragment;
import com.lormeno.mobileapp.modules.lists.foldersview.FoldersViewModule;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class ListContentModule extends SmartListModuleBase implements
        FoldersListFragmentBase.OnFoldersViewClickListener, ClassesListFragment.OnClassesListClickListener, ListContentFragment.OnListContentClickListener {

    /**
     * A source URL in the general config data overrides the module's own contentUrl.
     */
    protected String getContentUrl() {
        String url;
        if (mConfigJsonData.generalData.mSourceURL != null) {
            url = mConfigJsonData.generalData.mSourceURL;
        }
        else {
            url = mModuleConfigData.contentUrl;
        }
        return url;
    }

    /**
     * Creates a ListContentModule instance and passes appropriate data to it in an arguments bundle.
     *
     * @param mboId - the GUID of the module's record in the Modules table.
     * @param guid  - the guid of the item to display.
     */
    public static ListContentModule newInstance(String mboId, String guid) {
        // key_guid is read back into mSelectedItemGuid in onCreate, which makes the new instance
        // open as a detail view.
        Bundle b = new Bundle();
        b.putString("key_mboId", mboId);
        b.putString("key_guid", guid);

        ListContentModule self = new ListContentModule();
        self.setArguments(b);

        // Both factories switch the folders view off, so their instances never take the
        // isFoldersView branch, as long as nothing switches it back on.
        self.setAllowFoldersView(false);
        return self;
    }

    /**
     * Creates a ListContentModule instance to display a category id's hierarchy.
     *
     * @param configData         - Callers must ensure the class/category hierarchy rules are followed.
     * @param classificationId
     * @return the new module
     */
    public static ListContentModule newInstance(ConfigJsonModuleData configData, String classificationId) {

        // This factory sets no arguments bundle, so onResume always calls resetSelectedItemGuid
        // for these instances.
        ListContentModule self = new ListContentModule();
        self.init(configData, classificationId);
        self.setAllowFoldersView(false);
        return self;
    }

    /**
     * The classification id set here is later passed to ListContentFragment as its filter.
     */
    private void init(ConfigJsonModuleData configData, String classificationId) {
        mModuleConfigData = configData;
        mSLClassificationId = classificationId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Build up the options menu

        mSmartOptionsMenu.clearMenu();     // Clear out anything added during the last selection

        // The location map item is always added first, before the conditional items.
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.LocationMap);

        // The menu insertion order will be Alert Prefs, Alert Item, Search, Refine, Bookmark, Share, Refresh

        if (mModuleConfigJO != null) {
            if (mModuleConfigJO.has("customAlert")) {
                CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
                // With no item selected, the alert preferences item is offered. With an item
                // selected, the per-item toggle appears only when the alert type is "manual"; any
                // other type adds neither item.
                if (mSelectedItemGuid == null) {
                    mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);
                }
                else if (customAlertPrefs.getType().equals("manual")) {
                    mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertManualToggle);
                }
            }
        }

        // Search and Refine belong to the list level; for each, the options menu decides from the
        // mboId whether to offer it.
        if (mSelectedItemGuid == null) {

            if (mSmartOptionsMenu.enableSearchItem(mModuleConfigData.mboId)) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.SearchMenuItem);
            }

            if (mSmartOptionsMenu.enableRefineItem(mModuleConfigData.mboId)) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefineMenuItem);
            }

        }

        // Bookmark and Share appear only for a selected item, and Bookmark also needs the shared
        // sBookMarksFound flag. A list screen therefore gets LocationMap, optional alert prefs,
        // Search, Refine and Refresh, while a detail screen gets LocationMap, optional toggle,
        // Bookmark and Share.
        if (mSelectedItemGuid != null) {
            // Only list content items can be bookmarked.
            if (SmartListModuleBase.sBookMarksFound) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.BookmarkMenuItem);
            }
            // Only list content items allow sharing.
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Share);
        }

        if (mSelectedItemGuid == null) {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);
        }

        // The base class is called only after all items are appended.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The location settings item is always hidden on this screen.
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_location_settings, false);

        if (menu.findItem(R.id.options_menu_item_alert_prefs) != null) {
            CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
            // The icon shows alerts as on when at least one alert time is configured.
            if (customAlertPrefs.getAlertTimesInSecs().size() > 0) {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_on);
            } else {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_off);
            }
        }

        if (menu.findItem(R.id.options_menu_item_alert_item_toggle) != null) {
            CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
            // The toggle icon reflects whether the selected item currently has an active alert.
            boolean activeAlert = mgr.isActiveAlert(mModuleConfigData.mboId, mSelectedItemGuid);
            if (activeAlert) {
                menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_on);
            } else {
                menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_off);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle flips the alert state: an active alert is deleted, otherwise a manual alert
        // is added. The item still goes on to the base class afterwards.
        if (item.getItemId() == R.id.options_menu_item_alert_item_toggle) {
            CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
            boolean activeAlert = mgr.isActiveAlert(mModuleConfigData.mboId, mSelectedItemGuid);
            if (activeAlert) {
                CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mModuleConfigData.mboId, mSelectedItemGuid, false);
            } else {
                CustomAlertNotifyService.addManualAlert(mSmartActivity, mModuleConfigData.mboId, mSelectedItemGuid, false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is requested as shown for every instance of this module.
        mSmartActionBar.requestShow();

        Bundle args = getArguments();
        if (args != null) {
            // The guid is taken only when the key is present; otherwise mSelectedItemGuid keeps
            // its existing value.
            if (args.containsKey("key_guid")) {
                mSelectedItemGuid = args.getString("key_guid");
            }
        }
    }

    @Override
    public void onResume() {
        // In this file, only instances built by newInstance(ConfigJsonModuleData, String) have no
        // arguments bundle. Instances built from an mboId and guid keep their selected item on
        // resume.
        super.onResume();
        // Check if the arguments are null to prevent caching navigation back from the filters and searches
        if (getArguments() == null) {
            // Make sure that this is reset in case no item is being returned to.
            resetSelectedItemGuid();
        }
    }

    @Override
    protected View createContainerView(View container) {
        // The URL is needed by both the detail and the list branch below.
        String contentUrl = getContentUrl();

        // if a GUID is passed in, that guid should be loaded into the detail fragment to view it.
        if (AppUtility.isValidString(mSelectedItemGuid)) {
            int transitionIn = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
            // A valid selected guid takes priority over every other view, so a module built from
            // an mboId and guid always opens as a detail view.
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, contentUrl), transitionIn, false);
        }
        else if (isFoldersView()) {
            // Put the FoldersViewFragment into the view
            launchFoldersView(false);
        }
        else if (hasClassesMenu()) {
            // Reached only when there is no valid guid and no folders view.
            launchClassesMenuList();
        }
        else {
            int transitionIn = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
            // The default branch shows the plain list, filtered by the classification id set
            // through init or onClassesMenuItemClicked.
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, ListContentFragment.newInstance(mSelectedMboId, contentUrl, mSLClassificationId), transitionIn, false);
        }
        return container;
    }

    @Override
    public void onListContentItemClick(int pos, String mboId, String guid) {
        // Tapping the item that is already selected does nothing. In landscape mode a tap with a
        // guid is shown without adding to the back stack; in portrait it is always added.
        if (!guid.equals(mSelectedItemGuid)) {
            ActivityBase.setLogAnalyticsEvent(true);
        	boolean addToBackStack = true;
            if (AppUtility.isLandscapeMode(mSmartActivity)) {
                if (guid == null) {
                    addToBackStack = true;
                }
                else {
                    addToBackStack = false;
                }
            }
        	relaunchModuleContainer(mboId, guid, addToBackStack);
    	}
    }

    @Override
    protected FragmentBase constructModuleContainer(String mboId, String guid) {
        return ListContentModule.newInstance(mboId, guid);
    }

    @Override
    public void onClassedListItemClick(int pos, String id) {
        // The id is stored as the selection only long enough to build the new module from it. It
        // is then cleared, so this instance shows no selected item when it is returned to.
        if (!id.equals(mSelectedItemGuid)) {
            mSelectedItemGuid = id;
            boolean addToBackStack = true;
            if (AppUtility.isLandscapeMode(mSmartActivity)) {
                if (mSelectedItemGuid == null) {
                    addToBackStack = true;
                }
                else {
                    addToBackStack = false;
                }
            }
            ActivityBase.setLogAnalyticsEvent(true);
            ListContentModule classesModule = ListContentModule.newInstance(mSelectedMboId, mSelectedItemGuid);
            setSelectedItemGuid(null);
            mSmartActivity.launchModuleContainer(classesModule, addToBackStack);
        }
    }

    /**
     * Only used if there are classes/categories for the module.
     */
    @Override
    public void onClassesMenuItemClicked(String classificationId) {
        // Only records the choice in both classification fields; nothing is launched here.
        mClassificationId = classificationId;
        mSLClassificationId = classificationId;
    }

    // Some of this also appears in processFolderClick in the FoldersViewModule.
    @Override
    public void onFoldersViewItemClick(int pos, String id, String parentId) {
        // Determine what to launch next: a sub-folder or a list
        ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        // A non-empty result means the tapped id has sub-folders, which opens another folders
        // level. Otherwise the id opens as a list filtered to that classification. Unlike
        // FoldersViewModule, there is no photo gallery branch.
        ArrayList<ContentValues> al = ct.rawQueryClassification(id, true);

        ActivityBase.setLogAnalyticsEvent(true);

        if ((al != null) && (al.size() > 0)) {
            FoldersViewModule foldersModule = FoldersViewModule.newInstance(mModuleConfigData, id, null);
            mSmartActivity.launchModuleContainer(foldersModule, true);
        }
        else {
            ListContentModule listModule = ListContentModule.newInstance(mModuleConfigData, id);
            mSmartActivity.launchModuleContainer(listModule, true);
        }
    }


    /**
     * The module needs no extra setup once permissions are granted.
     */
    @Override
    public void onModulePermissionsGranted() {
        // Nothing to do here
    }
}
