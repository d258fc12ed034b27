// Stand-in for Google Play services' analytics Tracker: completes each hit and logs it via android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id, with the current screen name.
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final String mTrackingId;
    private String mScreenName;
    private long mSessionTimeout;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** @param sessionTimeout seconds of inactivity that end a session */
    public void setSessionTimeout(long sessionTimeout) {
        mSessionTimeout = sessionTimeout;
    }

    /**
     * @param params a hit made by a {@link HitBuilders} builder
     */
    public void send(Map<String, String> params) {
        // Unlike the real tracker, which dispatches hits to Google Analytics, this stub only logs
        // them.
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        Log.i(TAG, "hit (session timeout " + mSessionTimeout + " s): " + hit);
    }
}
