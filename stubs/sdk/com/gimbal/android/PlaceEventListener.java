// Stand-in for the Gimbal beacon SDK's PlaceEventListener.
package com.gimbal.android;

import java.util.List;

/**
 * Receives the place events of {@link PlaceManager}; override the events of interest.
 */
public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }

    /** @param visits the current visits the sighting belongs to */
    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}
