package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;

/** -----------------------------------------------------------------------
 * Class that provides debugging help when testing the Gimbal component.
 */
public class MSGimbalDebugger {

    // Public Event Type constants
    public static final String EV_BEACON_SIGHTING = "Beacon-Sighting";
    /**
     * These strings are stored as the event type in the table, so changing them changes saved
     * rows.
     */
    public static final String EV_PLACE_SIGHTING = "Place-Sighting";
    public static final String EV_PLACE_VISIT_START = "Visit-Start";
    public static final String EV_PLACE_VISIT_END = "Visit-End";
    public static final String EV_INSTANT_PUSH = "Instant-Push";
    public static final String EV_COMMUNICATION = "Visit-Comm";

    // Data members.
    private GimbalEventTable mGimbalTable;
    private Context mContext;

    /**
     * Constructor.
     *
     * @param context in which this debugger is used.
     */
    public MSGimbalDebugger(final Context context) {
        // Kept so the refresh broadcast can reach the local broadcast manager for this context.
        mContext = context;
        mGimbalTable = new GimbalEventTable(context);
    }

    /**
     * Write an event into the Gimbal debug table.
     *
     * @param type of event being posted to the table
     * @param info of interest associated with the event
     */
    public void writeGimbalTable(final String type, final String info) {

        // Every write is followed by a refresh broadcast so listeners reload the table.
        mGimbalTable.insertRequestResult(type, info);

        // Now, broadcast we've updated the table an refreshed the view with
        // no data.
        broadcastEventListRefresh();
    }

    /**
     * Write a Visit related event into the Gimbal debug table.
     *
     * @param visit place data to write
     * @param type of visit event being posted to the table
     */
    public void writeGimbalTablePlaceEvent(final GimbalVisitData visit, final String type) {

        // Now, place data where it needs to be..
        long time = 0;
        // Any other type keeps the time at 0.
        if (EV_PLACE_VISIT_START.equals(type)) {
            time = visit.mArrivalTime;
        } else if (EV_PLACE_VISIT_END.equals(type)) {
            time = visit.mDepartureTime;
        }

        // Throws NullPointerException if visit is null; type is not checked against the visit
        // constants.
        mGimbalTable.insertPlaceEvent(time, visit.mName,
                visit.mId, null, type, null);

        // Now, broadcast we've updated the table an refreshed the view with
        // no data.
        broadcastEventListRefresh();
    }

    /**
     * Write a Beacon sighting related event into the Gimbal debug table.
     *
     * @param sighting beacon sighting data to write.
     * @param type of sighting event being posted to the table.
     */
    public void writeGimbalBeaconEvent(final GimbalSightingData sighting, final String type) {

        // The sighting time comes from the data itself, whatever the type.
        mGimbalTable.insertBeaconEvent(sighting.mTime, sighting.mName,
                sighting.mId, null, type, null);

        // Now, broadcast we've updated the table an refreshed the view with
        // no data.
        broadcastEventListRefresh();
    }

    /**
     * Write a communication related event into the Gimbal debug table.
     *
     * @param communication communication data to write.
     * @param notificationId count appended to the name when greater than zero.
     */
    public void writeGimbalTableCommunication(
            final GimbalCommData communication, final int notificationId) {

        // mGimbalPush selects the type: true gives "Instant-Push", false gives "Visit-Comm".
        String type = communication.mGimbalPush ? EV_INSTANT_PUSH : EV_COMMUNICATION;
        // Positive ids are appended, e.g. name "Sale" and id 3 stored as "Sale (3)"; zero or
        // negative leaves the name as it is.
        if (notificationId > 0) {
            mGimbalTable.insertPushEvent(communication.mDeliveryDate,
                    type, communication.mName + " (" + notificationId + ")",
                    communication.mDescription);
        } else {
            mGimbalTable.insertPushEvent(communication.mDeliveryDate, type,
                    communication.mName, communication.mDescription);
        }

        // Now, broadcast we've updated the table an refreshed the view with
        // no data.
        broadcastEventListRefresh();
    }

    //
    // Private methods
    //

    /**
     * Broadcast to whoever wants to listen that we've updated the table.
     * This hint may be useful to refresh for instance, a UI view showing
     * the contents of the table.
     */
    private void broadcastEventListRefresh() {

        // Listeners must register for this exact action string to be told of table updates.
        Intent intent = new Intent("GIMBAL_DEBUG_EVENT_LIST_REFRESH_ACTION");
        // Sent through LocalBroadcastManager, so only receivers in this app process get it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
