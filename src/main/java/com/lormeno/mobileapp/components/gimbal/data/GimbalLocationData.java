package com.lormeno.mobileapp.components.gimbal.data;

import com.gimbal.android.EstablishedLocation;

/**
 * A circle (centre and radius in metres) around a location the device is often at.
 */
public class GimbalLocationData {
	public double mLatitude;
	public double mLongitude;
	public double mRadius;

	/**
	 * Leaves the centre and radius at 0.
	 */
	public GimbalLocationData() {
	}

	public GimbalLocationData(EstablishedLocation location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		// The radius is in metres.
		mRadius = location.getRadius();
	}
}
