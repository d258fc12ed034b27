// Stand-in for the Gimbal beacon SDK's Push.
package com.gimbal.android;

/**
 * A push that brought communications.
 */
public final class Push {

    public enum PushType {
        INSTANT, MANAGED
    }

    private final PushType mPushType;

    public Push(PushType pushType) {
        mPushType = pushType;
    }

    public PushType getPushType() {
        return mPushType;
    }
}
