/*
 * Turns a raw QR scan string into a small immutable value holding points, text and a numeric type,
 * read from a JSON object. The parse method returns null when the string is not JSON, lacks any of
 * the three keys, or has a value that cannot be read. The isValidJSON method runs the same key
 * check as a plain boolean without building an object.
 */
package com.lormeno.mobileapp.modules.checkin.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScannerObject {
	// KEYS
	private final static String KEY_POINTS 		= "points";
	private final static String KEY_TEXT 		= "text";
	private final static String KEY_TYPE		= "type";


	// VARIABLE
	private String mText 		= null;
	private int mPoints	 		= 0;
	private int mType			= 0;
	
	public QRScannerObject(int in_points, String in_text, int type) {
		mText = in_text;
		mPoints = in_points;
		mType = type;
	}
	
	// GETTER
	public String getText() {
		return mText;
	}
	
	public int getPoints() {
		return mPoints;
	}
	
	public int getType() {
		return mType;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// For 10 points and text "Gym" the result is "points:10\ntext:Gym"; the type is not
		// included.
		b.append(KEY_POINTS  + ":"  + mPoints + "\n");
		b.append(KEY_TEXT    + ":"  + mText);
		
		return b.toString();
	}
	
	// STATIC METHOD
	public static QRScannerObject parse(String in_rawScan) {
		// Stays null on any failure, so callers of parse must check for null.
		QRScannerObject ret = null;

		try {
			JSONObject jso = new JSONObject(in_rawScan);
			if(isValidObject(jso)) {
				String tmp_text = jso.getString(KEY_TEXT);
				// A value that cannot be read as an int throws JSONException, which the catch
				// below handles, so parse returns null.
				int tmp_points 	= jso.getInt(KEY_POINTS);
				int tmp_type 	= jso.getInt(KEY_TYPE);
				
				ret = new QRScannerObject(tmp_points, tmp_text, tmp_type);
			}
			

		} catch (JSONException e) {
			Log.e("DOCheckin", e.getMessage());
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private static boolean isValidObject(JSONObject in_scan) throws JSONException {
		// Only checks that the keys are present, not their value types.
		if(in_scan.has(KEY_POINTS) && in_scan.has(KEY_TEXT) && in_scan.has(KEY_TYPE)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isValidJSON(String in_rawStringScan) {
		try {
			JSONObject jo = new JSONObject(in_rawStringScan);
			if(isValidObject(jo)) {
				return true;
			}
		} catch (JSONException e) {
		}
		
		return false;
	}
	
	
}
