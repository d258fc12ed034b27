package com.lormeno.mobileapp.components.gimbal.data;

import com.gimbal.android.Visit;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;

/**
 * A visit to a Gimbal place: the place data with the arrival and departure times (departure 0
 * while the visit lasts).
 */
public class GimbalVisitData extends GimbalPlaceData {
	public long mArrivalTime;
	public long mDepartureTime;

	public GimbalVisitData(Visit visit) {
		super(visit.getPlace().getName(),
			  visit.getPlace().getIdentifier(),
			  visit.getPlace().getAttributes());
		mArrivalTime = visit.getArrivalTimeInMillis();
		// Stays 0 while the visit lasts.
		mDepartureTime = visit.getDepartureTimeInMillis();
	}

	@Override
	public String getLogMsg(String header) {
		// A departure of 0 is formatted as the epoch, not left blank.
		return String.format("%s, Arrival=%s, Departure=%s", super.getLogMsg(header),
				GimbalUtils.getDateTime(mArrivalTime), GimbalUtils.getDateTime(mDepartureTime));
	}
}
