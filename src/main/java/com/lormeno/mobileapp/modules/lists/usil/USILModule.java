/*
 * Hosts the USIL list module and picks one of three child screens from its fragment arguments: a
 * source list to pick items from, a USI list of saved items, or a detail view of one item.
 * newInstance packs the fragment type, item guid, mboId and classification id into a Bundle.
 * onCreateView reads them back into base-class state before the parent builds the view, and
 * createContainerView then swaps the matching fragment into R.id.view_content. Row clicks come
 * back through the two listener interfaces and relaunch a new USILModule in detail mode. The
 * options menu saves or deletes the selected item in a USILDataTable and shows or hides add, save,
 * delete, search, refine and refresh for each screen, while static flags shared with
 * USILSourceListFragment carry state across module instances.
 */
package com.lormeno.mobileapp.modules.lists.usil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;
import java.util.List;

public class USILModule       extends SmartListModuleBase
                                implements USILSourceListFragment.OnUSILSourceListClickListener,
                                            USIListFragment.OnUSIListClickListener
{
    /**
     * These values are stored under key_shown_fragment_type; createContainerView treats any value
     * other than the details and USI list values as the source list.
     */
    public static final String  USIL_SHOW_SOURCE_LIST = "usil_show_source_list";
    public static final String  USIL_SHOW_USILIST = "usil_show_usilist";
    public static final String  USIL_SHOW_FOLDERS = "usil_show_folders";
    public static final String  USIL_SHOW_DETAILS = "usil_show_details";

    /**
     * Static, so every USILModule instance shares it: it is set once the USI list has been shown
     * and cleared by USILSourceListFragment.onDetach, and createContainerView asks for a content
     * update only while it is false.
     */
    private static boolean      mSourceListLoaded = false;

    private USILDataTable       mUSILDataTable = null;
    /**
     * Static override read in onCreateView; launchUSIListView sets it to USIL_SHOW_USILIST before
     * popping the back stack, so the module that reappears shows the USI list instead of its
     * stored fragment type.
     */
    public static String switchToListType = null;

    public static boolean isSourceListLoaded()
    {
        return mSourceListLoaded;
    }

    public static void setSourceListLoaded(boolean status)
    {
        mSourceListLoaded = status;
    }

    public static void         resetSourceListLoaded()
    {
        mSourceListLoaded = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /////////// new instance
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static USILModule newInstance (String fragmentType, String guid)
    {
        // A null fragment type falls back to the source list; the guid is stored only when
        // AppUtility.isValidString accepts it, otherwise onCreateView leaves the selected guid
        // unset.
        USILModule self = new USILModule();

        Bundle args = new Bundle();
        if (fragmentType == null)  // default SourceList
            fragmentType = USIL_SHOW_SOURCE_LIST;

        args.putString("key_shown_fragment_type", fragmentType);
        if (AppUtility.isValidString(guid))
            args.putString("key_guid", guid);

        self.setArguments(args);
        return self;
    }

    public static USILModule newInstance (String fragmentType, String guid, String mboId)
    {
        USILModule self = new USILModule();

        Bundle args = new Bundle();
        if (fragmentType == null)  // default SourceList
            fragmentType = USIL_SHOW_SOURCE_LIST;

        args.putString("key_shown_fragment_type", fragmentType);
        // Unlike the guid, mboId is stored without a validity check.
        args.putString("key_mboId", mboId);
        if (AppUtility.isValidString(guid))
            args.putString("key_guid", guid);

        self.setArguments(args);
        return self;
    }

    public static USILModule newInstance (String fragmentType, String guid, String mboId, String classificationId)
    {
        USILModule self = new USILModule();

        Bundle args = new Bundle();
        if (fragmentType == null)  // default SourceList
            fragmentType = USIL_SHOW_SOURCE_LIST;

        args.putString("key_shown_fragment_type", fragmentType);
        args.putString("key_mboId", mboId);
        // onCreateView reads this back into mSLClassificationId, which launchSourceListView later
        // hands to USILSourceListFragment.
        args.putString("key_classification_id", classificationId);
        if (AppUtility.isValidString(guid))
            args.putString("key_guid", guid);

        self.setArguments(args);
        return self;
    }

    /**
     * Resolves which screen to show before delegating to the parent. A pending switchToListType
     * wins over the stored type. Without arguments, or without a stored type, the USI list is the
     * default, and a guid in the arguments becomes the selected item.
     */
    @Override
    public View onCreateView(     LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState )
    {
        DebugLog.d("switchToListType: "+ switchToListType, "mShownFragmentType: "+ mShownFragmentType);
        Bundle args = getArguments();
        // The override is written into the arguments when they already hold a type, so the branch
        // below reads it back; otherwise it is applied directly, and the branch below can still
        // replace it with the USI list default.
        if(switchToListType != null && switchToListType.equals(USIL_SHOW_USILIST)){
            if(args != null && args.containsKey("key_shown_fragment_type"))
                args.putString("key_shown_fragment_type", switchToListType);
            else
                setShownFragmentType(switchToListType);
        }
        if (args == null) {
            // default to show USI List
            setShownFragmentType(USIL_SHOW_USILIST);
        }
        else {
            // Bundle.getString returns null for a missing key, so without a classification id
            // mSLClassificationId becomes null.
            mSLClassificationId = args.getString("key_classification_id");
            if (args.containsKey("key_shown_fragment_type")) {
                String shownFragmentType = args.getString("key_shown_fragment_type");
                setShownFragmentType(shownFragmentType);
            }
            else {
                // default to show USI List
                setShownFragmentType(USIL_SHOW_USILIST);
            }

            if (args.containsKey("key_guid")) {
                DebugLog.d("guid=" + args.getString("key_guid"));
                setSelectedItemGuid(args.getString("key_guid"));
            }
        }

        DebugLog.d("mShownFragmentType=" + mShownFragmentType, "mSelectedItemGuid=" + mSelectedItemGuid);

        // Set before the parent call below, so the flag is already in place when the parent builds
        // the view.
        setAllowFoldersView(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Appends a screen suffix to the module display name through analyticsFormatter; for example
     * the details screen yields the name formatted with "DetailView". Any other type, such as the
     * folders value, returns the plain display name.
     */
    @Override
    protected String analyticsTracker()  {
        String moduleTracker = mModuleConfigData.displayName;
        if(USIL_SHOW_USILIST.equals(mShownFragmentType)){
            moduleTracker = analyticsFormatter(moduleTracker,"ListView");
        } else  if(USIL_SHOW_DETAILS.equals(mShownFragmentType)){
            moduleTracker = analyticsFormatter(moduleTracker,"DetailView");
        } else if(USIL_SHOW_SOURCE_LIST.equals(mShownFragmentType)){
            moduleTracker = analyticsFormatter(moduleTracker,"ItemSelectListView");
        }
        return moduleTracker;
    }

    @Override
    protected View createContainerView(View container)
    {
        // mContentUrl is taken from the config's source URL before branching because both list
        // fragments receive it.
        mContentUrl = mConfigJsonData.generalData.mSourceURL;
        DebugLog.d("mboId=" + mSelectedMboId, "contentUrl=" + mContentUrl + ", mShownFragmentType=" + mShownFragmentType);

        // mShownFragmentType was already resolved in onCreateView; the detail fragment gets the
        // selected mboId and guid from this module's arguments.
        if (USIL_SHOW_DETAILS.equals(mShownFragmentType)) {
            ModuleUtilities.replaceFragment(mSmartActivity,
                    R.id.view_content,
                    SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, null),
                    4099, // fade transition
                    false);
        }
        else if (USIL_SHOW_USILIST.equals(mShownFragmentType)) {

            DebugLog.d("USIL_SHOW_USILIST: mSelListItemGuid=" + mSelectedItemGuid);
            // A content update is requested only while the loaded flag is clear. For example,
            // after leaving the source list, whose onDetach resets the flag, this passes true; a
            // second display passes false because the flag is then set.
            launchUSIListView(!isSourceListLoaded(), false);

            setSourceListLoaded(true);
        }
        else {
            // Any type other than details and USI list, including the folders value, lands on the
            // source list.
            DebugLog.d("USILSourceListFragment: mSelListItemGuid=" + mSelectedItemGuid);
            launchSourceListView(false);
        }

        return container;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // USIL Interface Methods
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onUSILClick(int position, String mboId, String dataTableGuid) {
        // A USI list row is handled the same way as a source list row, so both open the item in a
        // new detail module; the menu flag is passed as false.
        DebugLog.d("position=" + position, "guid=" + dataTableGuid);
        onUSILSourceListClick(position, mboId, dataTableGuid, false);
    }

    @Override
    public void onUSILSourceListClick(int position, String mboId, String dataTableGuid, boolean detailViewHasOptionsMenu) {
        // Flags the next analytics event for logging, then opens the clicked item in a fresh
        // details-mode USILModule added to the back stack, so back returns to this list.
        ActivityBase.setLogAnalyticsEvent(true);
        DebugLog.d("position=" + position, "guid=" + dataTableGuid);

        relaunchUSILModule(USIL_SHOW_DETAILS, dataTableGuid, mboId, true);
    }

    // ----------------------------------------------------------------------------------
    // options menu
    // ----------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //remove first then inflate usil items
        mSmartOptionsMenu.clearMenu();

        // The three USIL actions are always added here; onPrepareOptionsMenu decides on each
        // invalidation which of them are visible.
        final List<SmartOptionsMenuItem> USIL_MENUITEMS =
                Arrays.asList(new SmartOptionsMenuItem(R.id.options_menu_item_usil_add, R.string.options_menu_item_Add, R.drawable.ic_item_add),
        new SmartOptionsMenuItem(R.id.options_menu_item_usil_save, R.string.options_menu_item_Save, R.drawable.ic_item_save),

                new SmartOptionsMenuItem(R.id.options_menu_item_usil_delete, R.string.options_menu_item_Delete, R.drawable.ic_item_remove));

        // The alert preferences item is appended only when the module config has a customAlert
        // entry and no item guid is selected.
        if (mModuleConfigJO != null) {
            if (mModuleConfigJO.has("customAlert")) {
                new CustomAlertPrefs(mSmartActivity, mSelectedMboId);
                if (mSelectedItemGuid == null)
                    mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);
            }
        }
        mSmartOptionsMenu.appendItemListToOptionsMenu(USIL_MENUITEMS);
        mSmartOptionsMenu.appendItemToOptionsMenu( SmartOptionsMenu.SearchMenuItem);
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefineMenuItem);
        mSmartOptionsMenu.appendItemToOptionsMenu( SmartOptionsMenu.RefreshMenuItem);


        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Recomputes visibility on every invalidation: the three USIL actions are hidden first, then
     * re-enabled per screen. The source list gets search and refine, and the USI list gets add and
     * refresh, plus save or delete in landscape when a guid is selected. Details get add in
     * landscape, or in portrait only when nothing is selected and the table is empty or missing.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Cleared before the parent call, so the parent's preparation sees bookmarks as
        // disallowed.
        mSmartOptionsMenu.setAllowBookmarkItem(false);
        super.onPrepareOptionsMenu(menu);

        // The alert icon reflects the stored preferences: one or more alert times shows the on
        // icon, none shows the off icon.
        if(menu.findItem(R.id.options_menu_item_alert_prefs) != null){
            CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity,mSelectedMboId);
            if(customAlertPrefs.getAlertTimesInSecs().size()>0){
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_on);
            } else {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_off);
            }
        }

        // Created lazily on first use and keyed by the mboId current at that moment;
        // onOptionsItemSelected does the same, so either method may create it.
        if (mUSILDataTable == null)
            mUSILDataTable = new USILDataTable(mSmartActivity, mSelectedMboId);

        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_add, false);
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_save, false);
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_delete, false);

        if (USIL_SHOW_SOURCE_LIST.equals(mShownFragmentType)) {
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_refine, true);
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_search, true);
        }
        else if (USIL_SHOW_USILIST.equals(mShownFragmentType)) {
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_refine, false);
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_search, false);
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_add, true);
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_refresh, true);

            if (AppUtility.isLandscapeMode(mSmartActivity)) {
                if (AppUtility.isValidString(mSelectedItemGuid)) {
                    boolean itemExist = mUSILDataTable.isItemExist(mSelectedItemGuid);
                    AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_save, !itemExist);
                    AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_delete, itemExist);
                }
            }
        }

        else if (USIL_SHOW_DETAILS.equals(mShownFragmentType)) {
            if (AppUtility.isLandscapeMode(mSmartActivity)) {
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_add, true);
            }
            else {
                // In portrait, add is offered only when nothing is selected and the USIL table is
                // empty or missing; search, refine and refresh are always hidden here.
                if (mSelectedItemGuid == null && mUSILDataTable.isEmptyOrNotExists()) {
                    AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_add, true);
                }
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_search, false);
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_refine, false);
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_refresh, false);
            }

            // Save and delete exclude each other: a guid already stored shows delete, otherwise
            // save appears.
            if (mSelectedItemGuid != null) {
                boolean itemExist = mUSILDataTable.isItemExist(mSelectedItemGuid);
                DebugLog.d("itemExist=" + itemExist);
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_save, !itemExist);
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_usil_delete, itemExist);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for the three USIL items and the parent's answer for every other item.
        boolean handled = true;
        int menuItemId = item.getItemId();

        if (mUSILDataTable == null) {
            mUSILDataTable = new USILDataTable(mSmartActivity, mSelectedMboId);
        }

        if (menuItemId == R.id.options_menu_item_usil_add) {
            ActivityBase.setLogAnalyticsEvent(true);

            // With folders-as-navigation configured, add opens the folders module on the back
            // stack with a content update; otherwise it relaunches this module on the source list
            // for the current mboId, with no guid.
            if (mGeneralConfigJsonData.mUseFoldersAsNav) {
                DebugLog.d("Show folder: launch folders view");
                launchUSILFoldersView(true, true);
            }
            else {
                DebugLog.d("Add item: launch source list view");
                relaunchUSILModule(USIL_SHOW_SOURCE_LIST, null, mSelectedMboId, true);
            }


        }
        else if (menuItemId == R.id.options_menu_item_usil_save) {
            DebugLog.d("Save item:");
            // Save and delete both reschedule auto alerts when custom alerts are configured, since
            // the stored item set changed, then invalidate the menu so onPrepareOptionsMenu swaps
            // save and delete.
            mUSILDataTable.insert(mSelectedMboId, mSelectedItemGuid);
            if(mConfigJsonData.customAlerts !=null)
                CustomAlertNotifyService.scheduleAutoAlerts(mSmartActivity,mSelectedMboId, false);
            mSmartActivity.supportInvalidateOptionsMenu();
        }

        else if (menuItemId == R.id.options_menu_item_usil_delete) {
            DebugLog.d("Delete item:");
            mUSILDataTable.delete(mSelectedItemGuid);
            if(mConfigJsonData.customAlerts !=null)
                CustomAlertNotifyService.scheduleAutoAlerts(mSmartActivity,mSelectedMboId, false);
            mSmartActivity.supportInvalidateOptionsMenu();
        }
        else {
            // let parent to handle the rest of the items
            handled = super.onOptionsItemSelected(item);
        }

        return  handled;
    }

    // ----------------------------------------------------------------------------------
    // USILFolders
    // ----------------------------------------------------------------------------------
    private void launchUSILFoldersView(boolean updateContent, boolean addBackStack)
    {
        DebugLog.d( "needUpdate=" + updateContent + ", addBackStack=" + addBackStack
        );

        // The content-update flag is set on the activity before the launch; this module is passed
        // as the folders module's last argument.
        mSmartActivity.setNeedsContentUpdate(updateContent);
        ActivityBase.setLogAnalyticsEvent(true);

        USILFoldersViewModule module = USILFoldersViewModule.newInstance(mModuleConfigData, mGeneralConfigJsonData.mRootNodeId, null, this);
        mSmartActivity.launchModuleContainer(module, addBackStack);
    }

    // ----------------------------------------------------------------------------------
    // USIList
    // ----------------------------------------------------------------------------------
    private void launchUSIListView(boolean updateContent, boolean popBackStackBeforeLaunch)
    {
        DebugLog.d("needUpdate=" + updateContent, "popBackStackBeforeLaunch=" + popBackStackBeforeLaunch);

        // When popping, the list is not built here: switchToListType makes the module revealed by
        // the pop show the USI list from its onCreateView. Otherwise the menu is invalidated for
        // the new screen and USIListFragment replaces the content with the selected mboId, source
        // URL and guid.
        mSmartActivity.setNeedsContentUpdate(updateContent);
        if (popBackStackBeforeLaunch){
            switchToListType = USIL_SHOW_USILIST;
            mSmartActivity.smartPopBackStackImmediate(false);
        }
        else {
            mSmartActivity.supportInvalidateOptionsMenu();

            ModuleUtilities.replaceFragment( mSmartActivity,
                    R.id.view_content,
                    USIListFragment.newInstance(mSelectedMboId, mContentUrl, mSelectedItemGuid),
                    4099, // fade transition
                    false
            );
        }
    }

    // ----------------------------------------------------------------------------------
    // USISourceList
    // ----------------------------------------------------------------------------------
    private void launchSourceListView(boolean popBackStackBeforeLaunch)
    {
        DebugLog.d("popBackStackBeforeLaunch=" + popBackStackBeforeLaunch);

        // The source list never requests a content update; the shown type is set before
        // invalidating so onPrepareOptionsMenu shows search and refine.
        mSmartActivity.setNeedsContentUpdate(false);
        if (popBackStackBeforeLaunch) {
            mSmartActivity.smartPopBackStackImmediate(false);
        }
        setShownFragmentType(USIL_SHOW_SOURCE_LIST);
        mSmartActivity.supportInvalidateOptionsMenu();

        // No listener is passed, so USILSourceListFragment resolves its click listener in
        // onAttach.
        ModuleUtilities.replaceFragment( mSmartActivity,
                R.id.view_content,
                USILSourceListFragment.newInstance (mSelectedMboId, mContentUrl, mSLClassificationId, null),
                4099, // fade transition
                false
        );
    }

    // ----------------------------------------------------------------------------------
    // relauch USIL
    // ----------------------------------------------------------------------------------
    private void relaunchUSILModule(String fragmentType, String guid, String mboId, boolean addToBackStack)
    {
        DebugLog.d( "fragmentType=" + fragmentType, "guid=" + guid
        );

        // Each relaunch builds a new module instead of switching fragments in place, so its
        // arguments decide the screen through onCreateView; for example, a row click passes
        // USIL_SHOW_DETAILS with the row's guid.
        USILModule usilModule = newInstance(fragmentType, guid, mboId);
        mSmartActivity.launchModuleContainer(usilModule, addToBackStack);
    }

    @Override
    public void onModulePermissionsGranted() {
    }

}
