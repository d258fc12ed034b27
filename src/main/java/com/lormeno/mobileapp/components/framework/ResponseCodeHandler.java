package com.lormeno.mobileapp.components.framework;

import android.content.Context;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;

/**
 * Tells the user about a REST answer that failed.
 */
public final class ResponseCodeHandler {

    private ResponseCodeHandler() {
    }

    /**
     * Shows an error with the status code for an error answer (400 and up) or none (0).
     */
    public static void processResponseStatusCode( Context context, int statusCode ) {
        // A code of 0 or below stands for no HTTP answer at all. For example, a 404 shows the
        // message followed by "(404)".
        if( context != null && ( statusCode <= 0 || HttpUtils.isBadRequest( statusCode ) ) ) {
            AppUtility.showError( context, context.getString( R.string.rest_data_load_error ) + " (" + statusCode + ")" );
        }
    }
}
