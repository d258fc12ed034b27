package com.lormeno.mobileapp.utilities;

import android.net.Uri;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

/**
 * A collection of utilities related to working with URI's.
 */
public class UriUtils {
    public static final String PATH_HOME = "home";
    public static final String QUERY_KEY_GUID = "guid";

    public static final String HOST_LAUNCH = "launch";

    public static String getMboIdFromIntentData(Uri data) {
        List<String> segments = data.getPathSegments();
        String query = null;
        if (segments != null && segments.size() > 0) {
            for (String s : segments) {
                DebugLog.d("s=" + s);
            }
            query = segments.get(0);
        }
        return query;
    }


    /**
     * Extracts the QUERY_KEY_GUID value from a URI
     *
     * @param data A URI that will be searched for the QUERY_KEY_GUID value
     * @return The QUERY_KEY_GUID value, or null if it wasn't found
     */
    public static String getGuidFromIntentData(Uri data) {
        // Returns null when the query has no guid key. Throws if data is not hierarchical, for
        // example a mailto: URI.
        return data.getQueryParameter(QUERY_KEY_GUID);
    }

    public static boolean isValidDeeplinkURI(Uri data) {
        boolean rc = false;
        if (data != null) {
            //The scheme is usually something like "acme" or "http", not "acme://" or "http://"
            String schme = data.getScheme();
            String auth = data.getAuthority();
            String host = data.getHost();

            String path = data.getPath();
            String query = data.getQuery();
            // Shadows the class constant of the same name and value.
            final String QUERY_KEY_GUID = "guid";
            String guidParm = data.getQueryParameter(QUERY_KEY_GUID);
            DebugLog.d(String.format("data uri=%s", data.toString()));

            DebugLog.d(String.format("schme=%s, auth=%s, host=%s, path=%s\n query:%s, quid:%s",
                    schme, auth, host, path, query, guidParm));
            // Comparison is case-sensitive, and a null APP_SCHEME never matches because schme is
            // checked first.
            String APP_SCHEME = SmartApplication.sAppCredentials.getBackOfficeCredentials().appScheme;
            //Source: acme://launch
            if (AppUtility.isValidString(schme) && (schme.equals(APP_SCHEME)) && (HOST_LAUNCH.equals(host))) {
                rc = true;
            }
        }
        return rc;
    }


}
