package com.lormeno.mobileapp.managers.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks typed zip codes and city names and turns them into addresses with the platform Geocoder.
 */
public class LocationUtilities {

	/**
	 * Five digits, optionally a hyphen and four more: "12345" or "12345-6789". Input is trimmed
	 * first.
	 */
	private static final Pattern ZIP_CODE = Pattern.compile("\\d{5}(-\\d{4})?");
	/** A place name, optionally followed by comma-separated parts such as a state: "Austin, TX". */
	private static final Pattern CITY_ADDRESS = Pattern.compile("[\\p{L} .'-]+(,[\\p{L} .'-]+)*");

	public static boolean isValidZipCode(String zipCode) {
		return zipCode != null && ZIP_CODE.matcher(zipCode.trim()).matches();
	}

	public static boolean isValidCityAddress(String city) {
		// At least two characters after trimming; letters, spaces, dots, apostrophes and hyphens
		// only, with commas between parts, so any digit fails.
		return city != null && city.trim().length() > 1 && CITY_ADDRESS.matcher(city.trim()).matches();
	}

	/**
	 * The first address the Geocoder finds for the city or zip code, or null.
	 */
	public static Address getAddress(Context context, String cityOrZip) {
		try {
			// Asks for a single result. IOException, e.g. without network or Geocoder service, and
			// IllegalArgumentException end in null.
			List<Address> addresses = new Geocoder(context).getFromLocationName(cityOrZip, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (IOException | IllegalArgumentException e) {
			DebugLog.e(e, cityOrZip);
		}
		return null;
	}
}
