package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.gimbal.android.EstablishedLocation;
import com.gimbal.android.EstablishedLocationsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.gimbal.data.GimbalLocationData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class implements the Gimbal private places activity
 *
 */
public class GimbalPvtPlaceListActivity
    extends FragmentActivity
    implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GimbalPvtPlaceListFragment.GimbalPvtPlaceEvents {

    // Data members
    private GoogleApiClient mLocationClient;
    /**
     * Set only in onConnected, so it stays null until the location client has connected at least
     * once.
     */
    private Location mCurrentLocation;
    private GimbalLocationData[] mLocationArray;

    // Tags
    private static final String PvtPlaceListFragmentTag = "gimbal_place_list_fragment";

    /**
     * @return an array list of gimbal location data
     */
    public ArrayList<GimbalLocationData> getGimbalLocationAL() {

        // Null, not an empty list, is returned when there are no places; callers must handle null.
        ArrayList<GimbalLocationData> gimbalAL = null;

        if (mLocationArray != null && mLocationArray.length > 0) {
            // Copies the array into a new list, so adding or removing items on the result leaves
            // mLocationArray as it is.
            gimbalAL = new ArrayList<GimbalLocationData>(Arrays.asList(mLocationArray));
        }

        return gimbalAL;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Must run before setContentView and before any fragment transaction.
        super.onCreate(savedInstanceState);

        // Lock the orientation to portrait mode for this activity
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    //Set the proper XML for this activity.
        setContentView(R.layout.gimbal_pvtplace_activity);

        // Set up our Google API client (used fur current location)
        mLocationClient = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        //Collect all information about Gimbal private places
        mLocationArray = getEstablishedLocations();

        //If we have a list of Gimbal private place for this user, then launch the
        //list fragment
        if (savedInstanceState == null && mLocationArray != null && mLocationArray.length > 0) {
            // The list fragment is added only when at least one place exists and no state is
            // restored; otherwise the activity shows the bare or restored layout.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            //Inflate private place list fragment
            ft.add(R.id.gimbalPvtPlaceActivity, GimbalPvtPlaceListFragment.newInstance());
            // Not pushed onto the back stack, so Back from the list leaves the activity.
            ft.commit();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Connection is asynchronous; location is read later in onConnected, not here.
        mLocationClient.connect();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStop()
     */
    @Override
    protected void onStop() {
        // Disconnect before super.onStop, mirroring the connect after super.onStart, so every
        // start is paired with one stop.
        mLocationClient.disconnect();
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * @see com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPvtPlaceListFragment.GimbalPvtPlaceEvents#showPvtPlaceDetails(int)
     */
    @Override
    public void showPvtPlaceDetails(final int listIndex) {
    }

    /*
     * (non-Javadoc)
     * @see com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPvtPlaceListFragment.GimbalPvtPlaceEvents#showAllPvtPlacesInMap()
     */
    @Override
    public void showAllPvtPlacesInMap() {

        //Inflate map fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // mLocationArray may be null; the constructor then leaves the data invalid and the empty
        // map branch runs.
        GimbalPvtPlaceListMapData placeListMapData = new GimbalPvtPlaceListMapData(mLocationArray);

        // The null check can never fail right after construction; isValid decides between the two
        // map fragments.
        if (placeListMapData != null && placeListMapData.isValid()) {
            ft.add(R.id.gimbalPvtPlaceActivity, GimbalMapFragment.newInstance(placeListMapData));
        } else {
            // No private places, so show zero data in map.
            ft.add(R.id.gimbalPvtPlaceActivity, GimbalMapFragment.newInstance());
        }
        // Each call stacks another map fragment on the same container, so repeated taps need
        // repeated Back presses.
        ft.addToBackStack(null);
        ft.commit();
    }

    /*
     * (non-Javadoc)
     * @see com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPvtPlaceListFragment.GimbalPvtPlaceEvents#showPvtPlaceInMap(com.lormeno.mobileapp.components.gimbal.demo_ui.GimbalPvtPlaceData)
     */
    @Override
    public void showPvtPlaceInMap(final GimbalPvtPlaceData placeData) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A null place falls back to an empty map rather than failing.
        if (placeData == null) {
            // No private places, so show zero (0) data in map.
            ft.add(R.id.gimbalPvtPlaceActivity, GimbalMapFragment.newInstance());
        } else {
            // Overwrites the address on the caller's object with a reverse geocode of its
            // coordinates, asking for at most one result.
            placeData.mAddress = GimbalUtils.getAddressFromLatLong(this,
                    placeData.mLatitude, placeData.mLongitude, 1);

            ft.add(R.id.gimbalPvtPlaceActivity, GimbalMapFragment.newInstance(
                    placeData));
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Get current location of this device
     * @return reference to Location object representing where we are
     */
    public Location getCurrentLocation() {
        // Returns null when no client exists; getLastLocation may also return null if no fix is
        // known.
        return (mLocationClient != null)
            ? LocationServices.FusedLocationApi.getLastLocation(mLocationClient)
            : null;
    }

    //
    // Location Services specific callbacks
    //

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnected(android.os.Bundle)
     */
    @Override
    public void onConnected(final Bundle dataBundle) {
        // Called only after connect succeeds, so getLastLocation is valid here.
        DebugLog.d();
        mCurrentLocation = getCurrentLocation();
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnectionSuspended(int)
     */
    @Override
    public void onConnectionSuspended(final int cause) {
        // Suspension and failure are only logged; mCurrentLocation keeps its last value.
        DebugLog.method(7, cause);
    }

    /*
     * (non-Javadoc)
     * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
     */
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        DebugLog.method(7, connectionResult);
    }

    /**
     * Get all established locations monitored for us by Gimbal.
     *
     * @return list of established Gimbal locations for this device
     */
    private GimbalLocationData[] getEstablishedLocations() {

        // Stays null when Gimbal is missing, not monitoring, or has no places, so callers see null
        // rather than an empty array.
        GimbalLocationData[] places = null;

        EstablishedLocationsManager gimMgr = EstablishedLocationsManager.getInstance();
        if (gimMgr == null) {
            // Only this case tells the user; the not-monitoring case returns null silently.
            Toast.makeText(this, R.string.gimbal_not_enabled, Toast.LENGTH_SHORT).show();

        } else if (gimMgr.isMonitoring()) {

            List<EstablishedLocation> gPlaces = gimMgr.getEstablishedLocations();
            if (gPlaces != null) {
                int count = gPlaces.size();

                if (count > 0) {
                    // The array is sized to the count taken once, so entries are read by index
                    // 0..count-1.
                    places = new GimbalLocationData[count];

                    for (int i = 0; i < count; i++) {
                        places[i] = new GimbalLocationData(gPlaces.get(i));
                    }
                }

            }
        }

        // Done
        return places;
    }
}
