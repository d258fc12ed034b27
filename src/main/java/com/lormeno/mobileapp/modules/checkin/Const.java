package com.lormeno.mobileapp.modules.checkin;

public abstract class Const {
	
	// user settings.
	public static final String PREFERENCES_NAME_USER = "pref.scannertest";

	// checkin setting
	public static final long TIMEOUT_CHECKIN = 1000l * 60l * 60l * 4l; // 4 hours
	
}
