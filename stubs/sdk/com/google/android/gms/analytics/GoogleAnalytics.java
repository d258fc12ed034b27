// Stand-in for Google Play services' GoogleAnalytics: makes trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Analytics entry point, one per process.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
