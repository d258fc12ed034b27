// Stand-in for the Flurry analytics SDK's FlurryAgent: keeps the session state and logs events via android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics agent: events are logged while a session is open and event logging is on.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean sLogEvents = true;
    private static boolean sLogEnabled;
    private static int sLogLevel = Log.WARN;
    private static String sApiKey;
    private static boolean sSessionActive;

    private FlurryAgent() {
    }

    /** Turns the recording of events on or off. */
    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    /** Turns the agent's own log output on or off. */
    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    /** @param level lowest android.util.Log level written when logging is enabled */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        sSessionActive = true;
        log(Log.INFO, "session started");
    }

    public static synchronized void onEndSession(Context context) {
        sSessionActive = false;
        log(Log.INFO, "session ended");
    }

    /**
     * Unlike the Flurry SDK, which reports events to its servers, this stub only writes them to
     * android.util.Log.
     */
    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        if (!sLogEvents || !sSessionActive) {
            log(Log.WARN, "event not recorded (no session or event logging off): " + eventId);
        } else {
            // events are written whatever the log settings, as the recorded analytics
            Log.i(TAG, "event " + eventId + " " + parameters + " for " + sApiKey);
        }
    }

    private static void log(int level, String msg) {
        if (sLogEnabled && level >= sLogLevel) {
            Log.println(level, TAG, msg);
        }
    }
}
