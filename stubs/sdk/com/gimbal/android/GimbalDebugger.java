// Stand-in for the Gimbal beacon SDK's GimbalDebugger: switches the logging of beacon sightings.
package com.gimbal.android;

/**
 * Debug switches of the SDK.
 */
public final class GimbalDebugger {

    private static volatile boolean sBeaconSightingsLogging;

    private GimbalDebugger() {
    }

    public static void enableBeaconSightingsLogging() {
        sBeaconSightingsLogging = true;
    }

    public static void disableBeaconSightingsLogging() {
        sBeaconSightingsLogging = false;
    }

    public static boolean isBeaconSightingsLoggingEnabled() {
        return sBeaconSightingsLogging;
    }
}
