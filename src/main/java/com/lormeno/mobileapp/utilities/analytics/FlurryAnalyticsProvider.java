/*
 * Forwards analytics calls to the Flurry SDK and keeps the API key from startAnalytics for
 * starting and ending sessions.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalyticsProvider implements AnalyticsProvider {

    public static final String PROVIDER_NAME = "Flurry";

    /**
     * Set by startAnalytics; until then it is null, and both session methods skip their SDK calls.
     */
    private String mApiKey;

    public static final String PAGE_NAME = "PageName";
    public static final String PAGE_VIEW = "PageView";

    @Override
    public void startAnalytics(Context context, String apiKey) {
        DebugLog.method(7, context, apiKey);
        mApiKey = apiKey;
        // Event logging is on in every build, while verbose SDK logging is on only in debug mode.
        FlurryAgent.setLogEvents(true);
        if (DebugLog.isInDebugMode()) {
            // Logging verbosity
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
        }
    }

    @Override
    public void startSession(Context context) {
        DebugLog.method(7, context);
        if (context != null && !TextUtils.isEmpty(mApiKey)) {
            FlurryAgent.onStartSession(context, mApiKey);
        }
    }

    @Override
    public void logEvent(Context context, String event) {
        DebugLog.method(7, context, event);
        // Each event is sent as a PageView event whose PageName parameter holds the event text.
        // Unlike the session methods, this doesn't check the key.
        Map<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put(PAGE_NAME, event);
        FlurryAgent.logEvent(PAGE_VIEW, analyticsMap);
    }

    @Override
    public void endSession(Context context) {
        DebugLog.method(7, context);
        if (context != null && !TextUtils.isEmpty(mApiKey)) {
            FlurryAgent.onEndSession(context);
        }
    }
}
