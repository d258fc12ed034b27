/*
 * Publishes the list data query logic from ListDataProviderBase under a second authority and
 * content URI.
 */
package com.lormeno.mobileapp.database.providers;

import android.net.Uri;

public class ListDataProvider2 extends ListDataProviderBase {

    //Logs
    private static final String TAG = ListDataProvider2.class.getSimpleName();

    //Authority
    private static final String AUTHORITY = "com.lormeno.mobileapp.database.providers.ListDataProvider2";
    /**
     * Clients query this provider through this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s", AUTHORITY));

}
