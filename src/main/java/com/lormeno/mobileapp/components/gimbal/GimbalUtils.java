package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers for the Gimbal event log and place screens, and reverse geocoding of a place.
 */
public class GimbalUtils {
	/**
	 * Month first, with a 24-hour clock.
	 */
	private static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/**
	 * The time in milliseconds as local date and time, e.g. "03/14/2016 09:26:53".
	 */
	public static String getDateTime(long millis) {
		// A new formatter is made on every call, because SimpleDateFormat is not thread-safe.
		// Locale.US fixes the digits, and the time zone is the device default.
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date(millis));
	}

	public static String formPlaceSummary(String name, String evType) {
		// For example, ("Lobby", "Arrive") gives "Arrive: Lobby".
		return evType + ": " + name;
	}

	public static String formPlaceMessage(String name, String plId, String plType, String evType) {
		return String.format("Event=%s, Place=%s, Id=%s, Type=%s", evType, name, plId, plType);
	}

	/**
	 * The address lines of the first of at most maxCount addresses found at the location, joined
	 * by ", "; null when none is found.
	 */
	public static String getAddressFromLatLong(Context context, double latitude, double longitude, int maxCount) {
		try {
			// A blocking lookup. Out-of-range coordinates throw IllegalArgumentException, which is
			// caught below along with network failures.
			List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, maxCount);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
				}
				return sb.toString();
			}
		} catch (IOException | IllegalArgumentException e) {
			DebugLog.e(e, latitude, longitude);
		}
		return null;
	}
}
