/*
 * Keeps each module's alert settings in a SharedPreferences file named after the module id, and
 * offers a dialog to change the alert times. The configuration constructor copies the module's
 * field names and alert type into the file, and the getters read them back. The chosen times are
 * held as a string set of seconds. When the user confirms, the dialog saves the new times, cancels
 * the module's alarms through CustomAlertManager and has CustomAlertNotifyService schedule them
 * again for the module's alert type.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The alert settings of one module (by mboId), kept in SharedPreferences: which fields hold the
 * event time and name, the alert type (auto or manual) and how long before the event to alert.
 */
public class CustomAlertPrefs {

	/**
	 * The module id is appended, so each module has its own file.
	 */
	private static final String PREFS_NAME = "custom_alert_prefs_";
	private static final String KEY_DATE_TIME_FIELD = "date_time_field";
	private static final String KEY_EVENT_NAME_FIELD = "event_name_field";
	private static final String KEY_TYPE = "alert_type";
	/**
	 * Times are kept as a set of decimal strings, so a time chosen twice is stored once.
	 */
	private static final String KEY_ALERT_TIMES = "alert_times_secs";

	private SharedPreferences mPrefs;

	public CustomAlertPrefs(Context context, String mboId) {
		mPrefs = context.getSharedPreferences(PREFS_NAME + mboId, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the module's alert configuration; the first time, the configured default alert time
	 * becomes the chosen one.
	 */
	public CustomAlertPrefs(Context context, String mboId, ConfigJsonCustomAlertData alertConfigData) {
		this(context, mboId);
		if (alertConfigData != null) {
			SharedPreferences.Editor editor = mPrefs.edit()
					.putString(KEY_DATE_TIME_FIELD, alertConfigData.mDateTimeField)
					.putString(KEY_EVENT_NAME_FIELD, alertConfigData.mEventNameField)
					.putString(KEY_TYPE, alertConfigData.mAlertType);
			// The default is written only while no times are stored. Once the user saves a choice,
			// even an empty one, the key exists and the default is not put back.
			if (!mPrefs.contains(KEY_ALERT_TIMES) && alertConfigData.mFirstAlertDefaultInSecs > 0) {
				editor.putStringSet(KEY_ALERT_TIMES, Collections.singleton(String.valueOf(alertConfigData.mFirstAlertDefaultInSecs)));
			}
			editor.apply();
		}
	}

	public String getDateTimeField() {
		return mPrefs.getString(KEY_DATE_TIME_FIELD, null);
	}

	public String getEventNameField() {
		return mPrefs.getString(KEY_EVENT_NAME_FIELD, null);
	}

	public String getType() {
		// Without a stored type the module counts as auto.
		return mPrefs.getString(KEY_TYPE, ConfigJsonCustomAlertData.ConfigJsonCustomAlertTypeValues.auto);
	}

	public boolean isManual() {
		return ConfigJsonCustomAlertData.ConfigJsonCustomAlertTypeValues.manual.equals(getType());
	}

	/**
	 * The chosen alert times, in seconds before the event, smallest first.
	 */
	public ArrayList<Long> getAlertTimesInSecs() {
		ArrayList<Long> times = new ArrayList<Long>();
		for (String secs : mPrefs.getStringSet(KEY_ALERT_TIMES, Collections.<String>emptySet())) {
			times.add(Long.valueOf(secs));
		}
		// The set has no order, so sorting turns e.g. {"3600", "600"} into [600, 3600].
		Collections.sort(times);
		return times;
	}

	public void setAlertTimesInSecs(ArrayList<Long> times) {
		Set<String> set = new HashSet<String>();
		for (Long secs : times) {
			set.add(String.valueOf(secs));
		}
		mPrefs.edit().putStringSet(KEY_ALERT_TIMES, set).apply();
	}

	public boolean hasAlerts() {
		return getAlertTimesInSecs().size() > 0;
	}

	/**
	 * Lets the user pick how long before each event to be alerted, then schedules the module's
	 * alerts again with the new times.
	 */
	public static void openPrefsDialog(final Activity activity, final String mboId, JSONObject moduleConfigJO, final boolean isDCM) {
		// Building the prefs with the config refreshes the stored fields before the dialog reads
		// the times.
		JSONObject alertJO = (moduleConfigJO != null) ? moduleConfigJO.optJSONObject("customAlert") : null;
		final CustomAlertPrefs prefs = new CustomAlertPrefs(activity, mboId,
				(alertJO != null) ? new ConfigJsonCustomAlertData(alertJO, false) : null);
		final int[] choiceSecs = activity.getResources().getIntArray(R.array.custom_alert_time_secs);
		ArrayList<Long> chosen = prefs.getAlertTimesInSecs();
		final boolean[] checked = new boolean[choiceSecs.length];
		for (int i = 0; i < choiceSecs.length; i++) {
			// Each choice is ticked when its seconds are among the stored times. A stored time
			// that is not among the choices is not shown, and it is dropped when OK saves.
			checked[i] = chosen.contains((long) choiceSecs[i]);
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_alert_prefs_title)
				.setMultiChoiceItems(R.array.custom_alert_time_names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The listener writes into the same array that was handed to the dialog,
						// and the OK handler reads that array.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<Long> times = new ArrayList<Long>();
						for (int i = 0; i < choiceSecs.length; i++) {
							if (checked[i]) {
								times.add((long) choiceSecs[i]);
							}
						}
						DebugLog.d("mboId=" + mboId, "times=" + times);
						prefs.setAlertTimesInSecs(times);
						// All the module's alarms are cancelled before scheduling again, so alarms
						// for times the user unticked do not stay set.
						CustomAlertManager.getInstance(activity).cancelModuleAlerts(mboId);
						if (prefs.isManual()) {
							CustomAlertNotifyService.scheduleManualAlerts(activity, mboId, isDCM);
						} else {
							CustomAlertNotifyService.scheduleAutoAlerts(activity, mboId, isDCM);
						}
						// The options menu is built again after the change.
						activity.invalidateOptionsMenu();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
