package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

/**
 * Posts one location event: the event ("at", "left", "arrival", "sighted", "departure") at a
 * target of the given type ("fence" or "beacon") and id.
 */
public class CellforceReqLocation extends CellforceReqBase {
    /**
     * Sent as the "location", "targettype" and "targetid" parameters.
     */
    private String mEventType;
    private String mTargetType;
    private String mTargetId;

    public CellforceReqLocation(Context context, String apiKey, String cellforceURL,
                                int sendLimit, int sendIntervalSec,
                                String eventType, String targetType, String targetId) {
        super(context, apiKey, cellforceURL, sendLimit, sendIntervalSec);
        mEventType = eventType;
        mTargetType = targetType;
        mTargetId = targetId;
    }

    @Override
    protected boolean constructHttpParams() {
        boolean constructHttp = super.constructHttpParams();
        // Parameters are added only when the base request built its own. A false result is passed
        // on unchanged.
        if (constructHttp) {
            mHttpParams.put("location", mEventType);
            mHttpParams.put("targettype", mTargetType);
            mHttpParams.put("targetid", mTargetId);
        }
        return constructHttp;
    }
}
