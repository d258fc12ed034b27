package com.lormeno.mobileapp.components.customeralerts;

/**
 * One notification to post at a given time for one item of a module.
 */
public class CustomAlertMessage {
	public final String mMboId;
	public final String mGuid;
	public final String mTitle;
	public final String mMessage;
	public final long mAlertTimeMillis;

	public CustomAlertMessage(String mboId, String guid, String title, String message, long alertTimeMillis) {
		mMboId = mboId;
		mGuid = guid;
		mTitle = title;
		mMessage = message;
		mAlertTimeMillis = alertTimeMillis;
	}

	/**
	 * Same item and time give the same id, so scheduling again replaces the earlier alarm.
	 */
	public int getAlertId() {
		// For example, module "m", item "g" and time 1000 give the hash code of the string
		// "m|g|1000".
		return (mMboId + "|" + mGuid + "|" + mAlertTimeMillis).hashCode();
	}
}
