/*
 * Hosts one of three child views, the item list, item details or the item input form, chosen by a
 * fragment-type string carried in its arguments. newInstance packs the type, item guid and mboId
 * into arguments. onCreateView copies them into base-class fields, and createContainerView swaps
 * the matching child fragment into R.id.view_content. Opening another view (item click, add, edit)
 * builds a fresh EUGLModule through relaunchEUGL instead of swapping children in place. Deleting
 * an item re-lays out this same instance. The options menu is built and shown per view type, and
 * custom alerts are rescheduled on create, delete and alert toggle.
 */
package com.lormeno.mobileapp.modules.lists.eugl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.customeralerts.ModuleCustomAlerts;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.Arrays;
import java.util.List;

/**
 * Implements the list callbacks so EUGListFragment, which looks this module up by
 * R.id.module_layout, can report taps and confirmed deletions here.
 */
public class EUGLModule extends SmartListModuleBase implements EUGListFragment.OnEUGLClickListener {
    //---------------------------------------- CONSTANTS ------------------------------------------

    private static final String TAG = EUGLModule.class.getSimpleName();

    /** Fragment types that this module can show */
    public static final String EUGL_SHOW_EUGLIST = "eugl_show_euglist";
    /**
     * Each type value is stored under "key_shown_fragment_type" and compared with equals in
     * analyticsTracker, createContainerView and onPrepareOptionsMenu, so any new type must be
     * handled in all three.
     */
    public static final String EUGL_SHOW_DETAILS = "eugl_show_details";
    public static final String EUGL_SHOW_INPUT = "eugl_show_input";

    //------------------------------------------ FIELDS -------------------------------------------

    private EUGLInputFragment mEUGLInputFrag = null;

    /**
     * Created lazily by isEUGLDataTableEmpty, so onPrepareOptionsMenu must call that method before
     * it uses this table.
     */
    private ListDataTable mEUGLDataTable = null;
    /**
     * Stays null until onCreate, and the null check there makes class-option seeding and alert
     * scheduling run once per module instance.
     */
    private ClassOptionsTable mClassOptionsTable = null;

    //--------------------------------------- CONSTRUCTION ----------------------------------------

    public static EUGLModule newInstance(String fragmentToShow, String selItemGuid, String mboId) {
        // The guid is stored only when valid, so an empty guid reads back as null in onCreateView
        // and the list is shown. The mboId is stored as given.
        Log.d(TAG, "newInstance: fragmentType=" + fragmentToShow);

        Bundle args = new Bundle();
        args.putString("key_shown_fragment_type", fragmentToShow);
        if(AppUtility.isValidString(selItemGuid)) {
            args.putString("key_guid", selItemGuid);
        }
        args.putString("key_mboId", mboId);

        EUGLModule frag = new EUGLModule();
        frag.setArguments(args);
        return frag;
    }

