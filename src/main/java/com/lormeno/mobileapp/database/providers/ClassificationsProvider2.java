/*
 * Publishes the classifications query logic from ClassificationsProviderBase under a second,
 * separate authority and content URI.
 */
package com.lormeno.mobileapp.database.providers;

import android.net.Uri;

public class ClassificationsProvider2 extends ClassificationsProviderBase {

    //Logs
    private static final String TAG = ClassificationsProvider2.class.getSimpleName();

    //Authority
    private static final String AUTHORITY = "com.lormeno.mobileapp.database.providers.ClassificationsProvider2";
    /**
     * Clients query this provider through this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s", AUTHORITY));

}
