package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.fragments.mapfragments.SmartMapFragment;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

/***
 *  This shows the path location (lat,lng) currently selected by the user on the Google Maps interface.
 */
public class GimbalMapFragment extends SmartMapFragment implements GoogleMap.OnMapLongClickListener {	
	
	/**
	 * Circle outline width passed to displayCircle.
	 */
	private static final int GIMBAL_CIRCLE_STROKE = 5;
	/**
	 * Divisor that turns metres into kilometres to match EARTH_RADIUS, which is in kilometres.
	 */
	private static final double METERS_TO_KM = 1000;
	private static final double EARTH_RADIUS =  6371;
	private static final int GIMBAL_MAP_ZOOM_PADDING = 100;
	private static final int DEGREE_315_VALUE = 315;
	private static final int DEGREE_135_VALUE = 135;
	/**
	 * Boundary points are computed for at least 200 m, so small places still get a readable view.
	 */
	private static final int MIN_GIMBAL_DISPLAY_RADIUS = 200;
	
	// This is the maximum number of addresses looked up for a long-clicked location
	public static final int MAX_GIMBAL_ADDRESS_COUNT = 1;
	
	private static final String GIMBAL_MAP_KEY_ADDRESS_LIST = "gimbal_map_address_list";	
	private static final String GIMBAL_MAP_KEY_ADDRESS_COLUMN = "gimbal_map_address_column";
	
	private GimbalPvtPlaceListActivity mActivity;	
    private GimbalPvtPlaceData mPlaceData;
    private int mRadius;
        
	public static GimbalMapFragment newInstance() {
		return new GimbalMapFragment();
	}
	
    public static GimbalMapFragment newInstance(GimbalPvtPlaceData placeData) {
		GimbalMapFragment frag = new GimbalMapFragment();
		// The place is passed through the fragment arguments, which the system keeps when it
		// recreates the fragment.
		Bundle args = placeData.createBundle();
		if (args != null)
			frag.setArguments(args);
		return frag;
	}
    
    public static GimbalMapFragment newInstance(GimbalPvtPlaceListMapData plListMapData) {
		Bundle args = new Bundle();
        // A list of addresses is shown as markers instead of one place with a circle.
        args.putParcelableArrayList(GIMBAL_MAP_KEY_ADDRESS_LIST, plListMapData.mValuesAL);
		
		GimbalMapFragment frag = new GimbalMapFragment();
		frag.setArguments(args);
		return frag;
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		mActivity = (GimbalPvtPlaceListActivity) activity;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
    	Bundle args = getArguments();
    	if (args != null) {
            // Retrieve the place details of the selected location from the place data object that has tapped in the list
    		// or the address list from the adapter.
            String name = args.getString(GimbalPvtPlaceData.GIMBAL_PLACE_ATTR_NAME);
            String addr = args.getString(GimbalPvtPlaceData.GIMBAL_PLACE_ATTR_ADDRESS);        
            double lat = args.getDouble(GimbalPvtPlaceData.GIMBAL_PLACE_ATTR_LATITUDE);
            double lng = args.getDouble(GimbalPvtPlaceData.GIMBAL_PLACE_ATTR_LONGITUDE);
            // The radius may be stored as an int (see GimbalPvtPlaceData.createBundle) or a double
            Object radiusValue = args.get(GimbalPvtPlaceData.GIMBAL_PLACE_ATTR_RADIUS);
            // A missing or non-numeric radius falls back to 0, which the 50 m minimum below then
            // raises.
            double radius = (radiusValue instanceof Number) ? ((Number) radiusValue).doubleValue() : 0;
		
            ArrayList<ContentValues> addressAL = args.getParcelableArrayList(GIMBAL_MAP_KEY_ADDRESS_LIST);
            String addressCol = args.getString(GIMBAL_MAP_KEY_ADDRESS_COLUMN);
		
			// A coordinate of exactly 0 in either axis counts as no location, so points on the
			// equator or prime meridian fall through to the address list.
			if (lat != 0 && lng != 0) {
				displayMarker(name, addr, null, new LatLng(lat, lng));
				
				// Make sure the radius is at least 50 meters to accommodate GIMBAL_MIN_RADIUS
				radius = Math.max(radius, GimbalPvtPlaceData.GIMBAL_MIN_RADIUS);
				
				// Display the circle according to the radius and center on the map
				displayCircle(new LatLng(lat, lng), radius, GIMBAL_CIRCLE_STROKE, Color.BLUE);
				// Zoom level 15 is a street-level view.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
			}
			else if (addressAL != null && addressAL.size() > 0 && AppUtility.isValidString(addressCol)) {
				generateMarkers(addressAL, addressCol);
			}
	    }
		
		// Display the current location as a maker on the map
		if (mCurrentLatLng != null) {
			displayMarker(null, null, null, mCurrentLatLng);			
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, 15));
		}
		
		return v;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Configure the custom settings for the gimbal map fragment
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void configureMapSettings(UiSettings mapSettings) {
		// Only the long-click listener is set; the UiSettings passed in are left as they are.
		mMap.setOnMapLongClickListener(this);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Calculate the bounds for the map to ensure that the circle is always fully displayed
	// ---------------------------------------------------------------------------------------------
	private LatLng calculateMapViewBoundry(double latitude, double longitude, double degrees) {
		double lat1 = Math.toRadians(latitude);
		double lon1 = Math.toRadians(longitude);
		// mRadius is never assigned in this class, so it is 0 here unless set elsewhere, and the
		// minimum below applies.
		double radius = mRadius;
		
		if (radius < MIN_GIMBAL_DISPLAY_RADIUS)
			radius = MIN_GIMBAL_DISPLAY_RADIUS;
		
		// Angular distance equals distance over the Earth's radius; 200 m gives 0.2 / 6371, about
		// 3.14e-5 rad.
		double angularDist = (radius / METERS_TO_KM) / EARTH_RADIUS;
        double degreeToRadians = Math.toRadians(degrees);
        // Destination point given a start point, a bearing and an angular distance on a sphere;
        // 315 and 135 degrees give the north-west and south-east corners.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDist) + Math.cos(lat1) * Math.sin(angularDist) * Math.cos(degreeToRadians));
		
        double deltaLon = Math.atan2(Math.sin(degreeToRadians) * Math.sin(angularDist) * Math.cos(lat1), Math.cos(angularDist) - Math.sin(lat1) * Math.sin(lat2));
		double lon2 = lon1 + deltaLon;
		
		return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
	}
	
	// ---------------------------------------------------------------------------------------------
	// Look up the address of the long-clicked location
	// ---------------------------------------------------------------------------------------------
	@Override	
	public void onMapLongClick(LatLng latLng) {		
		// Asks for at most MAX_GIMBAL_ADDRESS_COUNT addresses, currently one.
		GimbalUtils.getAddressFromLatLong(mActivity, latLng.latitude, latLng.longitude, MAX_GIMBAL_ADDRESS_COUNT);
	}
}
