// Stand-in for Google Play services Maps' CameraPosition.
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: target, zoom level, tilt and bearing in degrees.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Unlike the library, target and tilt go unchecked.
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
