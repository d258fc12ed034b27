// Stand-in for the Gimbal beacon SDK's BeaconManager: listening state and listeners.
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's listeners and which managers are listening for raw beacon sightings.
 */
public class BeaconManager {

    private static final List<BeaconManager> sListening = new CopyOnWriteArrayList<BeaconManager>();

    private final List<BeaconEventListener> mListeners = new CopyOnWriteArrayList<BeaconEventListener>();

    public void addListener(BeaconEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(BeaconEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listening only marks this manager, and unlike the Gimbal SDK no sighting ever reaches the
     * listeners.
     */
    public void startListening() {
        if (!sListening.contains(this)) {
            sListening.add(this);
        }
    }

    public void stopListening() {
        sListening.remove(this);
    }
}
