/*
 * Keeps one process-wide Cellforce controller: the first getInstance(Activity) creates it, sends a
 * registration post if the stored preferences say the device is not registered, and starts target
 * list requests at once. Fence and beacon location events are posted only when a target request
 * object exists and accepts the id, so events before the first target request are dropped. Device
 * registration callbacks restart or stop the target requests, while Gimbal callbacks only flip a
 * flag. getInstance() without arguments returns null until the Activity overload has run.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.Activity;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceManager {
    private Activity mActivity;
    /**
     * Static singleton that keeps the Activity from the first call; Activities passed to later
     * getInstance(Activity) calls are ignored.
     */
    private static CellforceManager self = null;

    private CellforceReqTargets mGetTargets;
    private ConfigJsonCellforceData mCellforceConfigData;

    private boolean mGimbalEnabled = false;

    private CellforceManager(Activity activity) {
        mActivity = activity;
        // Config is read once here, so later changes to the app credentials are not seen by this
        // instance.
        mCellforceConfigData = SmartApplication.sAppCredentials.getCellforceConfigData();
    }

    public boolean isGimbalEnabled() {
        return mGimbalEnabled;
    }

    private void setGimbalEnabled(boolean state) {
        mGimbalEnabled = state;
    }

    /**
     * Logs and returns null when the Activity overload has not run yet; callers must handle null.
     */
    public static CellforceManager getInstance() {
        if (self == null) {
            DebugLog.v("CellforceManager is NOT constructed.");
        }

        return self;
    }

    public static CellforceManager getInstance(Activity activity) {
        if (self == null) {
            // Target requests start right after the registration post is sent, without waiting for
            // its result.
            self = new CellforceManager(activity);
            self.registerDeviceIfNotRegistered();
            self.startRequestTargets();
        }

        return self;
    }

    ///////////// Register Device ///////////////////////////////////////////////
    public boolean isCellforceEnabledInApp() {
        SmartAppCredentials appCredentials = SmartAppCredentials.getInstance(mActivity);
        return appCredentials.isCellforceEnabledInApp();
    }

    public boolean isDeviceRegistered() {
        // Read from the preferences on every call rather than cached.
        CellforcePrefs prefs = new CellforcePrefs(mActivity);
        return prefs.getDeviceRegistered();
    }

    public void registerDeviceIfNotRegistered() {
        if (!isDeviceRegistered()) {
            registerDevice();
        }
    }

    /**
     * Attempt count and interval in seconds passed to the registration request.
     */
    private static final int POST_REGISTER_TEMPTS = 1;
    private static final int POST_REGISTER_INTERVAL_SEC = 2;

    public void registerDevice() {
        CellforceReqRegister task = new CellforceReqRegister(mActivity, mCellforceConfigData.mCellforceApiKey,
                                                             mCellforceConfigData.mDeviceRegistrationURL, POST_REGISTER_TEMPTS, POST_REGISTER_INTERVAL_SEC);

        task.sendCellforcePost();
    }

    private static final int POST_UNREGISTER_TEMPTS = 1;
    private static final int POST_UNREGISTER_INTERVAL_SEC = 0; // as soon as possible
    public static final boolean UNREGISTER_CELLFORCE_ON_GIMBAL_DISABLED = false;

    public void unregisterDevice() {
        CellforceReqUnregister task = new CellforceReqUnregister(mActivity, mCellforceConfigData.mCellforceApiKey,
                mCellforceConfigData.mDeviceRegistrationURL, POST_UNREGISTER_TEMPTS, POST_UNREGISTER_INTERVAL_SEC);

        task.sendCellforcePost();
    }

    ///////////// Gimbal / Registration Events ///////////////////////////////////////////////
    public void onGimbalEnabled() {
        setGimbalEnabled(true);
    }

    public void onGimbalDisabled() {
        setGimbalEnabled(false);
    }

    public void onDeviceRegistered() {
        DebugLog.d();
        // Stopping first halts the old target request before startRequestTargets replaces the only
        // reference to it.
        stopRequestTargets();
        startRequestTargets();
    }

    public void onDeviceUnregistered() {
        stopRequestTargets();
    }

    ///////////// POST Fence Location ///////////////////////////////////////////////
    public void sendLocationEventFenceAt(String fenceId) {
        DebugLog.d("fenceId=" + fenceId);
        // Dropped without a post when no target request exists yet or the id is not accepted; the
        // beacon methods below use the same isValidFence check.
        if (mGetTargets != null && mGetTargets.isValidFence(fenceId)) {
            sendLocationEvent("at", "fence", fenceId);
        }
    }

    public void sendLocationEventFenceLeft(String fenceId) {
        DebugLog.d("fenceId=" + fenceId);
        if (mGetTargets != null && mGetTargets.isValidFence(fenceId)) {
            sendLocationEvent("left", "fence", fenceId);
        }
    }

    ///////////// POST Beacon Location ///////////////////////////////////////////////
    public void sendLocationEventBeaconArrival(String beaconId) {
        DebugLog.d("beaconId=" + beaconId);
        if (mGetTargets != null && mGetTargets.isValidFence(beaconId)) {
            sendLocationEvent("arrival", "beacon", beaconId);
        }
    }

    public void sendLocationEventBeaconSighted(String beaconId) {
        DebugLog.d("beaconId=" + beaconId);
        if (mGetTargets != null && mGetTargets.isValidFence(beaconId)) {
            sendLocationEvent("sighted", "beacon", beaconId);
        }
    }

    public void sendLocationEventBeaconDeparture(String beaconId) {
        DebugLog.d("beaconId=" + beaconId);
        if (mGetTargets != null && mGetTargets.isValidFence(beaconId)) {
            sendLocationEvent("departure", "beacon", beaconId);
        }
    }

    ///////////// POST Location Event: Private ///////////////////////////////////////////////
    private static final int POST_LOCATION_TEMPTS = 1;
    private static final int POST_LOCATION_INTERVAL_SEC = -1; // never

    /**
     * Each event builds a new request object and sends it once, using the custom location URL.
     */
    private void sendLocationEvent(String eventType, String targetType, String targetId) {
        CellforceReqLocation req = new CellforceReqLocation(mActivity, mCellforceConfigData.mCellforceApiKey,
                mCellforceConfigData.mCustomLocationURL, POST_LOCATION_TEMPTS, POST_LOCATION_INTERVAL_SEC,
                eventType, targetType, targetId);
        req.sendCellforcePost();
    }

    ///////////// GET Beacon/Fence Lists ///////////////////////////////////////////////
    public static final long GET_TARGETS_INTERVAL_SEC = 1 * 60 * 60; // 1H

    public void startRequestTargets() {
        DebugLog.d();
        // Replaces mGetTargets without stopping the previous one; onDeviceRegistered calls
        // stopRequestTargets first for that reason.
        mGetTargets = new CellforceReqTargets(mActivity, mCellforceConfigData.mCellforceApiKey,
                mCellforceConfigData.mCustomTargetListURL, POST_LOCATION_TEMPTS, POST_LOCATION_INTERVAL_SEC);
        mGetTargets.startRequestTargetLists();
    }

    public void stopRequestTargets() {
        DebugLog.d();
        // Does nothing when no target request has been created.
        if (mGetTargets != null) {
            mGetTargets.stopRequestTargetLists();
        }
    }
}
