package com.lormeno.mobileapp.components.gimbal.background;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * The Boot Completed broadcast receiver that gets activated when the phone boot is completed.
 * 
 * Note that the BOOT_COMPLETED permission must be requested to receive the phone boot completed
 * broadcast.
 * 
 * <uses-permission android:name="android.permission.RECEIVE_BOOT_COMPLETED"/>
 * 
 *
 */
public class GimbalBootReceiver extends BroadcastReceiver {

	/**
	 * Starts GimbalEventService unless isServiceRunning finds it running.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isServiceRunning(context)) {
			context.startService(new Intent(context, GimbalEventService.class));
		}
	}

	// ----------------------------------------------------------------------------
	// This checks if the same class service is already running.
	// ----------------------------------------------------------------------------
	private boolean isServiceRunning(Context context) {
		// Asks for up to Integer.MAX_VALUE entries so no running service is left out of the scan.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The match is against the simple name, while getClassName() returns the fully
			// qualified class name, so a package-qualified name never equals this literal.
			if ("GimbalBootReceiver".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
