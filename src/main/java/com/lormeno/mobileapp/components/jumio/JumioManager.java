package com.lormeno.mobileapp.components.jumio;

import android.content.Intent;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * Hands the result of an identity scan (fast fill) to whoever listens on the event bus. The scan
 * itself is an outside service; the app only passes its activity result on.
 */
public class JumioManager {

	/**
	 * The scan result as it came back to an activity; posted sticky so a view created later still
	 * gets it.
	 */
	public static class JumioResultEvent {
		public final String mSource;
		public final int mRequestCode;
		public final int mResultCode;
		public final Intent mData;

		public JumioResultEvent(String source, int requestCode, int resultCode, Intent data) {
			mSource = source;
			mRequestCode = requestCode;
			mResultCode = resultCode;
			mData = data;
		}
	}

	public static void postStickyBusEventForJumioResult(String source, int requestCode, int resultCode, Intent data) {
		DebugLog.d("source=" + source, "requestCode=" + requestCode, "resultCode=" + resultCode);
		// Sticky, so a subscriber that registers later still receives it; each post replaces the
		// previous sticky event of this class.
		EventBus.getDefault().postSticky(new JumioResultEvent(source, requestCode, resultCode, data));
	}
}
