/*
 * Supplies a common base for module screens: onAttach caches the hosting activity when it is a
 * SmartModuleActivity, along with the module-config preferences, and the other lifecycle callbacks
 * only log and defer to Fragment. The action-bar helpers each check for a missing activity and a
 * missing bar before they show or hide the bar, switch its navigation mode or set its title.
 * configureModuleContainerSize, setBlockBack and setBackground work through mSmartActivity, so
 * they are meant for after onAttach with that activity type. setBackground builds its drawable
 * once and keeps it in a static field on SmartApplication, so later calls reuse it.
 */
package com.lormeno.mobileapp.modules;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

/**
 * This is a base class for module fragments.
 * Nothing needs to be overwritten in this class. Only things that are practically global tasks.
 */
public abstract class FragmentBase extends Fragment
{

//***************************** POINTERS ******************************//


    protected SmartModuleActivity mSmartActivity;
    /**
     * Obtained from ModuleConfigJsonPrefs.getInstance in onAttach whatever the activity type, so
     * it is set for every attached subclass.
     */
    protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
    /**
     * Starts false and is changed only by setBlockBack, and only when a SmartModuleActivity is
     * attached.
     */
    protected boolean mBlockBack = false;


//***************************** LIFE CYCLE ******************************//


    @Override
    public void onAttach(Activity activity)
    {
        DebugLog.method(7);
        super.onAttach(activity);

        // A host of any other type leaves mSmartActivity null, and configureModuleContainerSize
        // and setBackground dereference it without a check, so those methods need a
        // SmartModuleActivity host.
        if (activity instanceof SmartModuleActivity)
        {
            mSmartActivity = (SmartModuleActivity) activity;
        }
        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(activity);
    }

    @Override
    public void onCreate( final Bundle bundle )
    {
        DebugLog.method(5, bundle);
        super.onCreate(bundle);

        DebugLog.method(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.method(7, inflater, container, savedInstanceState);
        // Fragment's default implementation returns null, so a subclass that shows a layout must
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        DebugLog.method(7);
        super.onStart();
    }

    @Override
    public void onResume()
    {
        DebugLog.method(7);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        DebugLog.method(7);
        super.onPause();
    }

    @Override
    public void onStop()
    {
        DebugLog.method(7);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        DebugLog.method(7);
        super.onDestroy();
    }


//***************************** ACTION BAR ******************************//


    protected void showActionBar()
    {
        DebugLog.method(7);
        Activity activity = getActivity();
        // getActivity() is null while the fragment is detached, so each action-bar helper checks
        // it and then checks for a null action bar before using it.
        if (activity != null)
        {
            ActionBar actionbar = activity.getActionBar();
            if (actionbar != null)
            {
                actionbar.show();
            }
        }
    }

    protected void hideActionBar()
    {
        DebugLog.method(7);
        Activity activity = getActivity();
        if (activity != null)
        {
            ActionBar actionbar = activity.getActionBar();
            if (actionbar != null)
            {
                actionbar.hide();
            }
        }
    }


//***************************** TAB BAR ******************************//


    protected void showTabBar()
    {
        DebugLog.method(7);
        Activity activity = getActivity();
        if (activity != null)
        {
            ActionBar actionbar = activity.getActionBar();
            if (actionbar != null)
            {
                // Tabs mode makes the action bar show its tabs; hideTabBar switches back to
                // standard mode rather than removing the tabs.
                actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            }
        }
    }

    protected void hideTabBar()
    {
        DebugLog.method(7);
        Activity activity = getActivity();
        if (activity != null)
        {
            ActionBar actionbar = activity.getActionBar();
            if (actionbar != null)
            {
                actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
    }


//***************************** UTILITY METHODS ******************************//


    protected void setActionBarTitleIfShown(int titleId)
    {
        DebugLog.method(7, titleId);

        Activity activity = getActivity();
        if (activity != null)
        {
            ActionBar actionbar = activity.getActionBar();
            // The title is changed only while the bar is visible; a hidden bar keeps its old
            // title, and nothing is held back to apply when the bar is shown again.
            if (actionbar != null && actionbar.isShowing())
            {
                actionbar.setTitle(titleId);
            }
        }
    }


    protected void configureModuleContainerSize()
    {
        DebugLog.method(7);

        // Requires mSmartActivity to be set and its layout to contain R.id.module_container.
        View fragmentContainer = mSmartActivity.findViewById(R.id.module_container);
        // Sizes the container to the fixed usable width and height from AppConstants and pins it
        // to the bottom of its parent; FrameLayout.LayoutParams assumes that parent is a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);
        params.gravity = Gravity.BOTTOM;
        fragmentContainer.setLayoutParams(params);
    }

    /**
     * Same as the int overload, but it takes the title text itself and logs nothing.
     */
    protected void setActionBarTitleIfShown(String titleId)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            ActionBar actionbar = activity.getActionBar();
            if (actionbar != null && actionbar.isShowing())
            {
                actionbar.setTitle(titleId);
            }
        }
    }


//***************************** PUBLIC CALLS ******************************//
  
     
    public void setBlockBack(boolean value)
    {
        DebugLog.method(7);
        // instanceof is false for null, so with no SmartModuleActivity attached the call changes
        // nothing, mBlockBack included.
        if (mSmartActivity instanceof FragmentActivity)
        {
            ActionBar bar = mSmartActivity.getActionBar();
            // The up affordance is the inverse of the flag: blocking back (true) hides the up
            // arrow, and unblocking (false) shows it.
            bar.setDisplayHomeAsUpEnabled(value ? false : true);
            mBlockBack = value;
        }
    }

    public void setBackground()
    {
        DebugLog.method(5);

        // get background color and set it
        int bgColor = SmartApplication.getBackgroundColor();
        // The colour is applied first, so the layout has a background even when no image resource
        // is configured.
        View moduleContainer = mSmartActivity.findViewById(R.id.module_layout);
        moduleContainer.setBackgroundColor(bgColor);

        // get background image resource
        int bgImgId = SmartApplication.getBackgroundResId();

        // load background image in a drawable
        if (null == SmartApplication.sBackgroundDrawable)
        {
            // The drawable is built on the first call only and kept in the static SmartApplication
            // field, so later fragments reuse it instead of resizing the image again.
            SmartApplication.sBackgroundDrawable = ImageUtils.resizeImage(getActivity(), bgImgId);
        }

        // set background image
        if (bgImgId > 0)
        {
            // Only a positive resource id applies the image, which then replaces the colour set
            // above; otherwise the colour stays as the background.
            moduleContainer = mSmartActivity.findViewById(R.id.module_layout);
            moduleContainer.setBackgroundDrawable(SmartApplication.sBackgroundDrawable);
        }

        DebugLog.method(6);
    }
  
  
}
