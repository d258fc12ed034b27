// Stand-in for the Gimbal beacon SDK's Visit.
package com.gimbal.android;

/**
 * A stay at a place; the departure time is 0 while the visit lasts.
 */
public final class Visit {

    private final Place mPlace;
    private final long mArrivalTimeInMillis;
    private final long mDepartureTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        mPlace = place;
        mArrivalTimeInMillis = arrivalTimeInMillis;
        mDepartureTimeInMillis = departureTimeInMillis;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrivalTimeInMillis;
    }

    public long getDepartureTimeInMillis() {
        return mDepartureTimeInMillis;
    }
}
