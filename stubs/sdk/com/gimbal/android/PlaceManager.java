// Stand-in for the Gimbal beacon SDK's PlaceManager: monitoring state, listeners and current visits.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports place visits to its listeners while monitoring. The visits and sightings come in through
 * the deliver* methods (from whoever plays the device and server).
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

    public synchronized List<Visit> currentVisits() {
        return new ArrayList<Visit>(mCurrentVisits);
    }

    /** Arrival at a place: passed on while monitoring. */
    public void deliverVisitStart(Visit visit) {
        synchronized (this) {
            if (!mMonitoring) {
                return;
            }
            mCurrentVisits.add(visit);
        }
        for (PlaceEventListener listener : mListeners) {
            listener.onVisitStart(visit);
        }
    }

    /** Departure from a place: ends the current visit to it and is passed on while monitoring. */
    public void deliverVisitEnd(Visit visit) {
        synchronized (this) {
            if (!mMonitoring) {
                return;
            }
            for (int i = mCurrentVisits.size() - 1; i >= 0; i--) {
                if (mCurrentVisits.get(i).getPlace().getIdentifier().equals(visit.getPlace().getIdentifier())) {
                    mCurrentVisits.remove(i);
                }
            }
        }
        for (PlaceEventListener listener : mListeners) {
            listener.onVisitEnd(visit);
        }
    }

    /** A beacon seen during the current visits: passed on while monitoring. */
    public void deliverBeaconSighting(BeaconSighting sighting) {
        List<Visit> visits;
        synchronized (this) {
            if (!mMonitoring) {
                return;
            }
            visits = new ArrayList<Visit>(mCurrentVisits);
        }
        for (PlaceEventListener listener : mListeners) {
            listener.onBeaconSighting(sighting, visits);
        }
    }
}
