package com.lormeno.mobileapp.fragments.mapfragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * Extension of {@link SupportMapFragment} used to display {@link com.google.android.gms.maps.MapFragment}
 * projection on the screen. Class takes an {@link ArrayList} of {@link ContentValues} that represent
 * addresses and geocodes them into {@link Marker} object to be displayed on the map fragment projection.
 * Class also takes a longitude latitude position to display if only one point is required.
 * 
 */
public abstract class SmartMapFragment extends SupportMapFragment {

  protected static final String KEY_MARKER_VALUES         = "marker_item"; // ArrayList<ContentValues> for markers
  protected static final int    MAP_DEFAULT_ZOOM_VALUE    = 15;
  protected static final int    MAP_DEFAULT_ZOOM_PADDING  = 80;
  protected static final int    MAX_ADDRESS_NUMBER        = 1;
  protected static final int    MIN_CIRCLE_RADIUS         = 50; // radius must exceed 50 in order to display this circle
  protected static final int    CIRCLE_STROKE_WIDTH       = 5;
  protected static final String KEY_LAT_LNG               = "lat_lng";
  protected GoogleMap           mMap;
  protected ArrayList<ContentValues> mAddressesAL;
  protected LatLngBounds.Builder     mLatLngBuilder;
  protected LatLng              mCurrentLatLng;
  protected LatLng              mMarkerLatLng;
  protected HashMap<String, String>  mMarkerGuidMap;
  protected ProgressDialog      mDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The map view comes from SupportMapFragment; only the optional single location is read here.
    View v = super.onCreateView(inflater, container, savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // should only be passed in when generating a single marker
      mCurrentLatLng = args.getParcelable(KEY_LAT_LNG);
    }
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // getMap() can return null when the map is not ready, in which case no listeners or settings
    // are applied on this resume.
    mMap = getMap();
    if (mMap != null) {
      UiSettings settings = mMap.getUiSettings();
      configureMapSettings(settings);
    }
  }

  /**
   * Call to display a marker on the map using a lat long position when geocoding
   * can not determine a marker's position (ie. no access to Internet).
   * @param title {@link String} - containing the marker title.
   * @param snippet {@link String} - containing an optional marker snippet.
   * @param markerIcon {@link BitmapDescriptor} containing the marker icon.
   * @param location {@link LatLng} containing the lat, long position of the map marker.
   */
  protected void displayMarker(String title, String snippet, BitmapDescriptor markerIcon,
      LatLng location) {
    // A null location adds nothing, so callers can pass a failed geocode result directly.
    if (location != null) {
      MarkerOptions markerOptions = new MarkerOptions();
      if (title != null && title.length() > 0) {
        markerOptions.title(title);
      }
      if (snippet != null && snippet.length() > 0) {
        markerOptions.snippet(snippet);
      }
      if (markerIcon != null) {
        markerOptions.icon(markerIcon);
      }
      markerOptions.position(location);
      mMap.addMarker(markerOptions);
    }
  }

  /**
   * Call to display an unfilled circle on the map using the circle radius and stroke color.
   * @param center - {@link LatLng} of the circles position on the map.
   * @param radius - {@link Double}, distance is in metres. The radius must be non-negative. 
   * @param strokeWidth - {@link Float}
   * @param strokeColor - {@link Integer}
   */
  protected void displayCircle(LatLng center, double radius, float strokeWidth, int strokeColor) {
    CircleOptions circle = new CircleOptions();
    circle.center(center);
    circle.radius(radius);
    circle.fillColor(Color.TRANSPARENT);
    circle.strokeWidth(strokeWidth);
    circle.strokeColor(strokeColor);
    mMap.addCircle(circle);
  }

  /**
   * Returns a {@link LatLng} object for a latitude and longitude coordinate from the address supplied.
   */
  protected static LatLng geocodeAddress(Context context, String address) {
    LatLng latLng = null;
    if (context != null) {
      // Geocoding uses the network and blocks, so it is called from GenerateMarkers.doInBackground
      // rather than the UI thread.
      Geocoder coder = new Geocoder(context);
      if (address != null) {
        try {
          // At most MAX_ADDRESS_NUMBER (1) match is requested and only the first is used; an
          // IOException leaves the result null and that address gets no marker.
          List<android.location.Address> addressList = coder.getFromLocationName(address,
              MAX_ADDRESS_NUMBER);
          if (addressList != null && addressList.size() > 0) {
            Address location = addressList.get(0);
            double lat = location.getLatitude();
            double longi = location.getLongitude();
            latLng = new LatLng(lat, longi);
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    return latLng;
  }
  
  /**
   * Call to generate map markers from an ArrayList of ContentValues that contain an address column.
   * @param valuesAL {@link ContentValues}
   * @param addressCol {@link String} containing the column name to geocode in the ContentValues object.
   * @param radius {@link Double} containing a circle radius to display for the marker.
   */
  protected void generateMarkers(ArrayList<ContentValues> valuesAL, String addressCol, double radius) {
    displayMapLoadingDialog();
    new GenerateMarkers().execute(valuesAL, addressCol, radius);
  }
  
  /**
   * Call to generate map markers from an ArrayList of ContentValues that contain an address column and marker title column.
   * @param valuesAL {@link ContentValues}
   * @param addressCol {@link String} containing the column name to geocode in the ContentValues object.
   * @param markerTitle {@link String} containing the name of the column that sets the markers title.
   */
  protected void generateMarkers(ArrayList<ContentValues> valuesAL, String addressCol, String markerTitle) {
    displayMapLoadingDialog();
    // A zero radius is below MIN_CIRCLE_RADIUS, so this overload never draws circles; it is passed
    // only to reach the title column at index 3.
    new GenerateMarkers().execute(valuesAL, addressCol, (double) 0, markerTitle);
  }

  /**
   * Call to generate map markers from an ArrayList of ContentValues that contain an address column.
   * @param valuesAL {@link ContentValues}
   * @param addressCol {@link String} containing the column name to geocode in the ContentValues object.
   */
  protected void generateMarkers(ArrayList<ContentValues> valuesAL, String addressCol) {
    displayMapLoadingDialog();
    // With only two arguments, mRadius keeps its default of 0 and the title column stays null, so
    // addresses are used as titles.
    new GenerateMarkers().execute(valuesAL, addressCol);
  }

  /**
   * An {@link AsyncTask} for generating {@link MarkerOptions} + {@link CircleOptions} from
   * information contained in an ArrayList of {@link ContentValues}. Optional circle display is
   * available when the radius is passed in to the {@link #execute(Object... values)} with a value > 50
   * <p>
   * A {@link CircleOptions} object is only created when the radius is passed
   * in as a parameter and the value is > {@link #MIN_CIRCLE_RADIUS}
   * <p>
   * A {@link MarkerOptions} object is created for every geocoded item in the list, and if a title
   * column is also specified it sets the marker title
   * </p>
   */
  private class GenerateMarkers extends AsyncTask<Object, Void, ArrayList<MarkerOptions>> {

    /**
     * execute arguments are positional: list, address column, then optional Double radius and
     * optional title column; a radius that is not a Double throws ClassCastException.
     */
    private static final int    INDEX_ARRAY_LIST = 0;
    private static final int    INDEX_ADDRESS_COL = 1;
    private static final int    INDEX_RADIUS = 2;
    private static final int    INDEX_TITLE_COL = 3;
    
    private double              mRadius;
    /**
     * Holds one entry per geocoded row, in the same order as the returned marker options, so index
     * i in onPostExecute pairs each marker with its GUID.
     */
    private ArrayList<String>   mGuidAL;

    @Override
    protected ArrayList<MarkerOptions> doInBackground(Object... values) {
      
      ArrayList<MarkerOptions> markerOptionsAL = null;
      
      ArrayList<ContentValues> addressesAL = null;
      
      // verify a value was passed
      if (values[INDEX_ARRAY_LIST] != null) {
        addressesAL = (ArrayList<ContentValues>) values[INDEX_ARRAY_LIST];
      }
      
      String addressColumn = (String) values[INDEX_ADDRESS_COL];
      
      if (values.length > INDEX_RADIUS) {
        mRadius = (Double) values[INDEX_RADIUS];
      }
      
      String titleColumn = null;
      
      if (values.length > INDEX_TITLE_COL) {
        titleColumn = (String) values[INDEX_TITLE_COL];
      }
      
      // gather array of addresses
      if (addressesAL != null
          && addressesAL.size() > 0
          && AppUtility.isValidString(addressColumn)) {

        for (ContentValues valuesCV : addressesAL) {
          // generate marker for every address in the list
          if (valuesCV.containsKey(addressColumn)) {
            // generate the marker options 
            MarkerOptions options = generateMarkerOptions(valuesCV, addressColumn, titleColumn);
            if (options != null) {
              if (markerOptionsAL == null) {
                markerOptionsAL = new ArrayList<MarkerOptions>();
              }
              markerOptionsAL.add(options);
            }
          }
        }
      }
      // Null, not empty, when nothing was geocoded; onPostExecute checks for both.
      return markerOptionsAL;
    }

    @Override
    protected void onPostExecute(ArrayList<MarkerOptions> markerOptions) {
      // mMap can still be null if the task finishes before onResume obtained the map; the dialog
      // is dismissed regardless.
      if (mMap != null) {
        if (markerOptions != null && markerOptions.size() > 0) {
          // generate the markers for the map
          for (int i = 0; i < markerOptions.size(); i++) {
            MarkerOptions markerOption = markerOptions.get(i);
            // add this marker to the map 
            Marker marker = mMap.addMarker(markerOption);
            // map the GUID for this marker
            if (mMarkerGuidMap == null) {
              // instantiate map for retrieving marker GUID's
              mMarkerGuidMap = new HashMap<String, String>();
            }
            // put the corresponding guid
            mMarkerGuidMap.put(marker.getId(), mGuidAL.get(i));
            // Strictly greater than 50: a radius of exactly 50 draws no circle.
            if (mRadius > MIN_CIRCLE_RADIUS) {
              // a radius exists, so display a circle for this marker
              displayCircle(markerOption.getPosition(), mRadius, CIRCLE_STROKE_WIDTH, Color.BLUE);
            }
          }
        }
        // The bounds builder is a fragment field, so it keeps positions from earlier runs and the
        // camera fits every geocoded point so far; it is non-null only if at least one address
        // geocoded.
        if (mLatLngBuilder != null) {
          // set zoom for the camera based on the markers positions
          mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBuilder.build(), MAP_DEFAULT_ZOOM_PADDING));
        }
      }
      if (mDialog != null) {
        mDialog.dismiss();
      }
    }

    /**
     * Call to generate a {@link MarkerOptions} object from a {@link ContentValues} object,
     * an address column for geocoding, and a marker title column.
     * @param cv the values of one item
     * @param addressCol the column holding the address to geocode
     * @param titleCol the column holding the marker title, may be null
     * @return MarkerOptions, or null if the address could not be geocoded
     */
    private MarkerOptions generateMarkerOptions(ContentValues cv, String addressCol, String titleCol) {
      MarkerOptions markerOptions = null;
      String strAddress = cv.getAsString(addressCol);
      // geocode the address and return the position of the marker
      LatLng markerPosition = geocodeAddress(getActivity(), strAddress);
      String guid = null;
      if (markerPosition != null) {
        markerOptions = new MarkerOptions();
        if (titleCol != null && cv.containsKey(titleCol)) {
          String title = cv.getAsString(titleCol);
          markerOptions.title(title);
          markerOptions.snippet(strAddress);
        }
        else {
          markerOptions.title(strAddress);
        }
        markerOptions.position(markerPosition);
        // get the MBO GUID if one exists to map it to the marker
        if (cv.containsKey("GUID")) {
          guid = cv.getAsString("GUID");
        }
        if (mGuidAL == null) {
          // first GUID value in the array list
          mGuidAL = new ArrayList<String>();
        }
        // Added even when null so positions stay aligned with the marker list.
        mGuidAL.add(guid);
        if (mLatLngBuilder == null) {
          mLatLngBuilder = new LatLngBounds.Builder();
        }
        mLatLngBuilder.include(markerPosition);
      }
      return markerOptions;
    }
  }

  /**
   * Call to display a loading dialog to the spatial feature enabled module.
   */
  private void displayMapLoadingDialog() {
    // Each call replaces mDialog, so only the latest dialog is dismissed when its task finishes.
    mDialog = new ProgressDialog(getActivity());
    mDialog.setMessage(getActivity().getString(R.string.loading_map));
    mDialog.show();
  }

  // ABSTRACT METHODS

  /**
   * Override this method to modify the settings for the map fragment.
   * @param mapSettings {@link UiSettings}
   */
  protected abstract void configureMapSettings(UiSettings mapSettings);

}
