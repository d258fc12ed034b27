// Stand-in for the Gimbal beacon SDK's Place.
package com.gimbal.android;

/**
 * A place whose visits the SDK reports.
 */
public final class Place {

    private final String mIdentifier;
    private final String mName;
    private final Attributes mAttributes;

    public Place(String identifier, String name, Attributes attributes) {
        mIdentifier = identifier;
        mName = name;
        mAttributes = attributes;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }
}
