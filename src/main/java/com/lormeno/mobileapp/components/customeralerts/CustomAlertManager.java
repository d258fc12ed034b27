package com.lormeno.mobileapp.components.customeralerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules alert messages with the AlarmManager: when one is due, CustomAlertNotifyService posts
 * its notification. The ids of scheduled alarms are kept per module (auto alerts) and per item
 * (manual alerts) so they can be cancelled; the items with manual alerts are rows of
 * CustomAlertItemsTable.
 */
public class CustomAlertManager {

	private static final String PREFS_NAME = "custom_alert_manager";
	/**
	 * Prefs keys are "auto|<mboId>" and "manual|<mboId>|<guid>". Each holds the string set of
	 * alarm ids scheduled under it, and cancelModuleAlerts matches on these prefixes.
	 */
	private static final String KEY_AUTO = "auto|";
	private static final String KEY_MANUAL = "manual|";

	private static CustomAlertManager sInstance;

	private Context mContext;
	private SharedPreferences mPrefs;

	private CustomAlertManager(Context context) {
		// The application context is kept, since the singleton outlives any activity passed in.
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized CustomAlertManager getInstance(Context context) {
		// The first caller's context is used; contexts passed later are ignored.
		if (sInstance == null) {
			sInstance = new CustomAlertManager(context);
		}
		return sInstance;
	}

	public boolean isActiveAlert(String mboId, String guid) {
		CustomAlertItemsTable table = CustomAlertItemsTable.getInstance(mContext);
		if (table.isEmpty()) {
			return false;
		}
		ArrayList<ContentValues> rows = table.getContentValues(new String[] { "SysId" }, "MboId=? AND SysId=?",
				new String[] { mboId, guid }, null);
		return rows != null && rows.size() > 0;
	}

	/**
	 * Replaces the auto alerts of each module named in the messages with these messages.
	 */
	public void updateAutoAlerts(ArrayList<CustomAlertMessage> alertMessageAL) {
		Set<String> cancelled = new HashSet<String>();
		for (CustomAlertMessage msg : alertMessageAL) {
			// Each module's old auto alarms are cancelled once, before its first new message.
			// Later messages of the same module then add to the new set instead of wiping it.
			if (cancelled.add(msg.mMboId)) {
				cancelAlarms(KEY_AUTO + msg.mMboId);
			}
			schedule(KEY_AUTO + msg.mMboId, msg);
		}
	}

	/**
	 * Records the item (when a guid is given) as having a manual alert and schedules its messages;
	 * when the manual alerts of the whole module are set again, each item's earlier alarms go first.
	 */
	public void addManualAlerts(ArrayList<CustomAlertMessage> alertMessageAL, String mboId, String guid, boolean setManualAlertPrefs) {
		DebugLog.d("mboId=" + mboId, "guid=" + guid, "setManualAlertPrefs=" + setManualAlertPrefs);
		// Inserted only once per item, so repeated calls do not add duplicate rows.
		if (guid != null && !isActiveAlert(mboId, guid)) {
			ContentValues values = new ContentValues();
			values.put("MboId", mboId);
			values.put("SysId", guid);
			CustomAlertItemsTable.getInstance(mContext).insertRow(values);
		}
		Set<String> cancelled = new HashSet<String>();
		for (CustomAlertMessage msg : alertMessageAL) {
			String key = KEY_MANUAL + mboId + "|" + msg.mGuid;
			// Without setManualAlertPrefs the item's earlier alarms stay and the new ones are
			// added. An alarm with the same id is still replaced, since its PendingIntent matches.
			if (setManualAlertPrefs && cancelled.add(key)) {
				cancelAlarms(key);
			}
			schedule(key, msg);
		}
	}

	public void deleteManualAlerts(String mboId, String guid) {
		// Alarms are cancelled even when no row records the item.
		cancelAlarms(KEY_MANUAL + mboId + "|" + guid);
		if (isActiveAlert(mboId, guid)) {
			CustomAlertItemsTable table = CustomAlertItemsTable.getInstance(mContext);
			for (ContentValues row : table.getContentValues(new String[] { "_id" }, "MboId=? AND SysId=?", new String[] { mboId, guid }, null)) {
				table.deleteSelection("_id", new String[] { row.getAsString("_id") });
			}
		}
	}

	/**
	 * Cancels every alarm of the module, auto and manual, leaving its manual items recorded.
	 */
	public void cancelModuleAlerts(String mboId) {
		// Iterates a copy of the keys, because cancelAlarms removes keys as it goes.
		for (String key : new ArrayList<String>(mPrefs.getAll().keySet())) {
			if (key.equals(KEY_AUTO + mboId) || key.startsWith(KEY_MANUAL + mboId + "|")) {
				cancelAlarms(key);
			}
		}
	}

	private void schedule(String key, CustomAlertMessage msg) {
		int alertId = msg.getAlertId();
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, msg.mAlertTimeMillis, createAlarmIntent(alertId, msg));
		// Copied before adding, since the set returned by getStringSet must not be modified.
		Set<String> ids = new HashSet<String>(mPrefs.getStringSet(key, Collections.<String>emptySet()));
		ids.add(String.valueOf(alertId));
		mPrefs.edit().putStringSet(key, ids).apply();
	}

	private void cancelAlarms(String key) {
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		for (String id : mPrefs.getStringSet(key, Collections.<String>emptySet())) {
			// Cancelling only needs the request code and an equal intent. Extras do not count in
			// intent equality, so no message is passed.
			alarmMgr.cancel(createAlarmIntent(Integer.parseInt(id), null));
		}
		mPrefs.edit().remove(key).apply();
	}

	private PendingIntent createAlarmIntent(int alertId, CustomAlertMessage msg) {
		Intent intent = new Intent(mContext, CustomAlertNotifyService.class);
		intent.putExtra("service_request", CustomAlertNotifyService.SET_ALERT_NOTIFICATION);
		intent.putExtra("key_alert_id", alertId);
		if (msg != null) {
			intent.putExtra("key_alert_title", msg.mTitle);
			intent.putExtra("key_alert_msg", msg.mMessage);
		}
		// The alert id is the request code, so each alert has its own PendingIntent.
		// FLAG_UPDATE_CURRENT puts the latest title and message into an existing one.
		return PendingIntent.getService(mContext, alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
