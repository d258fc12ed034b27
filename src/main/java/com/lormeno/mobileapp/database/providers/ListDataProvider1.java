/*
 * Publishes the list data query logic from ListDataProviderBase under its own authority and
 * content URI.
 */
package com.lormeno.mobileapp.database.providers;

import android.net.Uri;

public class ListDataProvider1 extends ListDataProviderBase {

    //Logs
    private static final String TAG = ListDataProvider1.class.getSimpleName();

    //Authority
    private static final String AUTHORITY = "com.lormeno.mobileapp.database.providers.ListDataProvider1";
    /**
     * Clients query this provider through this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s", AUTHORITY));

}
