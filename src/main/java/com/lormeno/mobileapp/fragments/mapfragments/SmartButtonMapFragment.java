package com.lormeno.mobileapp.fragments.mapfragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.modules.dcm.FlexModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extension of {@link SmartMapFragment} that displays markers for a list of addresses
 * (specified column in the ContentValue). Clicking a marker enables a directions action that
 * opens Google Maps to navigate to it, and clicking a marker's info window opens its detail view.
 */
public class SmartButtonMapFragment extends SmartMapFragment implements
    GoogleMap.OnCameraChangeListener, 
    GoogleMap.OnInfoWindowClickListener, 
    GoogleMap.OnMapClickListener, 
    GoogleMap.OnMarkerClickListener, 
    FlexModule.OnMapNavButtonPressed {

  private static final String               KEY_ADDRESS_COLUMN        = "address_column";
  private static final String               KEY_MARKER_TITLE_COLUMN   = "marker_title_column";
  private static final String               KEY_CLASSIFICATION_ID     = "classification_id";
  private static final String               KEY_MODULE_ID             = "module_id";
  private static final String               GOOGLE_MAPS_URL           = "http://maps.google.com/maps?daddr=%f,%f&mode=driving";
  private String                            mMboId;
  private String                            mClassificationId;
  private String                            mAddressColumn;
  private String                            mMarkerTitleColumn;
  private String                            mMarkerGuid;
  private FlexModule                        mFlexModule;
  private SmartModuleActivity               mSmartActivity;
  private FlexLocationSettingsAlert.FlexLocationAlertListener mLocationSettingsAlertListener;


  /*
   * Sets the listener passed to the location settings alert.
   */
  public void setLocationAlertListener(FlexLocationSettingsAlert.FlexLocationAlertListener listener) {
    mLocationSettingsAlertListener = listener;
  }


  /**
   * Call to get a new instance of {@link SmartButtonMapFragment} that passes in an
   * list of addresses {@link ContentValues} object and the column name that has the address
   * information in it.
   * @param valuesAL {@link ArrayList} - {@link ContentValues}
   * @param addressColumn {@link String} - containing the column name to get the
   * address information
   * @param markerTitleColumn {@link String} - containing the column name to set the
   * marker title.
   * @param mboId - the module id used when launching the list and detail views
   * @param classificationId - the classification id used when launching the list and detail views
   * @return SmartButtonMapFragment
   */
  public static SmartButtonMapFragment newInstance(List<ContentValues> valuesAL,
      String addressColumn, String markerTitleColumn, String mboId, String classificationId) {
    SmartButtonMapFragment frag = new SmartButtonMapFragment();
    Bundle args = new Bundle();
    // The list is stored only when it holds at least one item, so an empty or null list leaves no
    // marker values in the arguments and onCreate reads null for them.
    if (valuesAL != null && valuesAL.size() > 0) {
      // The cast succeeds only when the caller passes an ArrayList; any other List implementation
      // throws ClassCastException here.
      args.putParcelableArrayList(KEY_MARKER_VALUES, (ArrayList<ContentValues>) valuesAL);
    }
    args.putString(KEY_ADDRESS_COLUMN, addressColumn);
    args.putString(KEY_MARKER_TITLE_COLUMN, markerTitleColumn);
    args.putString(KEY_MODULE_ID, mboId);
    args.putString(KEY_CLASSIFICATION_ID, classificationId);
    frag.setArguments(args);
    return frag;
  }

  /**
   * Call to get a new instance of {@link SmartButtonMapFragment} that passes in a
   * longitude latitude value for the map fragment to display.
   * @param location to pass in a value for the geographic location that the map displays.
   * @return SmartButtonMapFragment
   */
  public static SmartButtonMapFragment newInstance(LatLng location) {
    SmartButtonMapFragment frag = new SmartButtonMapFragment();
    Bundle args = new Bundle();
    // This key is read by SmartMapFragment.onCreateView into mCurrentLatLng, which onCameraChange
    // then centres on.
    args.putParcelable(KEY_LAT_LNG, location);
    frag.setArguments(args);
    return frag;
  }
 
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a SmartModuleActivity; any other activity throws ClassCastException on
    // attach.
    mSmartActivity = (SmartModuleActivity) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // get a reference to the activities FlexModule fragment and set
    // the OnMapNavButtonPressed listener
    mFlexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(
        R.id.module_layout);
    mFlexModule.setMapNavListener(this);
    mFlexModule.setShowMapView(true);
    Bundle args = getArguments();
    if (args != null) {
      // get the map options passed in
      mAddressesAL = args.getParcelableArrayList(KEY_MARKER_VALUES);
      mAddressColumn = args.getString(KEY_ADDRESS_COLUMN);
      mMarkerTitleColumn = args.getString(KEY_MARKER_TITLE_COLUMN);
      mMboId = args.getString(KEY_MODULE_ID);
      mClassificationId = args.getString(KEY_CLASSIFICATION_ID);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // generate the markers on the map
    if (mAddressesAL != null && mAddressesAL.size() > 0) {
      // Runs on every resume, so returning to this fragment geocodes the list again and adds
      // another set of markers and another loading dialog.
      generateMarkers(mAddressesAL, mAddressColumn, mMarkerTitleColumn);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.button_map_menu, menu);
    // The directions item stays only while a marker is selected, because the directions action
    // reads mMarkerLatLng and would fail on null.
    if (mMarkerLatLng == null) {
      menu.removeItem(R.id.action_directions);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Modifies the settings for the map fragment.
   * @param mapSettings {@link UiSettings}
   */
  @Override
  protected void configureMapSettings(UiSettings mapSettings) {
    // Called from SmartMapFragment.onResume only when getMap() returned a map, so mMap is non-null
    // here.
    mMap.setOnMarkerClickListener(this);
    mMap.setOnMapClickListener(this);
    mMap.setOnInfoWindowClickListener(this);
    mMap.setMyLocationEnabled(true);
    mMap.setOnCameraChangeListener(this);
    mapSettings.setTiltGesturesEnabled(false);
    mapSettings.setMyLocationButtonEnabled(false);
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // get the location of the current marker clicked
    mMarkerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
    // fires onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    mSmartActivity.invalidateOptionsMenu();
    // Returning false keeps the default behaviour of centring on the marker and showing its info
    // window.
    return false;
  }

  @Override
  public void onMapClick(LatLng latLng) {
    // Tapping empty map clears the selection so the rebuilt menu drops the directions item.
    mMarkerLatLng = null;
    // fires onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    mSmartActivity.invalidateOptionsMenu();
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    // Single-point mode: recentres on the passed location at zoom 15 once the map has reported its
    // first camera position.
    if (mCurrentLatLng != null) {
      // move the camera to the location passed in
      mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, 15));
    }
    // only react to the first camera change
    mMap.setOnCameraChangeListener(null);
  }

  /**
   * mMarkerGuidMap is filled only after markers are added, so this assumes at least one marker
   * exists; the lookup compares marker ids, and the stored GUID can be null when the row had no
   * GUID column.
   */
  @Override
  public void onInfoWindowClick(Marker marker) {
    // get the MBO GUID corresponding to this marker
    for (String id : mMarkerGuidMap.keySet()) {
      // get the GUID that corresponds to this marker
      if (id.equals(marker.getId())) {
        // the object will be set if the user pressed on the marker info window itself
        // not just the marker
        mMarkerGuid = mMarkerGuidMap.get(id);
        // launch detail view of the selected marker
        FlexModule flexModule = FlexModule.newInstance("detailView",
            mMboId, mMarkerGuid, mClassificationId, R.anim.flip_fragment_in,
            R.anim.flip_fragment_out, false);
        mSmartActivity.launchModuleContainer(flexModule, true);
      }
    }
  }

  @Override
  public void handleNavButtonClick(MenuItem item) {
    // Called by FlexModule when one of its menu items is pressed; item ids not listed here are
    // ignored.
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.options_menu_item_flex_loc_settings:
        FlexLocationSettingsAlert alert = new FlexLocationSettingsAlert(mSmartActivity, mLocationSettingsAlertListener);
        alert.showAlert(false);
        break;
      case R.id.action_list_view:
        // launch list view
        mMarkerGuid = null; // reset marker guid
        FlexModule flexModule = FlexModule.newInstance("listView", mMboId, null,
            mClassificationId, R.anim.flip_fragment_in, R.anim.flip_fragment_out, false);
        mSmartActivity.launchModuleContainer(flexModule, true);
        break;
      case R.id.action_directions:
        // create an intent to launch google maps to navigate to the selected marker
        String url = String.format(Locale.US, GOOGLE_MAPS_URL, mMarkerLatLng.latitude, mMarkerLatLng.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        break;
      default:
        break;
    }
  }

}
