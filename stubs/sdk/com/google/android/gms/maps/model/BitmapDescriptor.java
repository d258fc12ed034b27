// Stand-in for Google Play services Maps' BitmapDescriptor: a marker icon image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker icon.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
