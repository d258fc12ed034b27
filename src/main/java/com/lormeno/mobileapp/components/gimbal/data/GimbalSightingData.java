package com.lormeno.mobileapp.components.gimbal.data;

import com.gimbal.android.BeaconSighting;

/**
 * One sighting of a beacon: the beacon's name and identifier, signal strength (dBm) and time.
 */
public class GimbalSightingData extends GimbalPlaceData {
	public int mRSSI;
	public long mTime;

	public GimbalSightingData(BeaconSighting sighting) {
		// A beacon is logged without attributes, so its Attrs part is empty.
		super(sighting.getBeacon().getName(), sighting.getBeacon().getIdentifier(), null);
		mRSSI = sighting.getRSSI();
		mTime = sighting.getTimeInMillis();
	}
}
