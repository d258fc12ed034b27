/*
 * Stores one flag in a private SharedPreferences file saying whether the device is registered with
 * Cellforce; the register request reads it and the register and unregister requests set it.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cellforce state kept in SharedPreferences: whether the device is registered with the service.
 */
public class CellforcePrefs {
    private static final String PREFS_NAME = "cellforce_prefs";
    private static final String KEY_DEVICE_REGISTERED = "device_registered";

    private SharedPreferences mPrefs;

    public CellforcePrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getDeviceRegistered() {
        // Reads false until a true value has been stored.
        return mPrefs.getBoolean(KEY_DEVICE_REGISTERED, false);
    }

    public void setDeviceRegistered(boolean registered) {
        mPrefs.edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply();
    }
}
