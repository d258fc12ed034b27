/*
 * Container that shows either the registration input form or a detail view of the stored
 * registration, chosen from launch arguments. onCreate fixes the shown view type and any passed
 * guid. createContainerView fills in a missing guid from the first stored registration row and
 * places the matching fragment. The options menu offers Edit in the detail view and a checkmark
 * otherwise, with Remove in both. Submit goes to the registration fragment, cancel closes or goes
 * back, and edit launches a new instance of this module in input mode.
 */
package com.lormeno.mobileapp.modules.registration;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

import java.util.ArrayList;

public class RegistrationModule extends SmartModuleBase {

    private static final String TAG = RegistrationModule.class.getSimpleName();

    /**
     * Argument keys; key_shown_fragment_type is read as a literal and takes one of the two
     * REG_SHOW values.
     */
    public static final String KEY_LAUNCH_FROM_SPLASH_SCREEN = "key_launch_from_splash_screen";
    public static final String REG_SHOW_INPUT_VIEW = "reg_show_input_view";
    public static final String REG_SHOW_DETAIL_VIEW = "reg_show_detail_view";
    public static final String REG_GUID = "reg_guid";

    // Variables:
    private String mGuid = null;

    /**
     * Set only when the input view is built; submit relies on it.
     */
    private RegistrationFragment mRegistrationFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable FlyoutMenu
        if (mSmartActivity.getFlyoutMenu() != null){
            mSmartActivity.getFlyoutMenu().disableDrawer();
        }

        // Input view is the default when no arguments arrive.
        setShownFragmentType(REG_SHOW_INPUT_VIEW);

        Bundle httpRequestArgs = getArguments();

        if (httpRequestArgs != null) {

            boolean launchFromSplashScreen = httpRequestArgs.getBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN);

            // A splash launch forces the input view. Otherwise the type comes from the arguments;
            // if that key is absent it becomes null, which createContainerView and
            // analyticsTracker treat as the detail view.
            if (launchFromSplashScreen) {
                setShownFragmentType(REG_SHOW_INPUT_VIEW);
            } else {
                setShownFragmentType(httpRequestArgs.getString("key_shown_fragment_type"));
            }

            // May be null; createContainerView then looks it up from the table.
            mGuid = httpRequestArgs.getString(REG_GUID);
        }

        Log.d(TAG, "onCreate: mShownFragmentType=" + mShownFragmentType
                + ", httpRequestArgs=" + httpRequestArgs);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        Log.d(TAG, "onCreateOptionsMenu:");
        // The menu is cleared and rebuilt on every prepare, so it tracks the current view type.
        mSmartOptionsMenu.clearMenu();
        if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType)) {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.EditItem);
        }
        else {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Checkmark);
        }
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Remove);
        mSmartOptionsMenu.addItemsToMenu(menu, 2);
    }

    // SmartModuleBase:
    @Override
    public View createContainerView(View containerView) {

        // Only a guid that was not passed in is looked up; a table with no rows leaves it null.
        if(mGuid == null) {
            mGuid = getRegistrationGuid(mSelectedMboId);
        }

        Fragment fragment = null;
        // A non-null type other than the two known ones builds no fragment, so nothing is
        // replaced.
        if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType)) {
            mRegistrationFrag = RegistrationFragment.newInstance(mSelectedMboId, mGuid);
            fragment = mRegistrationFrag;
        } else if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) ||
                (mShownFragmentType == null)) {
            fragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mGuid, null);
        }

        if (fragment != null) {
            ModuleUtilities.replaceFragment(mSmartActivity,
                    R.id.view_content, fragment, null, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false, true);
        }

        return containerView;
    }

    // SmartModuleBase:
    @Override
    protected String analyticsTracker() {
        // Display name plus a view suffix; an unknown type keeps the bare display name.
        String analyticsTracker = mModuleConfigData.displayName;
        if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType)) {
            analyticsTracker = analyticsFormatter(analyticsTracker, "InputView");
        } else if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) || (mShownFragmentType == null)) {
            analyticsTracker = analyticsFormatter(analyticsTracker, "DetailView");
        }
        return analyticsTracker;
    }

    // ---------------- Overridable Fragment Methods ----------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView:");
        // createContainerView receives null and returns it unchanged, so this fragment returns no
        // view of its own; content is placed in R.id.view_content through the fragment manager.
        super.onCreateView(inflater, container, savedInstanceState);

        // Pass null parent container.
        return createContainerView(null);
    }

    @Override
    protected void showActionBar() {
        // Shows the action bar while hiding its tabs.
        mSmartActionBar.requestShow();
        mSmartActionBar.requestHideTabsUDF();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int iID = item.getItemId();

        if(iID == R.id.options_menu_item_reg_submit){
            Log.d(TAG, "onOptionsItemSelected: Guid: "+mGuid);
            mRegistrationFrag.onRegistrationSubmit(mGuid);
        }

        else if (iID == R.id.options_menu_item_reg_cancel) {
            // Cancelling a new registration (input view, no guid) finishes the activity; otherwise
            // it goes back and re-enables the nav tab bar.
            if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType) && mGuid == null) {
                mSmartActivity.finish();
            } else {
                mSmartActivity.smartPopBackStackImmediate(true);
                mSmartActivity.enableNavTabBar();
            }
        }

        else if(iID == R.id.options_menu_item_reg_edit) {
            // Edit opens a fresh module in input mode for the same guid instead of switching this
            // one.
            Bundle httpRequestArgs = new Bundle();

            // Specify the view to be launched.
            httpRequestArgs.putString("key_shown_fragment_type", REG_SHOW_INPUT_VIEW);
            httpRequestArgs.putString(REG_GUID, mGuid);

            RegistrationModule moduleContainer = new RegistrationModule();
            moduleContainer.setArguments(httpRequestArgs);

            mSmartActivity.launchModuleContainer(moduleContainer, true);
        }
        else {
            // Items not handled here go to the base class, whose answer is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Returns the guid of the first row in the registration table, or null when the table is
     * empty, absent or returns no rows.
     */
    private String getRegistrationGuid(String registrationMboId) {
        String registrationGuid = null;

        // No filtering here:
        String selection = "guid LIKE '%'";

        // LIKE '%' matches every non-null guid, so the query keeps all rows that have a guid.
        ListDataTable regDataTable = new ListDataTable(mSmartActivity, registrationMboId);

        if(regDataTable.isEmptyOrNotExists() == false) {
            ArrayList<ContentValues> regTableAl = regDataTable.getContentValues(null, selection, null, null);
            if (regTableAl != null && regTableAl.size() > 0){
                // No sort order is passed, so "first" is whatever order the query returns.
                registrationGuid = regTableAl.get(0).getAsString("guid");
                Log.d(TAG, "getRegistrationGuid: mboid="+registrationMboId+", guid="+registrationGuid);
            }
        }
        return registrationGuid;
    }
}
