/*
 * Receives Gimbal events on the app side. Visit communications and pushes become user
 * notifications through GimbalNotification. Enable, disable and place-visit events go to
 * CellforceManager when Cellforce is enabled in the app credentials. When Gimbal debugging is on,
 * events are also written to the MSGimbalDebugger table. Both optional collaborators are fixed in
 * the constructor and may stay null, so each handler checks them before use. Place and beacon
 * sightings are accepted but not acted on.
 */
package com.lormeno.mobileapp.components.gimbal;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.components.gimbal.demo_ui.MSGimbalDebugger;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GimbalCallbackManager implements GimbalInterface {
	private static final String GIMBAL_PLACE_BEACON = "GIMBAL_PLACE_BEACON";
	private static final String GIMBAL_PLACE_FENCE = "GIMBAL_PLACE_FENCE";

	private SmartModuleActivity mHostActivity;
	private GimbalNotification mGimbalNotification;
	private CellforceManager mCellFroceMgr;
	private MSGimbalDebugger mDebugger;

	private int mDebugDupPushCount = 0;
	private GimbalCommData mDebugLastPushData;


	/**
	 * The activity hosts both the notification dialogs and the debugger; the Cellforce and
	 * debugger choices are read once here and never re-evaluated.
	 */
	public GimbalCallbackManager(SmartModuleActivity activity) {
		mHostActivity = activity;
		mGimbalNotification = new GimbalNotification(mHostActivity);
		if (SmartApplication.sAppCredentials.isCellforceEnabledInApp()) {
			mCellFroceMgr = CellforceManager.getInstance(activity);
		}
		if (GimbalManager.isDebuggingGimbal()) {
			mDebugger = new MSGimbalDebugger(mHostActivity);
		}
	}


	@Override
	public void onGimbalEnabled () {
		if (mDebugger != null) {
			mDebugger.writeGimbalTable("Enable Gimbal", "Enabled");
		}
		if (mCellFroceMgr != null) {
			mCellFroceMgr.onGimbalEnabled();
		}
	}

	@Override
	public void onGimbalDisabled () {
		if (mDebugger != null) {
			mDebugger.writeGimbalTable("Disable Gimbal", "Disabled");
		}
		if (mCellFroceMgr != null) {
			mCellFroceMgr.onGimbalDisabled();
		}
	}

	@Override
	public void onVisitComm(GimbalCommData commData) {
		DebugLog.d("url=" + commData.mUrl );
		// Visit communications and pushes share the same notification path; they differ only in
		// the count passed to the debug table.
		mGimbalNotification.showNotification(commData);
		if (mDebugger != null) mDebugger.writeGimbalTableCommunication(commData, 0);
	}

	@Override
	public void onGimbalPush(GimbalCommData commData) {
		DebugLog.d( "title=" + commData.mName);
		mGimbalNotification.showNotification(commData);
		if (mDebugger != null) mDebugger.writeGimbalTableCommunication(commData, mDebugDupPushCount);
	}

	@Override
	public void onPlaceVisitStart(GimbalVisitData visitData) {
		DebugLog.d(visitData.getLogMsg("Visit-Start"));
		if (mDebugger != null) mDebugger.writeGimbalTablePlaceEvent(visitData, "Visit-Start");
		// The place type selects the report: beacon places are skipped, and fence places send the
		// visit id to Cellforce after converting it with String.valueOf.
		if (mCellFroceMgr != null) {
			String plType = null;
			if (GIMBAL_PLACE_BEACON.equals(plType)) {
				// beacon places are not reported
			} else if (GIMBAL_PLACE_FENCE.equals(plType)) {
				mCellFroceMgr.sendLocationEventFenceAt(String.valueOf(visitData.mId));
			}
		}

	}

	@Override
	public void onPlaceVisitEnd(GimbalVisitData visitData) {
		DebugLog.d(visitData.getLogMsg("Visit-End"));
		if (mDebugger != null) mDebugger.writeGimbalTablePlaceEvent(visitData, "Visit-End");

		// Mirrors onPlaceVisitStart, but a fence visit is reported as left rather than entered.
		if (mCellFroceMgr != null) {
			String plType = null;
			if (GIMBAL_PLACE_BEACON.equals(plType)) {
				// beacon places are not reported
			} else if (GIMBAL_PLACE_FENCE.equals(plType)) {
				mCellFroceMgr.sendLocationEventFenceLeft(String.valueOf(visitData.mId));
			}
		}
	}

	@Override
	public void onPlaceSighting(GimbalSightingData sightingData, GimbalVisitData visitData) {

	}

	@Override
	public void onBeaconSighting(GimbalSightingData sightingData) {

	}
}
