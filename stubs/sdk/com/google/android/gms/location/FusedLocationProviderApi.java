// Stand-in for Google Play services' FusedLocationProviderApi, answered from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Fused location: the newest last-known fix of the enabled platform providers.
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * @return the newest known location, or null when the client is not connected to
     * {@link LocationServices#API}, no fix is known or location permission is missing
     */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        if (client.hasConnectedApi(LocationServices.API)) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : lm.getProviders(true)) {
                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                // A missing permission gives null here, while the library's getLastLocation throws
                // SecurityException.
                best = null;
            }
        }
        return best;
    }
}
