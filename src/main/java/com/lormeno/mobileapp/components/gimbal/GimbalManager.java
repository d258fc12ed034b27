/*
 * Drives the Gimbal SDK for one activity. The constructor registers the API key, and registers the
 * GCM sender id for push once, as tracked in GimbalPrefs. enableGimbal creates a
 * GimbalCallbackManager, marks Gimbal active, then starts the place, communication, beacon and
 * established-location managers. disableGimbal stops them in the same order and can reset the
 * instance id and prefs. SDK listeners convert visits, sightings and communications into app data
 * and forward them to the callback; a tapped notification's URL is posted to a main-thread Handler
 * that opens it as a deep link.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.EstablishedLocation;
import com.gimbal.android.EstablishedLocationsManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.gimbal.data.GimbalCommData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalLocationData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalSightingData;
import com.lormeno.mobileapp.components.gimbal.data.GimbalVisitData;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Collection;
import java.util.List;

public class GimbalManager {
	public static final String GIMBAL_SDK_VERSION = "2.38.5";

	public static final boolean GET_EVENTS_WHEN_APP_NOT_RUN = false;

	private static final long IGNORE_PUSH_WITHIN_MILLIS = 2*1000000;

	private static final String STATUS_POSITIVE = "Monitoring";
	private static final String STATUS_NEGATIVE = "Not Monitoring";
	private static final String STATUS_NOT_CREATED = "Not Created";

	public static final boolean LOG_BEACON_SIGHTING = false;
	public static final boolean LOG_VISIT_SIGHTING = false;
	public static final boolean LOG_VISIT_START_END = true;
	public static final boolean LOG_COMMUNICATION = true;
	public static final boolean LOG_ENABLE_DISABLE = true;

	private SmartModuleActivity mActivity;
	private GimbalBeaconManager mGimbalBeaconMgr;
	private PlaceEventListener mPlaceEventLsnr;
	private CommunicationListener mCommunicationLsnr;
	/**
	 * A new callback is created by each enableGimbal and stays null until the first one, which is
	 * why the listeners and disableGimbal check it.
	 */
	private GimbalInterface mGimbalCb;
	/**
	 * Delivery time of the last push accepted by shouldProcessPushCollection; it is 0 until one is
	 * accepted.
	 */
	private long mLastPushDeliveryTime = 0;

	/**
	 * Passed to GimbalBeaconManager.start to decide whether beacon-sighting logging is switched
	 * on.
	 */
	public static final boolean GIMBAL_LOG_SIGHTING = false;
	public static boolean isDebuggingGimbal() {
		return false;
	}

	private GimbalAssetProperties mGimbalAssets;

	public static final String KEY_GIMBAL_DEEPLINK_URL = "KEY_GIMBAL_DEEPLINK_URL";
	/**
	 * Bound to the main looper, so the deep-link launch runs on the UI thread whichever thread
	 * sends the message.
	 */
	private Handler mHandelr = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The URL travels in the message's Bundle under KEY_GIMBAL_DEEPLINK_URL, as packed by
			// onNotificationClicked.
			String deepLinkUrl = msg.getData().getString(KEY_GIMBAL_DEEPLINK_URL);
			DebugLog.d("deepLinkUrl=" + deepLinkUrl);
			if (!mActivity.launchDeepLinkUri(Uri.parse(deepLinkUrl))) {
			}
		}
	};

	/**
	 * Key and push registration run at construction, so they precede any enableGimbal call on this
	 * instance.
	 */
	public GimbalManager (SmartModuleActivity activity) {
		mActivity = activity;
		registerAppApiKey();
		registerGCMSenderId();
		if (isDebuggingGimbal()) {
			mGimbalAssets = new GimbalAssetProperties(mActivity.getAssets());
		}
	}

	public static boolean isGimbalEnabledInApp () {
		return SmartApplication.sAppCredentials.isGimbalEnabledInApp();
	}

	public static boolean isUsingCustomOptIn () {
		return SmartApplication.sAppCredentials.isUsingGimbalCustomOptIn();
	}

	public boolean shouldGimbalActive () {
		boolean gimbalEnabled;
		// Under custom opt-in, false is passed to GimbalPrefs; otherwise the app's Gimbal-enabled
		// flag is passed, and GimbalPrefs gives the final answer.
		gimbalEnabled = isUsingCustomOptIn() ? false : isGimbalEnabledInApp();
		return GimbalPrefs.isGimbalActive(mActivity, gimbalEnabled);
	}

	/**
	 * Writes the stored flag and the settings checkbox together so the two stay in step.
	 */
	private void setGimbalActive (boolean active) {
		GimbalPrefs.setGimbalAcitve(mActivity, active);
		GimbalSettingsFragment.setGimbalServicesChkbox(active);
	}

	private void registerAppApiKey () {
		String gimbalApiKey = SmartApplication.sAppCredentials.getGimbalApiKey();
		// Logs only whether a key is present, never the key itself.
		DebugLog.d("gimbalApiKey set=" + !TextUtils.isEmpty(gimbalApiKey));
		Gimbal.setApiKey(mActivity.getApplication(), gimbalApiKey);
		GimbalPrefs.setApikeyRegistered(mActivity, true);
	}

	/**
	 * Registers only on the first call. Afterwards GimbalPrefs remembers the registration, and
	 * later calls return false without contacting the SDK.
	 */
	private boolean registerGCMSenderId () {
		boolean registered = false;
		if (!GimbalPrefs.isPushRegistered(mActivity)) {
			String gcmSenderId = GCMManager.getInstance(mActivity).getGcmSenderId();
			DebugLog.d("gcmSenderId=" + gcmSenderId);
			Gimbal.registerForPush(gcmSenderId);
			GimbalPrefs.setPushRegistered(mActivity, true);
			registered = true;
		}
		return registered;
	}

	/**
	 * The callback must exist before the managers start, because startBeaconManager hands
	 * mGimbalCb to the beacon wrapper and the listeners forward to it. onGimbalEnabled is sent
	 * only after all four managers are started.
	 */
	public void enableGimbal () {
		if (LOG_ENABLE_DISABLE) DebugLog.d("enableGimbal");
		mGimbalCb = new GimbalCallbackManager(mActivity);

		setGimbalActive(true);

		startPlaceManager();
		startCommunicationManager();
		startBeaconManager();
		startEstablishedLocationsManager();

		mGimbalCb.onGimbalEnabled();
	}

	/**
	 * Short form that always removes listeners and resets the application instance identifier.
	 */
	public void disableGimbal (boolean resetPrefs) {
		disableGimbal(true, true, resetPrefs);
	}

	/**
	 * The callback is kept, so onGimbalDisabled reaches the one created by the last enableGimbal;
	 * if enable never ran, no callback is sent.
	 */
	public void disableGimbal (boolean removeListeners, boolean resetAppId, boolean resetPrefs) {
		if (LOG_ENABLE_DISABLE) DebugLog.d("removeListeners=" + removeListeners, "resetAppId=" + resetAppId);
		stopPlaceManager(removeListeners);
		stopCommunicationManager(removeListeners);
		stopBeaconManager(removeListeners);
		stopEstablishedLocationsManager();

		if (resetAppId) {
			Gimbal.resetApplicationInstanceIdentifier();
		}

		if (resetPrefs) {
			setGimbalActive(false);
		}

		if (mGimbalCb != null) {
			mGimbalCb.onGimbalDisabled();
		}

	}

	/**
	 * Builds a four-line report. The beacon line reads "Not Created" when no wrapper exists, such
	 * as before enableGimbal or after disableGimbal; the locations line does the same when the SDK
	 * returns no instance.
	 */
	public String getStatus () {
		PlaceManager placeManager = PlaceManager.getInstance();
		String placeMgrStatus = placeManager.isMonitoring() ? STATUS_POSITIVE : STATUS_NEGATIVE;

		CommunicationManager communicationManager = CommunicationManager.getInstance();
		String commMgrStatus = communicationManager.isReceivingCommunications() ? STATUS_POSITIVE : STATUS_NEGATIVE;

		String beaconMgrStatus = STATUS_NOT_CREATED;
		if (mGimbalBeaconMgr != null) {
			beaconMgrStatus = mGimbalBeaconMgr.isMonitoring() ? STATUS_POSITIVE : STATUS_NEGATIVE;
		}

		String locStatus = STATUS_NOT_CREATED;
		EstablishedLocationsManager mgr = EstablishedLocationsManager.getInstance();
		if (mgr != null) {
			locStatus = mgr.isMonitoring() ? STATUS_POSITIVE : STATUS_NEGATIVE;
		}

		return String.format("Place Manager : %s\nCommunication : %s\nBeacon Manager : %s\nLocations : %s",placeMgrStatus, commMgrStatus, beaconMgrStatus, locStatus);
	}

	/**
	 * Returns null rather than an empty array when the place manager isn't monitoring or there are
	 * no current visits, so callers must check for null.
	 */
	public GimbalVisitData[] getCurrentVisitsData () {
		PlaceManager mgr = PlaceManager.getInstance();
		if (mgr.isMonitoring()) {
			List<Visit> list = mgr.currentVisits();
			if (list != null) {
				int len = list.size();
				if (len > 0) {
					GimbalVisitData[] datas = new GimbalVisitData[len];
					for (int i = 0; i < len; i++) {
						datas[i] = new GimbalVisitData(list.get(i));
					}
					return datas;
				}
			}
		}
		return null;
	}

	/**
	 * Follows the same null-for-empty rule as getCurrentVisitsData; a missing SDK instance also
	 * shows a short toast before null is returned.
	 */
	public GimbalLocationData[] getEstablishedLocations () {
		EstablishedLocationsManager mgr = EstablishedLocationsManager.getInstance();
		if (mgr == null) {
			Toast.makeText(mActivity, R.string.gimbal_not_enabled, Toast.LENGTH_SHORT).show();
		} else {
			if (mgr.isMonitoring()) {
				List<EstablishedLocation> list = mgr.getEstablishedLocations();
				if (list != null) {
					int len = list.size();
					if (len > 0) {
						GimbalLocationData[] dataArr = new GimbalLocationData[len];
						for (int i = 0; i < len; i++) {
							dataArr[i] = new GimbalLocationData(list.get(i));
						}
						return dataArr;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Any earlier listener is stopped and removed first. If the manager wasn't monitoring,
	 * stopPlaceManager leaves the field set, and constructPlaceEventListener then reuses that
	 * listener.
	 */
	private void startPlaceManager () {
		if (mPlaceEventLsnr != null) {
			stopPlaceManager(true);
		}

		constructPlaceEventListener();

		PlaceManager mgr = PlaceManager.getInstance();
		mgr.addListener(mPlaceEventLsnr);

		mgr.startMonitoring();

	}

	/**
	 * Removal happens only inside the monitoring check, so with monitoring already off the
	 * listener and the field are left in place.
	 */
	private void stopPlaceManager (boolean removeListener) {
		PlaceManager mgr = PlaceManager.getInstance();
		if (mgr.isMonitoring()) {
			mgr.stopMonitoring();
			if (removeListener) {
				mgr.removeListener(mPlaceEventLsnr);
				mPlaceEventLsnr = null;
			}
		}
	}

	/**
	 * Follows the same restart pattern as startPlaceManager, here for communications.
	 */
	private void startCommunicationManager () {
		if (mCommunicationLsnr != null) {
			stopCommunicationManager(true);
		}

		constructCommunicationListener();

		CommunicationManager mgr = CommunicationManager.getInstance();
		mgr.addListener(mCommunicationLsnr);
		mgr.startReceivingCommunications();

	}

	private void stopCommunicationManager (boolean removeListener) {
		CommunicationManager mgr = CommunicationManager.getInstance();
		if (mgr.isReceivingCommunications()) {
			mgr.stopReceivingCommunications();
			if (removeListener) {
				mgr.removeListener(mCommunicationLsnr);
				mCommunicationLsnr = null;
			}
		}
	}

	/**
	 * A fresh wrapper is built each time so that it carries the current mGimbalCb.
	 */
	private void startBeaconManager () {
		if (mGimbalBeaconMgr != null) {
			stopBeaconManager(true);
		}

		mGimbalBeaconMgr = new GimbalBeaconManager(mGimbalCb);
		mGimbalBeaconMgr.start(GIMBAL_LOG_SIGHTING);
	}

	/**
	 * Clearing the reference makes getStatus report the beacon manager as not created.
	 */
	private void stopBeaconManager (boolean removeListener) {
		if (mGimbalBeaconMgr != null) {
			mGimbalBeaconMgr.stop(removeListener);
			mGimbalBeaconMgr = null;
		}
	}


	private void startEstablishedLocationsManager () {
		EstablishedLocationsManager elg = EstablishedLocationsManager.getInstance();
		// Starting is skipped when the SDK already reports monitoring, so repeated enables don't
		// start it twice.
		if (!elg.isMonitoring()) {
			elg.startMonitoring();
		}
	}

	private void stopEstablishedLocationsManager () {
		EstablishedLocationsManager elg = EstablishedLocationsManager.getInstance();
		if (elg.isMonitoring()) {
			elg.stopMonitoring();
		}
	}


	/**
	 * Creates the listener only when absent; each visit callback wraps the SDK Visit in a new
	 * GimbalVisitData.
	 */
	private void constructPlaceEventListener () {
		if (mPlaceEventLsnr == null) {
			mPlaceEventLsnr = new PlaceEventListener() {
				@Override
				public void onVisitStart(Visit visit) {
					if (mGimbalCb != null) {
						GimbalVisitData visitData = new GimbalVisitData(visit);
						mGimbalCb.onPlaceVisitStart(visitData);
					}
				}

				@Override
				public void onVisitEnd(Visit visit) {
					if (mGimbalCb != null) {
						GimbalVisitData visitData = new GimbalVisitData(visit);
						mGimbalCb.onPlaceVisitEnd(visitData);
					}
				}

				@Override
				public void onBeaconSighting(BeaconSighting beaconSighting, List<Visit> list) {
					GimbalSightingData sightingData = new GimbalSightingData(beaconSighting);

					for (Visit v : list) {
						if (mGimbalCb != null) {
							GimbalVisitData visitData = new GimbalVisitData(v);
							mGimbalCb.onPlaceSighting(sightingData, visitData);
						}
					}
				}
			};
		}
	}

	private void constructCommunicationListener () {
		if (mCommunicationLsnr == null) {
			mCommunicationLsnr = new CommunicationListener() {
				@Override
				public Collection<Communication> presentNotificationForCommunications(Collection<Communication> collections, Visit visit) {
					boolean gimbalActive = shouldGimbalActive();
					DebugLog.d("VISIT: " + visit.getPlace().getName(),
							"collections=" + collections.size(),
							"gimbalActive=" + gimbalActive);

					if (gimbalActive && collections.size() > 0) {
						for (Communication comm : collections) {
							if (mGimbalCb != null) {
								GimbalCommData commData = new GimbalCommData(comm, false);
								mGimbalCb.onVisitComm(commData);
							}
						}
						return null;
					}

					return null;
				}

				@Override
				public Collection<Communication> presentNotificationForCommunications(Collection<Communication> collections, Push push) {
					boolean gimbalActive = shouldGimbalActive();
					DebugLog.d("PUSH: " + push.getPushType().toString(),
							"collections=" + collections.size(),
							"gimbalActive=" + gimbalActive);

					for (Communication comm : collections) {
						if (mGimbalCb != null) {
							GimbalCommData commData = new GimbalCommData(comm, true);
							mGimbalCb.onGimbalPush(commData);
						}
					}
					return null;
				}

				@Override
				public void onNotificationClicked(List<Communication> list) {
					super.onNotificationClicked(list);
					DebugLog.d("list=" + list.size());
					if (list != null && list.size() > 0) {
						Communication comm = list.get(0);
						GimbalCommData commData = new GimbalCommData(comm, false);

						DebugLog.d("title=" + commData.mName, "url=" + commData.mUrl);
						if (!TextUtils.isEmpty(commData.mUrl)) {
							Bundle b = new Bundle();
							b.putString(KEY_GIMBAL_DEEPLINK_URL, commData.mUrl);
							Message msg = mHandelr.obtainMessage();
							msg.setData(b);
							mHandelr.sendMessage(msg);
						}
					}
				}
			};
		}
	}

	/**
	 * Accepts a collection only when its delivery time differs from the last accepted one by more
	 * than IGNORE_PUSH_WITHIN_MILLIS, and then stores the new time. For example, last 10,000,000
	 * and new 11,000,000 differ by 1,000,000, which is within 2,000,000, so the collection is
	 * rejected and the stored time is kept. Because of Math.abs, an earlier time is judged the
	 * same way.
	 */
	private boolean shouldProcessPushCollection (Collection<Communication> collections) {
		long pushTime = getPushCollectionDeliveryDate(collections);
		boolean process;
		long dif = Math.abs(pushTime - mLastPushDeliveryTime);
		if (dif > IGNORE_PUSH_WITHIN_MILLIS) {
			mLastPushDeliveryTime = pushTime;
			process = true;
		} else {
			process = false;
		}
		return process;
	}

	/**
	 * Takes the first communication's delivery date as the collection's time; a null or empty
	 * collection gives 0.
	 */
	private long getPushCollectionDeliveryDate (Collection<Communication> collections) {
		long mDeliveryDate;
		GimbalCommData gimbalCommData;
		if (collections != null && collections.size() > 0) {
			Communication comm = collections.iterator().next();
			gimbalCommData = new GimbalCommData(comm, true);
			mDeliveryDate = gimbalCommData.mDeliveryDate;
		} else {
			mDeliveryDate = 0L;
		}

		return mDeliveryDate;
	}
}
