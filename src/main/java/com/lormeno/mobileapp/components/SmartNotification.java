/*
 * Posts status bar notifications that reopen SmartModuleActivity in a fresh task, optionally
 * carrying a deep-link Uri extra. Each notification gets a random id not yet used by this
 * instance. That id serves both as the notification id and as the PendingIntent request code, so
 * notifications neither replace each other nor share an intent.
 */
package com.lormeno.mobileapp.components;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class SmartNotification {
	private final static String ZERO_STRING = "0";
	private Context mContext = null;
	private ArrayList<Integer> mNotificationIdAL = null;

	public SmartNotification(Context context) {
		mContext = context;
		mNotificationIdAL = new ArrayList<Integer>();
	}

	public void sendNotification(String msg, String hint, String data, String dataShowVisuals) {
		String notificationTickerText;
		
		if(ZERO_STRING.equals(dataShowVisuals)) {
			notificationTickerText = String.format("%s", hint);
		} else {
			notificationTickerText = String.format("%s", hint);
		}
		
		// msg is passed as the title parameter and the formatted hint as the text parameter of the
		// overload below.
		sendNotification(msg, notificationTickerText, data);
	}
	
	/**
	 * hint becomes the title and msg the body; nothing is posted if either is empty.
	 */
	public void sendNotification(String hint, String msg, String data) {
		int iconID = SmartApplication.getAppIconResId();
		// A non-positive app icon id falls back to the bundled icon.
		if(iconID <= 0) {
			iconID = R.drawable.icon;
		}
		
		if(iconID > 0 && !TextUtils.isEmpty(hint) && !TextUtils.isEmpty(msg)) {
			int id = getUniqueNotificationId();

			// Create intent which flies back to the app with data
			Intent intent = new Intent(mContext, SmartModuleActivity.class);
			// Start in a new task, clearing any existing one
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The data string is parsed into a Uri and stored under key_deeplink_uri for the
			// activity to read.
			if(AppUtility.isValidString(data)) {
				Uri dataURI = Uri.parse(data);
				intent.putExtra("key_deeplink_uri", dataURI);
			}
			// FLAG_CANCEL_CURRENT with the unique id as request code gives each notification its
			// own intent and extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						
			NotificationCompat.Builder builder; 
            builder = new NotificationCompat.Builder(mContext);
            // Auto-cancel removes the notification once it is tapped.
            builder.setSmallIcon(iconID)
            	.setContentTitle(hint)
            	.setContentText(msg)
            	.setAutoCancel(true)
            	.setContentIntent(pendingIntent);
            
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());

		}
	}

	/**
	 * Draws random positive ints until one is not in the list, then records it; ids are remembered
	 * only for the life of this instance.
	 */
	private int getUniqueNotificationId() {
		int nextNotificationId = AppUtility.generateRandomPositiveInt();
		while(mNotificationIdAL.contains(nextNotificationId)) {
			nextNotificationId = AppUtility.generateRandomPositiveInt(); 
		}
		mNotificationIdAL.add(Integer.valueOf(nextNotificationId));
		return nextNotificationId;
	}

}
