/*
 * Wraps one private preferences file holding four boolean Gimbal flags, read and written by key
 * through two shared helpers.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gimbal state kept in SharedPreferences: whether the services are active, whether the API key
 * and push sender were registered and whether the one-shot opt-in was answered.
 */
public class GimbalPrefs {
	private static final String PREFS_NAME = "gimbal_prefs";
	private static final String KEY_GIMBAL_ACTIVE = "gimbal_active";
	private static final String KEY_APIKEY_REGISTERED = "apikey_registered";
	private static final String KEY_PUSH_REGISTERED = "push_registered";
	private static final String KEY_ONE_SHOT_OPT_IN_TAKEN = "one_shot_opt_in_taken";

	/**
	 * Every accessor goes through this, so all flags share the one file.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// apply() writes to disk asynchronously, but later reads in this process see the new value
		// at once.
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * @param defaultState returned while nothing has been stored yet
	 */
	public static boolean isGimbalActive(Context context, boolean defaultState) {
		// The caller picks the default, so a fresh install can start active or inactive.
		return getPrefs(context).getBoolean(KEY_GIMBAL_ACTIVE, defaultState);
	}

	public static void setGimbalAcitve(Context context, boolean active) {
		putBoolean(context, KEY_GIMBAL_ACTIVE, active);
	}

	public static void setApikeyRegistered(Context context, boolean registered) {
		putBoolean(context, KEY_APIKEY_REGISTERED, registered);
	}

	public static boolean isPushRegistered(Context context) {
		// This and the opt-in flag read false until they are first stored.
		return getPrefs(context).getBoolean(KEY_PUSH_REGISTERED, false);
	}

	public static void setPushRegistered(Context context, boolean registered) {
		putBoolean(context, KEY_PUSH_REGISTERED, registered);
	}

	public static boolean isOneShotOptInTaken(Context context) {
		return getPrefs(context).getBoolean(KEY_ONE_SHOT_OPT_IN_TAKEN, false);
	}

	/**
	 * The flag can only be set to true here, so once the opt-in is answered it stays answered.
	 */
	public static void setOneShotOptInTaken(Context context) {
		putBoolean(context, KEY_ONE_SHOT_OPT_IN_TAKEN, true);
	}
}
