/*
 * Holds one Gimbal Communication as public fields, on top of the name, id and attributes kept by
 * GimbalPlaceData, together with whether it arrived by push. getLogMsg extends the parent's log
 * line with the description, the URL and formatted delivery and expiry times.
 * equals(GimbalCommData) treats two records as duplicates when their name, id, description and URL
 * match and their delivery times lie within two seconds of each other.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.gimbal.android.Communication;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GimbalCommData extends GimbalPlaceData{	
	/**
	 * 2 * 1000 = 2000 ms is the widest gap between two delivery times that still counts as a
	 * duplicate.
	 */
	private static final long DUPLICATE_PUSH_DELIVERY_INTERVAL_MILLIS = 2 * 1000; 
	
	/**
	 * True when the communication came from a push, false when it came with a visit.
	 */
	public boolean mGimbalPush;
	public String mDescription;
	public String mUrl;
	public long mDeliveryDate;
	public long mExpiryTime;

	// ----------------------------------------------------------------------------
	// Constructor with the parameters.
	// ----------------------------------------------------------------------------
	public GimbalCommData(Communication comm, boolean push)
	{
		// The super call must come first, so the title, identifier and attributes reach the parent
		// before this class's fields are set.
		super(comm.getTitle(),
			  comm.getIdentifier(),
			  comm.getAttributes());

	    mGimbalPush = push;
	    mDescription = comm.getDescription();
		mUrl = comm.getURL();
		mDeliveryDate = comm.getDeliveryDate();
		mExpiryTime = comm.getExpiryTimeInMillis();
	}
	
	// ----------------------------------------------------------------------------
	// Get the communication data info.
	// ----------------------------------------------------------------------------
	@Override
	public String getLogMsg(String header) {
		// The parent's message comes first, so this line only appends the communication fields
		// after it.
		String placeMsg = super.getLogMsg(header);
		String delDate = GimbalUtils.getDateTime(mDeliveryDate);
		String expTime = GimbalUtils.getDateTime(mExpiryTime);
		return String.format("%s, Desc=%s, URL=%s, DelDate=%s, ExpTime=%s",
								 placeMsg, mDescription, mUrl, delDate, expTime);
	}

	// ----------------------------------------------------------------------------
	// Compare if one is equal to the other by checking the name, id, description,
	// URL and delivery interval.
	// ----------------------------------------------------------------------------
	public boolean equals(GimbalCommData commData) {
		// The checks short-circuit: null fails at once, and the time gap is only checked after all
		// four strings match. The parameter type is GimbalCommData, so this is picked only when
		// the argument's static type is GimbalCommData, and the inherited Object.equals stays as
		// it is.
		return commData != null &&
			   equalStrings(this.mName, commData.mName) &&
			   equalStrings(this.mId, commData.mId) &&
			   equalStrings(this.mDescription, commData.mDescription) &&
			   equalStrings(this.mUrl, commData.mUrl) &&
			   checkDeliveryInterval(commData);
	}
	
	// ----------------------------------------------------------------------------
	// Check whether the two delivery dates lie within the duplicate interval.
	// ----------------------------------------------------------------------------
	private boolean checkDeliveryInterval(GimbalCommData commData)
	{
		boolean result = false;
		if (commData != null) {
		    // Math.abs makes the order irrelevant. For example, delivery times of 10000 and 11500
		    // give an interval of 1500.
		    long interval = Math.abs(commData.mDeliveryDate - this.mDeliveryDate);
		    DebugLog.d("interval=" + interval, "limit=" + DUPLICATE_PUSH_DELIVERY_INTERVAL_MILLIS);
			// The limit is inclusive: an interval of 1500 or exactly 2000 counts as a duplicate,
			// and 2001 does not.
			result = (interval > DUPLICATE_PUSH_DELIVERY_INTERVAL_MILLIS) ? false : true;
		}
		return result;
	}
	
	// ----------------------------------------------------------------------------
	// Comparing the strings.  The names are case-sensitive.
	// ----------------------------------------------------------------------------
	private static boolean equalStrings(String s1, String s2)
	{
		// Two nulls are equal, while a null and a non-null never are. For example, (null, "a")
		// passes the first clause, but "a".equals(null) fails the second.
		return ((s1 == null || s1.equals(s2)) &&
				(s2 == null || s2.equals(s1)));
	}
}
