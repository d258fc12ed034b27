/*
 * Keeps a static registry that maps provider names to class names, and one active provider built
 * from it by reflection. The static block registers the Flurry and Google providers.
 * startAnalytics must run first, because the session and event methods do nothing while no
 * provider is active. A later startAnalytics call replaces the active provider.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsAgent {
    /**
     * Maps a provider name to a fully qualified class name; registering the same name again
     * overwrites the earlier class name.
     */
    private static final Map<String, String> ANALYTICS_PROVIDERS = new HashMap<>();
    private static AnalyticsProvider sCurrentProvider;

    static {
        // Place additional analytic providers here
        registerProvider(FlurryAnalyticsProvider.PROVIDER_NAME,
                FlurryAnalyticsProvider.class.getCanonicalName());
        registerProvider(GoogleAnalyticsProvider.PROVIDER_NAME,
                GoogleAnalyticsProvider.class.getCanonicalName());
    }

    // Prevent instantiation
    private AnalyticsAgent() {

    }

    public static void registerProvider(String provider, String fullClassPath) {
        DebugLog.method(7, provider, fullClassPath);
        if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(fullClassPath)) {
            ANALYTICS_PROVIDERS.put(provider, fullClassPath);
        }
    }

    public static void startAnalytics(Context context, String provider, String apiKey) {
        DebugLog.method(7, provider, apiKey);
        if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(apiKey)) {
            String classFullPath = ANALYTICS_PROVIDERS.get(provider);
            DebugLog.d("Analytics", classFullPath);
            // An unregistered name gives a null class name, so Class.forName throws and the
            // failure is only logged, which leaves the previous provider in place.
            try {
                Class<?> classToInstantiate = Class.forName(classFullPath);
                DebugLog.d(classToInstantiate);
                // The class needs a public no-argument constructor. The provider is stored before
                // it is started, so a failure in its startAnalytics still leaves it active.
                sCurrentProvider = (AnalyticsProvider) classToInstantiate.newInstance();
                sCurrentProvider.startAnalytics(context, apiKey);
                DebugLog.d("Analytics", sCurrentProvider);
            } catch (Exception e) {
                DebugLog.ex(e, "Analytics");
            }
        }
    }

    public static void startSession(Context context) {
        DebugLog.method(7, context);
        if (context != null && sCurrentProvider != null) {
            sCurrentProvider.startSession(context);
        }
    }

    public static void logEvent(Context context, String event) {
        DebugLog.method(7, context, event);
        if (!TextUtils.isEmpty(event) && sCurrentProvider != null) {
            sCurrentProvider.logEvent(context, event);
        }
    }

    public static void endSession(Context context) {
        DebugLog.method(7, context);
        if (context != null && sCurrentProvider != null) {
            sCurrentProvider.endSession(context);
        }
    }
}
