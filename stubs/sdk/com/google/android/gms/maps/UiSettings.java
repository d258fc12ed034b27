// Stand-in for Google Play services Maps' UiSettings: keeps the map's gesture and button settings.
package com.google.android.gms.maps;

/**
 * UI settings of a {@link GoogleMap}; both default to enabled, as on the real map.
 */
public final class UiSettings {

    private boolean mTiltGesturesEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
