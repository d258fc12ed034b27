// Stand-in for the Gimbal beacon SDK's EstablishedLocation: a place the device is often at.
package com.gimbal.android;

/**
 * A circle around a location the device returns to.
 */
public final class EstablishedLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final double mRadius;

    /** @param radius in metres */
    public EstablishedLocation(double latitude, double longitude, double radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getRadius() {
        return mRadius;
    }
}
