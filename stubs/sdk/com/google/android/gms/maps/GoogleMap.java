// Stand-in for Google Play services Maps' GoogleMap: keeps markers, circles, camera and settings, calls the listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map model without rendering. Taps are fed in through the perform* methods (by the app or a test);
 * camera changes are reported to the listener on the main looper, as the real map does.
 */
public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<CircleOptions> mCircles = new ArrayList<CircleOptions>();
    // the whole world, as an unmoved map shows it
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0, 0);
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mCameraChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkers.size(), options);
        mMarkers.add(marker);
        return marker;
    }

    public void addCircle(CircleOptions options) {
        mCircles.add(options);
    }

    /** @return the markers added so far, oldest first */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /** @return the circles added so far, oldest first */
    public List<CircleOptions> getCircles() {
        return new ArrayList<CircleOptions>(mCircles);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition, mView);
        notifyCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /**
     * A tap on a marker; unless the listener consumes it, the camera centres on the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            mCameraPosition = new CameraPosition(marker.getPosition(), mCameraPosition.zoom,
                    mCameraPosition.tilt, mCameraPosition.bearing);
            notifyCameraChange();
        }
    }

    /** A tap on the info window of a marker. */
    public void performInfoWindowClick(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from any marker. */
    public void performMapClick(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    /** A long press on the map. */
    public void performMapLongClick(LatLng point) {
        if (mMapLongClickListener != null) {
            mMapLongClickListener.onMapLongClick(point);
        }
    }

    void notifyCameraChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(mCameraPosition);
                }
            }
        });
    }
}
