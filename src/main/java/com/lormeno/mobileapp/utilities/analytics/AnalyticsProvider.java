/*
 * The contract each analytics backend implements, so that AnalyticsAgent can create it by
 * reflection and forward calls to it.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;

public interface AnalyticsProvider {

    void startAnalytics(Context context, String apiKey);

    void startSession(Context context);

    void logEvent(Context context, String event);

    void endSession(Context context);
}
