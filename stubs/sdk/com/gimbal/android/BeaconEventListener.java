// Stand-in for the Gimbal beacon SDK's BeaconEventListener.
package com.gimbal.android;

/**
 * Receives the raw beacon sightings of a listening {@link BeaconManager}.
 */
public abstract class BeaconEventListener {

    public abstract void onBeaconSighting(BeaconSighting sighting);
}
