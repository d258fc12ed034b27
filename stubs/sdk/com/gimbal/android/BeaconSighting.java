// Stand-in for the Gimbal beacon SDK's BeaconSighting.
package com.gimbal.android;

/**
 * One reception of a beacon, with its signal strength in dBm and when it was seen.
 */
public final class BeaconSighting {

    private final Beacon mBeacon;
    private final int mRSSI;
    private final long mTimeInMillis;

    public BeaconSighting(Beacon beacon, int rssi, long timeInMillis) {
        mBeacon = beacon;
        mRSSI = rssi;
        mTimeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return mBeacon;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }
}
