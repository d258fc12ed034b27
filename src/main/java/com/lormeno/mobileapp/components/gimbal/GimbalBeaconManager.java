/*
 * Wraps the Gimbal BeaconManager so that each raw beacon sighting becomes a GimbalSightingData and
 * is forwarded to a GimbalInterface callback. start attaches a single listener and begins
 * listening; that listener is reused across restarts unless stop removed it. stop halts listening,
 * can detach the listener, and turns off sighting logging. mMonitoring records the last start or
 * stop call.
 */
package com.lormeno.mobileapp.components.gimbal;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.GimbalDebugger;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;

public class GimbalBeaconManager {
	private GimbalInterface mGimbalCb;
	private BeaconManager mBeaconMgr;
	private BeaconEventListener mBeaconEventLsnr;
	/**
	 * Set by start and cleared by stop; it is never read back from the SDK, so it reflects only
	 * calls made through this object.
	 */
	private boolean mMonitoring;

	public GimbalBeaconManager (GimbalInterface mgr) {
		mGimbalCb = mgr;
		mBeaconMgr = new BeaconManager();

	}

	public void start (boolean logSightings) {
		// Building the listener only when absent means start after stop(false) adds the same
		// listener object again instead of a second one.
		if (mBeaconEventLsnr == null) {
			mBeaconEventLsnr = new BeaconEventListener () {
				@Override
				public void onBeaconSighting(BeaconSighting beaconSighting) {
					GimbalSightingData sightingData = new GimbalSightingData(beaconSighting);
					mGimbalCb.onBeaconSighting(sightingData);
				}
			};
		}

		mBeaconMgr.addListener(mBeaconEventLsnr);
		mBeaconMgr.startListening();
		mMonitoring = true;

		if (logSightings) {
			GimbalDebugger.enableBeaconSightingsLogging();
		}

	}

	public void stop (boolean removeListener) {
		mBeaconMgr.stopListening();
		mMonitoring = false;

		if (removeListener) {
			mBeaconMgr.removeListener(mBeaconEventLsnr);
			mBeaconEventLsnr = null;
		}

		// Logging is switched off whenever the global debugger flag is on, whether or not this
		// object's start turned it on.
		if (GimbalDebugger.isBeaconSightingsLoggingEnabled()) {
			GimbalDebugger.disableBeaconSightingsLogging();
		}
	}

	public boolean isMonitoring () {
		return mMonitoring;
	}
}
