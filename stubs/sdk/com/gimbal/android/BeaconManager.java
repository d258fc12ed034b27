// Stand-in for the Gimbal beacon SDK's BeaconManager: listening state and listeners.
package com.gimbal.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes raw beacon sightings to its listeners while listening. A sighting (from whoever plays the
 * device's radio) comes in through {@link #deliverSighting} and reaches every listening manager.
 */
public class BeaconManager {

    private static final String TAG = "GimbalBeacon";
    private static final List<BeaconManager> sListening = new CopyOnWriteArrayList<BeaconManager>();

    private final List<BeaconEventListener> mListeners = new CopyOnWriteArrayList<BeaconEventListener>();

    public void addListener(BeaconEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(BeaconEventListener listener) {
        mListeners.remove(listener);
    }

    public void startListening() {
        if (!sListening.contains(this)) {
            sListening.add(this);
        }
    }

    public void stopListening() {
        sListening.remove(this);
    }

    public static void deliverSighting(BeaconSighting sighting) {
        if (GimbalDebugger.isBeaconSightingsLoggingEnabled()) {
            Log.d(TAG, "sighting " + sighting.getBeacon().getIdentifier() + " rssi=" + sighting.getRSSI());
        }
        for (BeaconManager manager : sListening) {
            for (BeaconEventListener listener : manager.mListeners) {
                listener.onBeaconSighting(sighting);
            }
        }
    }
}
