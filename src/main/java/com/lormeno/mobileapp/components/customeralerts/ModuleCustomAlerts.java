/*
 * Builds the alert messages for a module's rows from the settings stored by CustomAlertPrefs and
 * the message texts in the module's saved "customAlert" configuration. For each row with a
 * parsable event time, it makes one message per chosen alert time that is still in the future. The
 * caller collects the list with getCustomAlertMsgs.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Turns a module's rows into the alert messages to post: one per row and chosen alert time whose
 * moment is still to come.
 */
public class ModuleCustomAlerts {

	private ArrayList<CustomAlertMessage> mAlertMsgs = new ArrayList<CustomAlertMessage>();

	public ModuleCustomAlerts(Context context, String mboId, ArrayList<ContentValues> alertValuesAL, boolean isDCM) {
		CustomAlertPrefs prefs = new CustomAlertPrefs(context, mboId);
		ConfigJsonCustomAlertData configData = getAlertConfigData(context, mboId);
		String dateTimeField = prefs.getDateTimeField();
		String eventNameField = prefs.getEventNameField();
		ArrayList<Long> alertTimes = prefs.getAlertTimesInSecs();
		long now = System.currentTimeMillis();
		for (ContentValues values : alertValuesAL) {
			// Rows whose time does not parse to a date are skipped.
			Date eventTime = DateFormatter.parse(values.getAsString(dateTimeField));
			if (eventTime == null) {
				continue;
			}
			// DCM rows name the id column "GUID", others "guid".
			String guid = values.getAsString(isDCM ? "GUID" : "guid");
			String name = values.getAsString(eventNameField);
			// The text before and after the name comes from the configuration, and it is left out
			// when the configuration is absent.
			String msg = joinNonEmpty(configData == null ? null : configData.mMessageBefore, name,
					configData == null ? null : configData.mMessageAfter);
			for (Long secs : alertTimes) {
				long alertTime = eventTime.getTime() - secs * 1000;
				// For example, an event 30 minutes from now with times [600, 3600] gives one
				// message, due 20 minutes from now; the alert one hour before the event is already
				// past.
				if (alertTime > now) {
					mAlertMsgs.add(new CustomAlertMessage(mboId, guid, name, msg, alertTime));
				}
			}
		}
	}

	public ArrayList<CustomAlertMessage> getCustomAlertMsgs() {
		return mAlertMsgs;
	}

	/**
	 * The "customAlert" block of the module's saved configuration, or null when it has none.
	 */
	public static ConfigJsonCustomAlertData getAlertConfigData(Context context, String mboId) {
		JSONObject configJO = ModuleConfigJsonPrefs.getInstance(context).getModuleConfigJsonObject(mboId);
		JSONObject alertJO = (configJO != null) ? configJO.optJSONObject("customAlert") : null;
		return (alertJO != null) ? new ConfigJsonCustomAlertData(alertJO, false) : null;
	}

	private static String joinNonEmpty(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				// A space goes only between kept parts, so (null, "Concert", "starts soon") gives
				// "Concert starts soon", and all-empty parts give "".
				sb.append(sb.length() > 0 ? " " : "").append(part);
			}
		}
		return sb.toString();
	}
}
