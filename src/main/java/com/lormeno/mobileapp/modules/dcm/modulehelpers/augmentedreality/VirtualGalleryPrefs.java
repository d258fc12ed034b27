/*
 * A process-wide singleton over one private SharedPreferences file. It stores the virtual
 * gallery's has-run flag and reads any boolean by key. It holds only the application context, so
 * the first caller's activity is not kept alive by the instance.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Augmented reality (virtual gallery) state kept in SharedPreferences, such as whether the edit
 * view help has been shown ("vg_has_run").
 */
public class VirtualGalleryPrefs {
    private static final String PREFS_NAME = "virtual_gallery_prefs";
    private static final String KEY_HAS_RUN = "vg_has_run";

    private static VirtualGalleryPrefs sInstance;

    private SharedPreferences mPrefs;

    private VirtualGalleryPrefs(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized VirtualGalleryPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VirtualGalleryPrefs(context);
        }
        return sInstance;
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void commitVGInfo(boolean hasRun) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        mPrefs.edit().putBoolean(KEY_HAS_RUN, hasRun).commit();
    }
}
