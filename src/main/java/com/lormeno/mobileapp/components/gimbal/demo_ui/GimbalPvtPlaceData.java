/*
 * Carries a place's name, address, radius and coordinates between the demo UI classes.
 * createBundle writes every field under the GIMBAL_PLACE_ATTR_* keys, for use as fragment
 * arguments. getGimbalLocationData copies only the latitude, longitude and radius into a
 * GimbalLocationData.
 */
package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.location.Location;
import android.os.Bundle;

import com.lormeno.mobileapp.components.gimbal.data.GimbalLocationData;

public class GimbalPvtPlaceData {
	
	/**
	 * GimbalMapFragment raises any smaller radius to this value before drawing the place circle.
	 */
	public static final int GIMBAL_MIN_RADIUS = 50;
	
	public static final String GIMBAL_PLACE_ATTR_NAME = "gimbal_place_attr_name";
	public static final String GIMBAL_PLACE_ATTR_ADDRESS = "gimbal_place_attr_address";
	public static final String GIMBAL_PLACE_ATTR_RADIUS = "gimbal_place_attr_radius";
	public static final String GIMBAL_PLACE_ATTR_LATITUDE = "gimbal_place_attr_latitude";
	public static final String GIMBAL_PLACE_ATTR_LONGITUDE = "gimbal_place_attr_longitude";
	/**
	 * The key under which createBundle stores mAltitude.
	 */
	public static final String GIMBAL_PLACE_ATTR_ALATITUDE = "gimbal_place_attr_altitude";
	
	public String mName;
	public String mAddress;
	public int mRadius;
	public double mLatitude;
	public double mLongitude;
	public double mAltitude;
	
	public GimbalPvtPlaceData(String address, Location location) {
		// The Location must be non-null; the name is left null and the radius is 0.
		this(null, address, 0, location.getLatitude(), location.getLongitude(), location.getAltitude());
	}
	
	public GimbalPvtPlaceData(String name, String address, int radius, double latitude, double longitude, double altitude) {
		super();
		mName = name;
		mAddress = address;
		mRadius = radius;
		mLatitude = latitude;
		mLongitude = longitude;
		mAltitude = altitude;
	}

	public Bundle createBundle() {
		Bundle b = new Bundle();
		
		b.putString(GIMBAL_PLACE_ATTR_NAME, mName);
		b.putString(GIMBAL_PLACE_ATTR_ADDRESS, mAddress);
		// The radius is stored as an int, so a reader must either use getInt or accept any Number,
		// as GimbalMapFragment does.
		b.putInt(GIMBAL_PLACE_ATTR_RADIUS, mRadius);
		b.putDouble(GIMBAL_PLACE_ATTR_LATITUDE, mLatitude);
		b.putDouble(GIMBAL_PLACE_ATTR_LONGITUDE, mLongitude);
		b.putDouble(GIMBAL_PLACE_ATTR_ALATITUDE, mAltitude);
		
		return b;
	}
	
	/**
	 * Name, address and altitude are not carried over; only position and radius are.
	 */
	public GimbalLocationData getGimbalLocationData() {
		GimbalLocationData result = new GimbalLocationData();
		result.mLatitude = mLatitude;
		result.mLongitude = mLongitude;
		result.mRadius = mRadius;
		return result;
	}

}
