// Stand-in for the Gimbal beacon SDK's EstablishedLocationsManager: monitoring state and the known locations.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the locations the device often stays at, while monitoring. They come in through
 * {@link #addEstablishedLocation} (from whoever plays the device's location history).
 */
public final class EstablishedLocationsManager {

    private static final EstablishedLocationsManager sInstance = new EstablishedLocationsManager();

    private final List<EstablishedLocation> mLocations = new ArrayList<EstablishedLocation>();
    private boolean mMonitoring;

    private EstablishedLocationsManager() {
    }

    /** @return the manager, or null until Gimbal has an API key */
    public static EstablishedLocationsManager getInstance() {
        return Gimbal.isApiKeySet() ? sInstance : null;
    }

    public synchronized void startMonitoring() {
        mMonitoring = true;
    }

    public synchronized void stopMonitoring() {
        mMonitoring = false;
    }

    public synchronized boolean isMonitoring() {
        return mMonitoring;
    }

    /** A location established from the device's history; kept while monitoring. */
    public synchronized void addEstablishedLocation(EstablishedLocation location) {
        if (mMonitoring) {
            mLocations.add(location);
        }
    }

    public synchronized List<EstablishedLocation> getEstablishedLocations() {
        return new ArrayList<EstablishedLocation>(mLocations);
    }
}
