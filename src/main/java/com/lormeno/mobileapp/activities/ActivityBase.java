/*
 * Shared lifecycle behaviour for the app's fragment-based activities. Most lifecycle callbacks log
 * their entry and exit through DebugLog and then defer to the framework. In onCreate it caches the
 * application object, logs the current fragments, and initializes the location manager with this
 * activity before asking it to set up permissions; onStop later stops that same manager. The
 * push-prompt receiver is registered in onResume and unregistered in onPause, so it is active only
 * while the activity is in the foreground. A static flag, shared by every activity, records
 * whether analytics events should be logged.
 */
package com.lormeno.mobileapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class used by all the activities
 */
public class ActivityBase extends FragmentActivity {
    protected SmartApplication mSmartApp;
    /**
     * Static, so a change made through setLogAnalyticsEvent is seen by every activity instance; it
     * starts out false.
     */
    protected static boolean sLogAnalyticsEvent = false;

    public static boolean shouldLogAnalyticsEvent() {
        return sLogAnalyticsEvent;
    }


    public static void setLogAnalyticsEvent(boolean doLog) {
        ActivityBase.sLogAnalyticsEvent = doLog;
    }

    public final SmartApplication getSmartApplication() {
        return mSmartApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.method(5);

        super.onCreate(savedInstanceState);

        // The cast only succeeds when the app's declared application class is SmartApplication;
        // any other class throws ClassCastException here.
        mSmartApp = (SmartApplication) getApplication();
        debugFragments();

        //Initialize the Location Manager
        LocationManager.initialize(this);
        // getInstance is used right after initialize(this), so the initialize call must stay
        // before it.
        LocationManager.getInstance().setupPermissions();

        DebugLog.method(6);
    }

    @Override
    protected void onResume() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onResume()", "---");
        }

        super.onResume();
        GCMManager.getInstance(this).registerGcmPromptReceiver(this);
    }

    @Override
    protected void onPause() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onPause()", "---");
        }
        // Pairs with the registration in onResume, so the receiver is registered only between
        // resume and pause.
        GCMManager.getInstance(this).unregisterGcmPromptReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onDestroy()", "---");
        }

        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        DebugLog.method(5);

        // Release memory related things (like cached images)
        ImageManager.trimMemoryCache();

        super.onTrimMemory(level);

        DebugLog.m(level);

        DebugLog.method(6);
    }

    @Override
    protected void onStop() {
        DebugLog.method(5);
        super.onStop();
        // Uses the instance set up in onCreate, so location work stops whenever the activity is no
        // longer visible.
        LocationManager.getInstance().stopLocationManager();
        DebugLog.method(6);
    }

    @Override
    public void onSaveInstanceState(Bundle outPostState) {
        DebugLog.method(5, outPostState);
        super.onSaveInstanceState(outPostState);
        DebugLog.method(6);
    }

    @Override
    public void onLowMemory() {
        DebugLog.method(7);
        super.onLowMemory();
    }

    /**
     * A null or empty fragment list becomes an immutable empty list, so callers can iterate
     * without a null check. When bMustBeVisible is true, only fragments whose isVisible() is true
     * are copied into a new list. Otherwise the list from the fragment manager is handed back as
     * is.
     */
    protected List<Fragment> getFragments(boolean bMustBeVisible) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        List<Fragment> result = null;

        if (fragments == null || fragments.isEmpty()) {
            result = Collections.emptyList();
        } else {
            if (bMustBeVisible) {
                result = new ArrayList<Fragment>();

                for (Fragment fragment : fragments) {
                    if (fragment.isVisible()) {
                        result.add(fragment);
                    }
                }
            } else {
                result = fragments;
            }
        }

        return result;
    }

    /**
     * Only logs when debug mode is on, listing each non-null fragment with its added and visible
     * state.
     */
    protected void debugFragments() {
        if (DebugLog.isInDebugMode()) {
            List<Fragment> fragments = getFragments(false);
            DebugLog.d("Current Fragments");

            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    DebugLog.d("Fragment: ", "Added : " + fragment.isAdded(), "Visible : " + fragment.isVisible(), fragment);
                }
            }
        }

        super.onLowMemory();
    }
}
