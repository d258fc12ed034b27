/*
 * Keeps the user's check-in time and point balances in a private preferences file. Writes go
 * through a single editor created when first needed and reach storage only when commit runs, while
 * reads always come from the stored values. As a result, two adjustments before one commit start
 * from the same balance, and the later write wins.
 */
package com.lormeno.mobileapp.modules.checkin;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	
	public static final String PREF_LAST_CHECKIN	= "pref_last_checkin";
	public static final String PREF_CURRENT_POINTS	= "pref_current";
	public static final String PREF_TOTAL_POINTS	= "pref_total";
	
	public UserSettings(Context ctx) {
		mPrefs = ctx.getSharedPreferences(Const.PREFERENCES_NAME_USER, Context.MODE_PRIVATE);
	}
	
	private final void edit() {
		if (mEditor == null)
			mEditor = mPrefs.edit();
	}

	public UserSettings setSuccessCheckin() {
		edit();
		mEditor.putLong(PREF_LAST_CHECKIN, System.currentTimeMillis());
		return this;
	}
	
	public long getSuccessCheckinTime() {
		return mPrefs.getLong(PREF_LAST_CHECKIN, 0);
	}
	
	/**
	 * True once more than four hours (14,400,000 ms) have passed since the stored time; with no
	 * check-in stored the time is 0, so it is true.
	 */
	public boolean isReadyForCheckin() {
		long now = System.currentTimeMillis();
		return getSuccessCheckinTime() + Const.TIMEOUT_CHECKIN < now;
	}
	
	public int getCurrentPoints() {
		return mPrefs.getInt(PREF_CURRENT_POINTS, 0);
	}
	
	public int getTotalPoints() {
		return mPrefs.getInt(PREF_TOTAL_POINTS, 0);
	}
	
	public void addPoints(int points) {
		edit();
		mEditor.putInt(PREF_CURRENT_POINTS, getCurrentPoints() + points );
		mEditor.putInt(PREF_TOTAL_POINTS, getTotalPoints() + points );
	}
	
	public void removePoints(int points) {
		edit();
		mEditor.putInt(PREF_CURRENT_POINTS, getCurrentPoints() - points );
	}
	
	/**
	 * Needs a prior setter call, because only the setters create the editor.
	 */
	public void commit() {
		mEditor.commit();
	}
}
