// Stand-in for Google Play services Maps' Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, with the id the map gave it.
 */
public final class Marker {

    private final String mId;
    private final MarkerOptions mOptions;

    public Marker(String id, MarkerOptions options) {
        mId = id;
        mOptions = options;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }
}
