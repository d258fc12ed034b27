// Stand-in for the Gimbal beacon SDK's Communication: a message tied to a visit or push.
package com.gimbal.android;

/**
 * A message for the user, with its link and delivery and expiry times.
 */
public final class Communication {

    private final String mIdentifier;
    private final String mTitle;
    private final String mDescription;
    private final String mURL;
    private final long mDeliveryDate;
    private final long mExpiryTimeInMillis;
    private final Attributes mAttributes;

    public Communication(String identifier, String title, String description, String url,
            long deliveryDate, long expiryTimeInMillis, Attributes attributes) {
        mIdentifier = identifier;
        mTitle = title;
        mDescription = description;
        mURL = url;
        mDeliveryDate = deliveryDate;
        mExpiryTimeInMillis = expiryTimeInMillis;
        mAttributes = attributes;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getURL() {
        return mURL;
    }

    public long getDeliveryDate() {
        return mDeliveryDate;
    }

    public long getExpiryTimeInMillis() {
        return mExpiryTimeInMillis;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }
}
