// Stand-in for Google Play services Maps' CameraUpdate: a target and zoom, or bounds to fit.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move; bounds are fitted into the map view with 256 dp world tiles, as the real map does.
 */
public final class CameraUpdate {

    static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final double TILE_DP = 256;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, View mapView) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, mZoom, current.tilt, current.bearing);
        }
        float zoom = current.zoom;
        float density = mapView.getResources().getDisplayMetrics().density;
        // For a map view not yet laid out, the library throws IllegalStateException instead.
        double width = mapView.getWidth() - 2 * mPadding;
        double height = mapView.getHeight() - 2 * mPadding;
        // an unmeasured view keeps the zoom and only centres the bounds
        if (width > 0 && height > 0) {
            double lngFraction = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360;
            double latFraction = (mercator(mBounds.northeast.latitude) - mercator(mBounds.southwest.latitude))
                    / (2 * Math.PI);
            double scale = Math.min(width / (TILE_DP * density * lngFraction),
                    height / (TILE_DP * density * latFraction));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition(mBounds.getCenter(), zoom, current.tilt, current.bearing);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
