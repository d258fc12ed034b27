// Stand-in for Google Play services' GoogleCloudMessaging: the token scope for push messages.
package com.google.android.gms.gcm;

/**
 * Constants of the push messaging service.
 */
public final class GoogleCloudMessaging {

    /** Scope of the {@link com.google.android.gms.iid.InstanceID} token used for push messages. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
