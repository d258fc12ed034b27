package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * User settings, kept in the default SharedPreferences that the settings screens also write:
 * RSS auto-refresh, screen rotation, the flex location choice and carousel container ids.
 */
public class SettingsPrefs {

	/** Key of the RSS auto-refresh list preference; its value is the interval in minutes. */
	private static final String KEY_AUTO_REFRESH_INTERVAL = "auto_refresh_interval";
	private static final String KEY_AUTO_ROTATE_SCREEN = "auto_rotate_screen";
	private static final String KEY_FLEX_LOCATION_SETTING = "flex_location_setting";
	private static final String KEY_FLEX_LOCATION_CITY_ZIP = "flex_location_city_zip";
	private static final String KEY_CAROUSEL_CONTAINER_ID = "carousel_container_id_";

	// flex location settings: 0 none chosen yet, 1 location service, 2 zip code, 3 city
	private static final int FLEX_LOCATION_GPS = 1;
	private static final int FLEX_LOCATION_ZIP = 2;
	private static final int FLEX_LOCATION_CITY = 3;

	private static SharedPreferences getPrefs(Context context) {
		// These keys must match the ones the settings screens write to the same default
		// preferences.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The RSS auto-refresh interval in milliseconds; 0 when auto-refresh is off.
	 */
	public static long getAutoRefreshIntervalMillis(Context context) {
		// List preferences keep their values as strings. "15" gives 15 × 60 × 1000 = 900000 ms; a
		// missing value gives "0", which means off.
		String minutes = getPrefs(context).getString(KEY_AUTO_REFRESH_INTERVAL, "0");
		try {
			return Long.parseLong(minutes.trim()) * 60L * 1000L;
		} catch (NumberFormatException e) {
			// A value that is not a whole number also means off.
			return 0;
		}
	}

	/**
	 * @param commit true to write synchronously, false to write in the background
	 */
	public static void setAutoRotateScreen(Context context, boolean autoRotate, boolean commit) {
		SharedPreferences.Editor editor = getPrefs(context).edit().putBoolean(KEY_AUTO_ROTATE_SCREEN, autoRotate);
		if (commit) {
			// commit blocks until the write is done; apply returns at once and writes later.
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public static boolean getAutoRotateScreen(Context context) {
		return getPrefs(context).getBoolean(KEY_AUTO_ROTATE_SCREEN, false);
	}

	/**
	 * 0 when no choice was made yet, 1 location service, 2 a zip code, 3 a city.
	 */
	public static int getFlexLocationSettings(Context context) {
		return getPrefs(context).getInt(KEY_FLEX_LOCATION_SETTING, 0);
	}

	public static String getFlexLocationCityZip(Context context) {
		return getPrefs(context).getString(KEY_FLEX_LOCATION_CITY_ZIP, null);
	}

	public static void setFlexLocationUseGPS(Context context) {
		setFlexLocation(context, FLEX_LOCATION_GPS, null);
	}

	public static void setFlexLocationUseZIP(Context context, String zipCode) {
		setFlexLocation(context, FLEX_LOCATION_ZIP, zipCode);
	}

	public static void setFlexLocationUseCity(Context context, String city) {
		setFlexLocation(context, FLEX_LOCATION_CITY, city);
	}

	private static void setFlexLocation(Context context, int setting, String cityOrZip) {
		// Setting and city/zip go in one edit so they never disagree. The location service stores
		// null, which removes any earlier city or zip.
		getPrefs(context).edit()
				.putInt(KEY_FLEX_LOCATION_SETTING, setting)
				.putString(KEY_FLEX_LOCATION_CITY_ZIP, cityOrZip)
				.apply();
	}

	/**
	 * The view id kept for the module's carousel container; 0 when none was saved.
	 */
	public static int getCarouselModuleContainerId(Context context, String mboId) {
		// Each module has its own key, "carousel_container_id_" + mboId.
		return getPrefs(context).getInt(KEY_CAROUSEL_CONTAINER_ID + mboId, 0);
	}

	public static void setCarouselModuleContainerId(Context context, String mboId, int containerId) {
		getPrefs(context).edit().putInt(KEY_CAROUSEL_CONTAINER_ID + mboId, containerId).apply();
	}
}
