package com.lormeno.mobileapp.pages;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**
 * Base of the page loaders: loads on a background thread once forceLoad is called.
 */
public abstract class BaseLoader extends AsyncTaskLoader<Object> {

    /**
     * The activity the loader was made with, or null when that is not a SmartModuleActivity.
     */
    protected SmartModuleActivity mSmartModuleActivity;

    public BaseLoader(Context context) {
        // A loader's getContext gives the application context, so the activity is kept here. It
        // stays null for any other context.
        super(context);
        if (context instanceof SmartModuleActivity) {
            mSmartModuleActivity = (SmartModuleActivity) context;
        }
    }
}
