// Stand-in for the Gimbal beacon SDK's PlaceManager: monitoring state, listeners and current visits.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the monitoring state, the app's listeners and the current visits.
 */
public final class PlaceManager {

    private static final PlaceManager sInstance = new PlaceManager();

    private final List<PlaceEventListener> mListeners = new CopyOnWriteArrayList<PlaceEventListener>();
    private final List<Visit> mCurrentVisits = new ArrayList<Visit>();
    private boolean mMonitoring;

    private PlaceManager() {
    }

    public static PlaceManager getInstance() {
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void startMonitoring() {
        mMonitoring = true;
    }

    /** Stopping ends the knowledge of current visits. */
    public synchronized void stopMonitoring() {
        mMonitoring = false;
        mCurrentVisits.clear();
    }

    public synchronized boolean isMonitoring() {
        return mMonitoring;
    }

    /**
     * Nothing adds visits, so this stub always returns an empty list and never calls the
     * listeners, unlike the SDK.
     */
    public synchronized List<Visit> currentVisits() {
        return new ArrayList<Visit>(mCurrentVisits);
    }
}
