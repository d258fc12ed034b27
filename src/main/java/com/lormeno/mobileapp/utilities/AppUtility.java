package com.lormeno.mobileapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * General helpers shared across the app: string and list checks, device state, menus, toasts and
 * the app's own preference file.
 */
public class AppUtility {

	private static final String APP_PREFS = "AppPrefs";
	private static final Random sRandom = new Random();

	/**
	 * True for a non-null string holding more than whitespace.
	 */
	public static boolean isValidString(String str) {
		// "   " and null both return false.
		return str != null && str.trim().length() > 0;
	}

	public static boolean isValidArrayList(List<?> list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * Shows or hides a menu item; an id the menu does not hold is ignored.
	 */
	public static void setOptionsMenuItemVisible(Menu menu, int itemId, boolean visible) {
		MenuItem item = (menu != null) ? menu.findItem(itemId) : null;
		if (item != null) {
			item.setVisible(visible);
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as not connected.
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isLandscapeMode(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static void showError(Context context, int messageResId) {
		Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
	}

	public static void showError(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A generated view id that no view of the activity uses yet.
	 */
	public static int getValidViewId(Activity activity) {
		int id = View.generateViewId();
		// Generated ids can still equal an id set in code, so the loop draws again until no view
		// of the activity uses it.
		while (activity.findViewById(id) != null) {
			id = View.generateViewId();
		}
		return id;
	}

	public static String getThreadInfo() {
		Thread thread = Thread.currentThread();
		return "thread=" + thread.getName() + "(" + thread.getId() + ")";
	}

	public static String getGUIDAsString() {
		return UUID.randomUUID().toString();
	}

	public static int generateRandomPositiveInt() {
		// nextInt gives 0 to MAX_VALUE-2, so adding 1 gives 1 to MAX_VALUE-1. The result is never
		// 0 and never overflows.
		return sRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
	}

	/**
	 * Resource id of the drawable with the given name (an extension is dropped), 0 if there is none.
	 */
	public static int getDrawableFromProject(Context context, String name) {
		int dot = name.lastIndexOf('.');
		// "icon.png" becomes "icon" and "a.b.png" becomes "a.b". A leading dot, as in ".x", is
		// kept.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * The icon the manifest gives the application, 0 if it gives none.
	 */
	public static int getAppIconResId(Context context) {
		return context.getApplicationInfo().icon;
	}

	public static void saveBoolToAppPrefs(Context context, String key, boolean value) {
		// apply writes to disk in the background. A read in this process right after it already
		// sees the new value.
		context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolFromAppPrefs(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	/**
	 * The device's Android id, which stays the same for this app on this device.
	 */
	public static String generateDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Hex digest of the text; algorithm null means SHA-256. Returns null if the algorithm is unknown.
	 */
	public static String generateHash(String text, String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm != null ? algorithm : "SHA-256");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				// %02x keeps leading zeros and prints a negative byte unsigned, so 10 gives "0a"
				// and -1 gives "ff". SHA-256 yields 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			DebugLog.e(e);
			return null;
		}
	}
}
