// Stand-in for Google Play services' GoogleApiAvailability: answers as a phone with current Play services.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services availability; the stand-in services are always present and current.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing, outdated or disabled Play services can be fixed by the user.
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode >= ConnectionResult.SERVICE_MISSING && errorCode <= ConnectionResult.SERVICE_DISABLED;
    }
}
