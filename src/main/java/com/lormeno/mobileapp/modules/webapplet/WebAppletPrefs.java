package com.lormeno.mobileapp.modules.webapplet;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-applet SharedPreferences: the version of the applet zip last downloaded and whether it has
 * been unzipped from a download rather than from the assets.
 */
public class WebAppletPrefs
{
    /**
     * One preferences file per module, named from its mboId. Pass the result of
     * formatWebAppletPrefsFile to the constructor.
     */
    private static final String PREFS_FILE_FORMAT = "web_applet_prefs_%s";
    private static final String KEY_VERSION = "web_applet_version";
    private static final String KEY_ZIP_LOCAL = "web_applet_local";

    private SharedPreferences mPrefs;

    public WebAppletPrefs(Context context, String prefsName)
    {
        // MODE_PRIVATE keeps the file to this app.
        mPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String formatWebAppletPrefsFile(String mboId)
    {
        return String.format(PREFS_FILE_FORMAT, mboId);
    }

    /**
     * Doubles are stored as their long bits.
     */
    public double getDoubleValue(String key, double defValue)
    {
        // The default goes through the same bits conversion, so a missing key returns defValue
        // exactly.
        return Double.longBitsToDouble(mPrefs.getLong(key, Double.doubleToLongBits(defValue)));
    }

    public boolean getBooleanValue(String key, boolean defValue)
    {
        return mPrefs.getBoolean(key, defValue);
    }

    public void commitWebAppletVersion(double version)
    {
        // commit writes synchronously and returns only once the value is stored, unlike apply.
        mPrefs.edit().putLong(KEY_VERSION, Double.doubleToLongBits(version)).commit();
    }

    public void commitWebAppletZipLocal(boolean zipLocal)
    {
        mPrefs.edit().putBoolean(KEY_ZIP_LOCAL, zipLocal).commit();
    }
}
