// Stand-in for Google Play services' Api: names an API a GoogleApiClient connects to.
package com.google.android.gms.common.api;

/**
 * An API that can be added to a {@link GoogleApiClient}.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
