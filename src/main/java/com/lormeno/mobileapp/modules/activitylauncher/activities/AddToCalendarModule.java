package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Calendar;

/**
 * Opens the calendar app on a new event filled from an item's shareable fields (name, description,
 * start and end date and time), as passed in the arguments.
 */
public class AddToCalendarModule extends SmartModuleActivityLauncherBase {

	@Override
	protected void doActivity(Bundle argsBundle) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, argsBundle.getString(ModuleUtilities.KEY_SHARE_NAME))
				.putExtra(CalendarContract.Events.DESCRIPTION, argsBundle.getString(ModuleUtilities.KEY_SHARE_DESCRIPTION));
		String startDate = argsBundle.getString(ModuleUtilities.KEY_SHARE_DATE_START);
		// Without a start date no begin, end or all-day extras are added, so the calendar app uses
		// its own defaults.
		if (!TextUtils.isEmpty(startDate)) {
			String startTime = argsBundle.getString(ModuleUtilities.KEY_SHARE_TIME_START);
			String endDate = argsBundle.getString(ModuleUtilities.KEY_SHARE_DATE_END);
			// A missing end date falls back to the start date, and a missing end time key to the
			// start time, so such an event begins and ends at the same moment. No start time makes
			// it all day.
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventTime(startDate, startTime))
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventTime(TextUtils.isEmpty(endDate) ? startDate : endDate,
							argsBundle.getString(ModuleUtilities.KEY_SHARE_TIME_END, startTime)))
					.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, TextUtils.isEmpty(startTime));
		}
		DebugLog.d(argsBundle);
		startActivityForResult(intent, DEFAULT_RESULT_CODE);
	}

	/**
	 * The moment of the date text, at the time of the time text when one is given.
	 */
	private static long eventTime(String date, String time) {
		// Only the hour and minute come from the time text. Seconds and milliseconds stay as
		// parsed from the date text.
		Calendar day = DateFormatter.getCalendarFromString(date);
		if (!TextUtils.isEmpty(time)) {
			Calendar clock = DateFormatter.getCalendarFromString(time);
			day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
			day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
		}
		return day.getTimeInMillis();
	}

	@Override
	protected void activityReturnedData(Intent data) {
		DebugLog.d(data);
	}
}
