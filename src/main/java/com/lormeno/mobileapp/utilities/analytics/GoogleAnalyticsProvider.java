/*
 * Sends screen views to a Google Analytics tracker created from the tracking ID given to
 * startAnalytics. Each event becomes a screen view named after the event. A session starts with a
 * new-session hit named after the app, and ending a session sends nothing. Every hit is skipped
 * while no tracker exists.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GoogleAnalyticsProvider implements AnalyticsProvider {

    public static final String PROVIDER_NAME = "Google";

    /**
     * 300 seconds, applied to the tracker each time a session starts.
     */
    public static final int SESSION_TIMEOUT = 5*60; //In seconds, 5 minutes
    /**
     * Use a tracker to send a hit
     */
    private Tracker mGoogleTracker;

    @Override
    public void startAnalytics(Context context, String apiKey) {
        DebugLog.method(7, context, apiKey);
        setupTracker(context, apiKey);

        // Send initial screen
        sendView(SmartApplication.getAppName());
    }

    @Override
    public void startSession(Context context) {
        DebugLog.method(7, context);
        if (mGoogleTracker != null) {
            String screenName = SmartApplication.getAppName();
            mGoogleTracker.setScreenName(screenName);
            mGoogleTracker.setSessionTimeout(SESSION_TIMEOUT);
            // setNewSession marks this hit as the start of a new session.
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        }
    }

    @Override
    public void logEvent(Context context, String event) {
        DebugLog.method(7, context, event);
        sendView(event);
    }

    @Override
    public void endSession(Context context) {
        DebugLog.method(7, context);
    }


    private void sendView(String screenName) {
        if (mGoogleTracker != null) {
            // The screen name stays set on the tracker, so later hits that don't set their own
            // name carry it too.
            mGoogleTracker.setScreenName(screenName);
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void setupTracker(Context context, String trackingId) {
        DebugLog.method(7, context, trackingId);
        // A null context or an empty ID leaves mGoogleTracker null, so every later hit is skipped.
        if (context != null && !TextUtils.isEmpty(trackingId)) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
            mGoogleTracker = googleAnalytics.newTracker(trackingId);
            DebugLog.d(mGoogleTracker);
        }
    }
}
