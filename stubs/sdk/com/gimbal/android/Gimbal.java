// Stand-in for the Gimbal beacon SDK's Gimbal class: API key, push sender and application instance id.
package com.gimbal.android;

import android.app.Application;

import java.util.UUID;

/**
 * SDK set-up. The managers work once an API key is set.
 */
public final class Gimbal {

    private static String sApiKey;
    private static String sPushSenderId;
    private static String sAppInstanceId = UUID.randomUUID().toString();

    private Gimbal() {
    }

    /**
     * The application argument is ignored, and only the key is kept, unlike the SDK set-up.
     */
    public static synchronized void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }

    static synchronized boolean isApiKeySet() {
        return sApiKey != null;
    }

    /** @param senderId the push sender id the SDK's pushes come from */
    public static synchronized void registerForPush(String senderId) {
        sPushSenderId = senderId;
    }

    /** Gives this installation a new identity, so it is no longer tied to its past events. */
    public static synchronized void resetApplicationInstanceIdentifier() {
        sAppInstanceId = UUID.randomUUID().toString();
    }
}
