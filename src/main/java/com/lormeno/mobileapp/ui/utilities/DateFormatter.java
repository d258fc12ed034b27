package com.lormeno.mobileapp.ui.utilities;

import android.text.TextUtils;

import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parses stored date and time strings and formats them for date, time and date-time components.
 */
public final class DateFormatter {

	/**
	 * The hours differ: TIME_FORMAT prints 21:05 as "9:05 PM", while DATE_TIME_FORMAT pads it to
	 * "09:05 PM".
	 */
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	public static final String TIME_FORMAT = "h:mm a";
	public static final String DATE_TIME_FORMAT = "MM/dd/yyyy hh:mm a";

	/** Accepted input forms, longest first, so a shorter form never takes a prefix of a longer one. */
	private static final String[] PARSE_FORMATS = {DATE_TIME_FORMAT, "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "MM/dd/yyyy H:mm", "yyyy-MM-dd", DATE_FORMAT, TIME_FORMAT, "HH:mm"};

	private DateFormatter() {
	}

	/**
	 * Formats data for the component: by its "formatDateTime" metadata if set, otherwise by its data
	 * type (date-time, time or date). Text that is no known date is returned unchanged.
	 */
	public static String getDateTimeText(ViewInterface component, String data) {
		DebugLog.method(7, component, data);
		Date date = parse(data);
		if (date == null) {
			return data;
		}

		// Metadata, when set, overrides the data type.
		String format = component.getMetaData("formatDateTime");
		if (TextUtils.isEmpty(format)) {
			String type = component.getDataType() == null ? "" : component.getDataType().toLowerCase(Locale.US);
			// "datetime" is tested before "time" because "datetime" also contains "time".
			format = type.contains("datetime") ? DATE_TIME_FORMAT : type.contains("time") ? TIME_FORMAT : DATE_FORMAT;
		}

		try {
			// Locale.US keeps AM/PM and the digits in English form whatever the device locale. A
			// bad metadata pattern throws and falls back to the raw text.
			return new SimpleDateFormat(format, Locale.US).format(date);
		} catch (IllegalArgumentException e) {
			DebugLog.ex(e);
			return data;
		}
	}

	/**
	 * The moment the text names, or now when the text is empty or no known date.
	 */
	public static Calendar getCalendarFromString(String text) {
		// Starts as the current moment in the default time zone and is kept when parsing fails.
		Calendar calendar = Calendar.getInstance();
		Date date = parse(text);
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	/**
	 * The moment the whole text names in one of the accepted forms, or null.
	 */
	public static Date parse(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String value = text.trim();
		for (String format : PARSE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			// Non-lenient, so out-of-range fields such as hour 25 are rejected instead of rolled
			// over.
			sdf.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = sdf.parse(value, position);
			// The parse must consume all the text. For example, "10:15 x" stops at index 5 with
			// HH:mm and is rejected.
			if (date != null && position.getIndex() == value.length()) {
				return date;
			}
		}
		return null;
	}
}
