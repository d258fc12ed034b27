/*
 * Shows a Gimbal communication to the user with its name, description and URL. An in-app alert is
 * used when SmartModuleActivity reports a foreground activity and the host isn't finishing;
 * otherwise a system notification is sent.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.app.Activity;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.dialogs.GcmReceivedAlert;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GimbalNotification {
	private Activity mHostActivity;


	public GimbalNotification (Activity activity) {
		mHostActivity = activity;
	}

	public void showNotification (GimbalCommData commData) {
		boolean fg = SmartModuleActivity.isActivityInForegd();
		boolean fin = mHostActivity.isFinishing();

		DebugLog.d("push=" + commData.mGimbalPush,
				"fg=" + fg,
				"fin=" + fin);

		// A finishing activity can't host the dialog, so that case falls back to the system
		// notification even in the foreground.
		if (fg && !fin) {
			showAndroidAlert(commData.mName, commData.mDescription, commData.mUrl);
		} else {
			showAndroidNotification(commData.mName, commData.mDescription, commData.mUrl);
		}
	}



	private void showAndroidAlert (String title, String msg, String url) {
		DebugLog.d("title=" + title);
		GcmReceivedAlert alert = new GcmReceivedAlert(mHostActivity, title, msg, url);
		alert.showAlert();
	}

	private void showAndroidNotification (String title, String msg, String url) {
		DebugLog.d("title=" + title);
		SmartNotification sn = new SmartNotification(mHostActivity);
		sn.sendNotification(title, msg, url);
	}
}
