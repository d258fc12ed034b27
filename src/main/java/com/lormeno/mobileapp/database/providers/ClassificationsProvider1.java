/*
 * Publishes the classifications query logic from ClassificationsProviderBase under its own
 * authority and content URI.
 */
package com.lormeno.mobileapp.database.providers;

import android.net.Uri;

public class ClassificationsProvider1 extends ClassificationsProviderBase {

    //Logs
    private static final String TAG = ClassificationsProvider1.class.getSimpleName();

    //Authority
    private static final String AUTHORITY = "com.lormeno.mobileapp.database.providers.ClassificationsProvider1";
    /**
     * Clients query this provider through this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s", AUTHORITY));

}