    //----------------------------------------- METHODS -------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: mShownFragmentType=" + mShownFragmentType +
                              ", mSelectedItemGuid=" + mSelectedItemGuid);

        if(mClassOptionsTable == null) {
            // Class options are seeded from every child of the module's "inputView" config that
            // carries class options, under that child's column name.
            mClassOptionsTable = new ClassOptionsTable(mSmartActivity, mSelectedMboId);
            ///Initialize Class options into class option table from module configs
            ConfigJsonGeneralViewData mInputViewConfigData =
                    ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, "inputView");

            if(mInputViewConfigData != null && mInputViewConfigData.mChildDataArr != null) {
                for(ConfigJsonChildData childData : mInputViewConfigData.mChildDataArr) {
                    if(childData.base != null && childData.base.mClassOptionsData != null) {
                        int len = childData.base.mClassOptionsData.getClassOptionCount();
                        if(len > 0) {
                            for(int i = 0; i < len; i++) {
                                String key = childData.base.mClassOptionsData.getClassOption(i);
                                // Each option is keyed by its index, so options "A","B" for column
                                // "c" give rows (0,"A","c") and (1,"B","c"); insertRowIfNotExists
                                // keeps repeated launches from adding duplicates.
                                mClassOptionsTable.insertRowIfNotExists(i, key, childData.base.mColName);
                            }
                        }
                    }
                }
            }

            scheduleCustomAlertsEUGL();
        }
    }

    /**
     * Does nothing when the mboId has no alert config or the prefs hold no alerts; otherwise
     * reschedules every alert in the configured mode, manual or automatic. The prefs are keyed by
     * mModuleConfigData.mboId, while the config lookup and the scheduling use mSelectedMboId.
     */
    private void scheduleCustomAlertsEUGL() {
        ConfigJsonCustomAlertData alertConfigData = ModuleCustomAlerts.getAlertConfigData(mSmartActivity, mSelectedMboId);
        if(alertConfigData != null) {
            CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId, alertConfigData);
            if(customAlertPrefs.hasAlerts()) {
                //re-schedule alerts according to the configured alert mode
                if(customAlertPrefs.isManual()) {
                    CustomAlertNotifyService.scheduleManualAlerts(mSmartActivity, mSelectedMboId, false);
                } else {
                    CustomAlertNotifyService.scheduleAutoAlerts(mSmartActivity, mSelectedMboId, false);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = this.getArguments();
        Log.d(TAG, "onCreateView-START: mShownFragmentType=" + mShownFragmentType +
                ", mSelectedItemGuid=" + mSelectedItemGuid + ", httpRequestArgs=" + args);

        ///Set the shown fragment type and selected guid from passed arguments
        if(args == null) {
            mShownFragmentType = EUGL_SHOW_EUGLIST;
        } else {
            // Missing arguments or a missing type both fall back to the list view.
            mShownFragmentType = args.getString("key_shown_fragment_type", null);
            if(mShownFragmentType == null) {
                mShownFragmentType = EUGL_SHOW_EUGLIST;
            }

            ///Set the selected item guid from arguments
            mSelectedItemGuid = args.getString("key_guid", null);
            if(AppUtility.isValidString(mSelectedItemGuid)) {
                Log.d(TAG, "Passed selected guid is: " + mSelectedItemGuid);
                setSelectedItemGuid(mSelectedItemGuid);
            }
        }
        Log.d(TAG, "onCreateView-2: mShownFragmentType=" + mShownFragmentType +
                                    ", mSelListItemGuid=" + mSelectedItemGuid);

        ///Disallow folders view for EUGL module
        setAllowFoldersView(false);
        // The shown type and guid are settled before delegating to the base view creation.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String analyticsTracker() {
        // Appends a view label to the module display name, for example "ListView" for the list
        // type; an unknown type yields null.
        String moduleTracker = mModuleConfigData.displayName;
        if (EUGL_SHOW_EUGLIST.equals(mShownFragmentType)) {
            moduleTracker = analyticsFormatter(moduleTracker, "ListView");
        } else if (EUGL_SHOW_DETAILS.equals(mShownFragmentType)) {
            moduleTracker = analyticsFormatter(moduleTracker, "DetailView");
        } else if (EUGL_SHOW_INPUT.equals(mShownFragmentType)) {
            moduleTracker = analyticsFormatter(moduleTracker, "InputView");
        } else {
            moduleTracker = null;
        }
        return moduleTracker;
    }

    @Override
    protected View createContainerView(View containerView) {
        // List and details share one path that picks the child by guid, not by type, so a details
        // launch with no valid guid shows the list.
        if(EUGL_SHOW_EUGLIST.equals(mShownFragmentType) ||
           EUGL_SHOW_DETAILS.equals(mShownFragmentType)) {
            layoutEUGListAndDetailView(false);
        } else if(EUGL_SHOW_INPUT.equals(mShownFragmentType)) {
            Log.d(TAG, "createContainerView: mSelectedItemGuid=" + mSelectedItemGuid);
            // The reference is kept because the Save menu action calls saveInputData on it. Add
            // passes a null guid and Edit passes the selected one.
            mEUGLInputFrag = EUGLInputFragment.newInstance(mSelectedMboId, mSelectedItemGuid);
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, mEUGLInputFrag,
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
        }
        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again so menu visibility matches the view shown after
        // resuming.
        mSmartActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Shows details when a valid guid is selected and the list otherwise. The child replacement is
     * never put on the back stack, so Back leaves the whole module.
     */
    private void layoutEUGListAndDetailView(boolean addBackStack) {
        Log.d(TAG, "layoutEUGListAndDetailView: mboId=" + mSelectedMboId + ", guid=" + mSelectedItemGuid);
        ///If item guid is available then show right=> Details view
        Fragment fragment;
        if (AppUtility.isValidString(mSelectedItemGuid)) {
            Log.d(TAG, "layoutEUGListAndDetailView: Showing Right: guid=" + mSelectedItemGuid);
            fragment = EUGLDetailsFragment.newInstance(mSelectedMboId, mSelectedItemGuid);
        } else { ///No item guid is available then show left=> List View
            Log.d(TAG, "layoutEUGListAndDetailView: Showing Left: guid=" + mSelectedItemGuid);
            fragment = EUGListFragment.newInstance(mSelectedMboId, mSelectedItemGuid);
        }
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment,
                FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
    }

    private void relaunchEUGL(String activeFragmentType, String selectedItemGuid, String mboId,
                              boolean addToBackStack) {
        Log.d(TAG, "relaunchEUGL: fragmentType=" + activeFragmentType + ", guid=" + selectedItemGuid +
                ", addBackStack=" + addToBackStack);
        // A new module with its own arguments replaces this one; the back-stack flag decides
        // whether Back returns here.
        EUGLModule eugl = EUGLModule.newInstance(activeFragmentType, selectedItemGuid, mboId);
        mSmartActivity.launchModuleContainer(eugl, addToBackStack);
    }

    @Override
    public void onEUGLClick(int position, String dataTableGuid) {
        Log.d(TAG, "onEUGLClick: position=" + position + ", guid=" + dataTableGuid +
                ", mSelectedItemGuid=" + mSelectedItemGuid);
        // Portrait always stacks. In landscape only the first selection stacks: from the list
        // (guid null) Back returns to the list, but moving between items with one already selected
        // replaces the entry, so Back does not walk through every viewed item.
        boolean addToBackStack = true;
        if(AppUtility.isLandscapeMode(mSmartActivity)) {
            if(mSelectedItemGuid == null) {
                addToBackStack = true;
            } else {
                addToBackStack = false;
            }
        }

        relaunchEUGL(EUGL_SHOW_DETAILS, dataTableGuid, mSelectedMboId, addToBackStack);
    }

    @Override
    public void onEUGLLongClick(int position, String itemGuid) {
        // Deletes every row whose "guid" column matches; result is the number of rows removed.
        ListDataTable euglTable = new ListDataTable(mSmartActivity, mSelectedMboId);
        String[] args = {itemGuid};
        int result = euglTable.deleteSelection("guid", args);
        Log.d(TAG, "onEUGLLongClick: position=" + position + ", guid=" + itemGuid +
                ", result=" + result);

        // Only a real deletion clears the selection and re-lays out, which with no guid shows the
        // list. Alerts are rescheduled whatever the result, so a removed item's alert is dropped.
        if(result > 0) {
            resetSelectedItemGuid();
            layoutEUGListAndDetailView(false);
        }

        ///Update custom alert for EUGL item
        scheduleCustomAlertsEUGL();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        ///Clear existing options menu of base class
        mSmartOptionsMenu.clearMenu();

        ///Append custom alert menu item
        if(mModuleConfigJO != null && mModuleConfigJO.has("customAlert")) {
            // With no item selected the alert-preferences item is offered. With an item selected,
            // the per-item toggle is offered only when the alert type is "manual".
            CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mSelectedMboId);
            ///Append menu item for Alert-Preferences when there is no selected list item
            if(mSelectedItemGuid == null) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);
            } else if(customAlertPrefs.getType().equals("manual")) {
                ///Append menu item for Alert-ToggleItem when alert mode selected as Manual
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertManualToggle);
            }
        }

        ///Append EUGL module specific options menu items
        final List<SmartOptionsMenuItem> EUGL_MENUITEMS = Arrays.asList(
                new SmartOptionsMenuItem(R.id.options_menu_item_eugl_add, R.string.options_menu_item_Add, R.drawable.ic_add),
                new SmartOptionsMenuItem(R.id.options_menu_item_eugl_save, R.string.options_menu_item_Save, R.drawable.ic_save),
                new SmartOptionsMenuItem(R.id.options_menu_item_eugl_edit, R.string.options_menu_item_Edit, R.drawable.ic_edit));

        // All three items are added here regardless of view; onPrepareOptionsMenu hides them and
        // re-shows only those the current view allows.
        mSmartOptionsMenu.appendItemListToOptionsMenu(EUGL_MENUITEMS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu: mboid=" + mSelectedMboId);

        ///Disable bookmark action for this module
        mSmartOptionsMenu.setAllowBookmarkItem(false);
        ///Call base class prepare()
        super.onPrepareOptionsMenu(menu);

        ///Hide all common menu items for custom options menu
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_add, false);
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_edit, false);
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_save, false);

        ///Show necessary menu items
        Bundle args = this.getArguments();
        // The type is re-read from arguments rather than trusted from the field, with the same
        // list fallback as onCreateView.
        mShownFragmentType = args == null ? EUGL_SHOW_EUGLIST : args.getString("key_shown_fragment_type");
        mShownFragmentType = mShownFragmentType == null ? EUGL_SHOW_EUGLIST : mShownFragmentType;

        if(EUGL_SHOW_EUGLIST.equals(mShownFragmentType)) { ///When triggers from List View
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_add, true);

            ///Show Edit/Save option only in landscape mode when item guid is available
            if(AppUtility.isLandscapeMode(mSmartActivity) && AppUtility.isValidString(mSelectedItemGuid)
                    && !isEUGLDataTableEmpty()) {
                // An existing item offers Edit; a guid not found in the table offers Save instead.
                boolean itemExist = mEUGLDataTable.containsItem(mSelectedItemGuid);
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_edit, itemExist);
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_save, !itemExist);
            }

            if(menu.findItem(R.id.options_menu_item_alert_prefs) != null) {
                CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mSelectedMboId);
                // The preferences icon shows "on" when at least one alert time is configured.
                if(customAlertPrefs.getAlertTimesInSecs().size() > 0) {
                    menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_on);
                } else {
                    menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_off);
                }
            }
        } else if(EUGL_SHOW_DETAILS.equals(mShownFragmentType)) { //When triggers from Details View
            // Landscape details always offer Add and also Edit when an item is selected. Portrait
            // offers Edit for a selected item and Add otherwise, never both.
            if(AppUtility.isLandscapeMode(mSmartActivity)) {
                AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_add, true);
                if(AppUtility.isValidString(mSelectedItemGuid)) {
                    AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_edit, true);
                }
            } else {
                if(AppUtility.isValidString(mSelectedItemGuid)) {
                    AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_edit, true);
                } else {
                    AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_add, true);
                }
            }

            if(menu.findItem(R.id.options_menu_item_alert_item_toggle) != null) {
                CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
                // The toggle icon mirrors whether this item currently has an active alert.
                boolean activeAlert = mgr.isActiveAlert(mSelectedMboId, mSelectedItemGuid);
                if(activeAlert) {
                    menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_on);
                } else {
                    menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_off);
                }
            }
        } else if(EUGL_SHOW_INPUT.equals(mShownFragmentType)) { //When triggers from Input View
            // The input view offers only Save, and the alert-preferences item is hidden while
            // editing.
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_eugl_save, true);
            if(menu.findItem(R.id.options_menu_item_alert_prefs) != null){
                menu.findItem(R.id.options_menu_item_alert_prefs).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Log.d(TAG, "onOptionsItemSelected: ");

        int menuItemId = item.getItemId();
        // Add opens the input view with no guid and Edit opens it with the selected guid. Both go
        // on the back stack so Back returns to the launching view.
        if(menuItemId == R.id.options_menu_item_eugl_add) {
            String fragToShow = EUGL_SHOW_INPUT;
            boolean addToBackStack = true;
            relaunchEUGL(fragToShow, null, mSelectedMboId, addToBackStack);
        } else if(menuItemId == R.id.options_menu_item_eugl_edit) {
            String fragToShow = EUGL_SHOW_INPUT;
            boolean addToBackStack = true;
            relaunchEUGL(fragToShow, mSelectedItemGuid, mSelectedMboId, addToBackStack);
        } else if(menuItemId == R.id.options_menu_item_eugl_save) {
            // mEUGLInputFrag is set only in createContainerView for the input type, so Save acts
            // only in that view. The form is popped only when saving returned a valid guid, so a
            // failed save keeps the user on the form.
            if(EUGL_SHOW_INPUT.equals(mShownFragmentType)) {
                String guid = mEUGLInputFrag.saveInputData();
                if(AppUtility.isValidString(guid)) {
                    mSmartActivity.smartPopBackStackImmediate(false);
                }
            }
        } else if(menuItemId == R.id.options_menu_item_alert_item_toggle) {
            // Flips this item's manual alert and updates the icon at once, reschedules all alerts,
            // then still passes the item to the base class and returns its result.
            CustomAlertManager mgr = CustomAlertManager.getInstance(mSmartActivity);
            boolean activeAlert = mgr.isActiveAlert(mSelectedMboId, mSelectedItemGuid);
            Log.d(TAG, "onOptionsItemSelected: activeAlert=" + activeAlert);
            if(activeAlert) {
                CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mSelectedMboId, mSelectedItemGuid, false);
                item.setIcon(R.drawable.ic_alert_off);
            } else {
                CustomAlertNotifyService.addManualAlert(mSmartActivity, mSelectedMboId, mSelectedItemGuid, false);
                item.setIcon(R.drawable.ic_alert_on);
            }
            scheduleCustomAlertsEUGL();
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Creates the table helper on first use and reports true when the table is empty or does not
     * exist.
     */
    private boolean isEUGLDataTableEmpty() {
        if(mEUGLDataTable == null) {
            mEUGLDataTable = new ListDataTable(mSmartActivity, mSelectedMboId);
        }
        return mEUGLDataTable.isEmptyOrNotExists();
    }

    @Override
    public void onModulePermissionsGranted() {

    }

}
