// Stand-in for the Gimbal beacon SDK's EstablishedLocationsManager: monitoring state and the known locations.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the monitoring state and the locations the device often stays at.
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

    /**
     * Nothing fills the list, so this stub always returns an empty one, unlike the SDK, which
     * learns locations.
     */
    public synchronized List<EstablishedLocation> getEstablishedLocations() {
        return new ArrayList<EstablishedLocation>(mLocations);
    }
}
