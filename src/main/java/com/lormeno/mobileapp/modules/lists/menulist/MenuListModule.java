/*
 * Hosts MenuListFragment and acts on its item clicks. createContainerView swaps the fragment into
 * view_content using this module's mboId. The fragment calls onMenuListItemClick, which starts the
 * module loader for the tapped entry's target id. The loader then reports back:
 * onModuleLoaderComplete launches the loaded container, while onModuleLoaderError shows a toast
 * that depends on the error code.
 */
package com.lormeno.mobileapp.modules.lists.menulist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class MenuListModule extends SmartListModuleBase implements MenuListFragment.OnMenuListClickListener
{
    /**
     * Sets no arguments; the module works from its inherited config data.
     */
    public static MenuListModule newInstance()
    {
        MenuListModule mMenuListModule = new MenuListModule();
        return mMenuListModule;
    }

    /*
    * *********************************************************************************************
    * ************************************ Lifecycle Callbacks ************************************
    * *********************************************************************************************
    */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "onCreateOptionsMenu()", menu, inflater, "---"); }

        // The action bar is shown and the options menu cleared before the superclass adds its
        // items.
        mSmartActionBar.requestShow();
        mSmartOptionsMenu.clearMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
    * *********************************************************************************************
    * *********************************** Module State Management *********************************
    * *********************************************************************************************
    */

    @Override
    protected View createContainerView(View container)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "createContainerView()", container, mModuleConfigData, "---"); }

        // Runs each time the container view is created, putting a new fragment with a fade
        // transition in place of whatever view_content held.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, MenuListFragment.newInstance(mModuleConfigData.mboId), FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);

        return container;
    }

    @Override
    protected String analyticsTracker()
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "analyticsTracker()", "---"); }

        // The module's display name is the analytics name.
        return mModuleConfigData.displayName;
    }

    /*
    * *********************************************************************************************
    * ********************************** MenuListFragment Callbacks *******************************
    * *********************************************************************************************
    */

    @Override
    public void onMenuListItemClick(int position, ConfigJsonChildData childData)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "onMenuListItemClick)", position, childData, "---"); }

        // Entries without a target do nothing, the same ones that get no pressed highlight in the
        // fragment.
        if(childData.mAppBlockTarget == null)
        {
            DebugLog.d("onMenuListItemClick: appBlockConfigData is null");
            return;
        }

        // A target whose id is not a valid string is ignored without any message.
        if(AppUtility.isValidString(childData.mAppBlockTarget.id))
        {
            mModuleLoader.start(childData.mAppBlockTarget.id, false);
        }
    }

    /*
    * *********************************************************************************************
    * *********************************** SmartModuleBase Callbacks *******************************
    * *********************************************************************************************
    */

    @Override
    public void onModulePermissionsGranted()
    {

    }

    /*
    * *********************************************************************************************
    * ********************************** ModuleLoaderCallbacks Callbacks **************************
    * *********************************************************************************************
    */

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "onModuleLoaderComplete()", moduleContainer, "---"); }

        // The analytics flag is set before the launch, even when the container turns out to be
        // null.
        ActivityBase.setLogAnalyticsEvent(true);

        // A null container launches nothing and gives the user no message.
        if (moduleContainer != null)
        {
            mSmartActivity.launchModuleContainer(moduleContainer, true);
        }
    }

    @Override
    public void onModuleLoaderError(int errorCode)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v("+++", "onModuleLoaderError()", ModuleLoader.getMsgString(errorCode), "---"); }

        // A permissions error gets the permission toast; any other code falls to a generic short
        // toast.
        switch (errorCode)
        {
            // permission not granted
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
            {
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);

                break;
            }

            default:
            {
                Toast.makeText(mSmartActivity, R.string.module_loader_error, Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }

}
