// Stand-in for Google Play services Maps' CircleOptions: a circle to draw on the map.
package com.google.android.gms.maps.model;

/**
 * Centre, radius in metres and colours of a circle.
 */
public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    private int mFillColor;
    /**
     * Stroke width and colour default to 0 here, while the library defaults to width 10 and black.
     */
    private float mStrokeWidth;
    private int mStrokeColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }
}
