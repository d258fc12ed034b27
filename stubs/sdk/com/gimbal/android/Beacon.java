// Stand-in for the Gimbal beacon SDK's Beacon.
package com.gimbal.android;

/**
 * A beacon known to the SDK.
 */
public final class Beacon {

    private final String mIdentifier;
    private final String mName;

    public Beacon(String identifier, String name) {
        mIdentifier = identifier;
        mName = name;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }
}
