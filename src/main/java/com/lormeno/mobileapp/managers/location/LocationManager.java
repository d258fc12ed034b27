package com.lormeno.mobileapp.managers.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;

import rx.Subscriber;

/**
 * The app's single holder of the device location: asks for the location permissions, follows the
 * platform's GPS and network providers, and can be given a location (e.g. from a zip code) instead.
 */
public class LocationManager implements LocationListener {

	/**
	 * Passed to requestLocationUpdates: 60000 ms is one minute, with 50 m as the minimum distance
	 * between updates.
	 */
	private static final long MIN_UPDATE_TIME_MS = 60000;
	private static final float MIN_UPDATE_DISTANCE_M = 50;
	private static final String[] PROVIDERS = {
			android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER };

	private static LocationManager sInstance;
	/** True while a location permission request is waiting for the user's answer. */
	private static boolean sCheckingPermissions = false;

	private final Context mContext;
	private final android.location.LocationManager mPlatformLocMgr;
	private WeakReference<Activity> mActivity;
	private Location mCurrentLocation;
	private boolean mLocationUpdated = false;

	private LocationManager(Context context) {
		// The application context, so the singleton does not keep an activity alive; the activity
		// is held only weakly.
		mContext = context.getApplicationContext();
		mPlatformLocMgr = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Creates the manager on first use and makes the activity the one that permission requests
	 * are shown on.
	 */
	public static synchronized void initialize(Activity activity) {
		if (sInstance == null) {
			sInstance = new LocationManager(activity);
		}
		// Every call replaces the activity, so permission requests go to the latest one.
		sInstance.mActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Null until initialize has been called.
	 */
	public static LocationManager getInstance() {
		return sInstance;
	}

	public static boolean isCheckingPermissions() {
		return sCheckingPermissions;
	}

	public static void setCheckingPermissions(boolean checking) {
		sCheckingPermissions = checking;
	}

	private boolean hasPermission() {
		// Only fine location counts; a user who grants coarse location alone is treated as having
		// no permission.
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the location permissions unless they are granted or a request is already waiting;
	 * once granted, the location is updated.
	 */
	public void setupPermissions() {
		Activity activity = (mActivity != null) ? mActivity.get() : null;
		// Nothing is asked while a request is waiting or when the activity is gone.
		if (hasPermission() || sCheckingPermissions || activity == null) {
			return;
		}
		// Set before the request, so a second call while the request is on screen returns at the
		// check above.
		sCheckingPermissions = true;
		RxPermissions.getInstance(activity)
				.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
						// Each of the three callbacks clears the flag, so a later setupPermissions
						// can ask again.
						sCheckingPermissions = false;
					}

					@Override
					public void onError(Throwable e) {
						sCheckingPermissions = false;
						DebugLog.e(e);
					}

					@Override
					public void onNext(Boolean granted) {
						sCheckingPermissions = false;
						DebugLog.d("location permission granted=" + granted);
						if (granted) {
							// useLastKnown is true so that a location is held at once if a
							// provider already has one.
							updateLocation(true);
						}
					}
				});
	}

	/**
	 * Starts following the enabled providers. With useLastKnown the newest location the providers
	 * already have is taken at once; otherwise only later fixes update the location.
	 * Does nothing without the location permission.
	 */
	public void updateLocation(boolean useLastKnown) {
		if (!hasPermission()) {
			DebugLog.d("no location permission");
			return;
		}
		Location lastKnown = null;
		for (String provider : PROVIDERS) {
			if (mPlatformLocMgr.isProviderEnabled(provider)) {
				if (useLastKnown) {
					Location location = mPlatformLocMgr.getLastKnownLocation(provider);
					// The newest fix by time wins: a GPS fix at time 1000 and a network fix at
					// time 5000 give the network fix.
					if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
						lastKnown = location;
					}
				}
				// Callbacks arrive on the main thread. Only providers enabled at this moment are
				// followed.
				mPlatformLocMgr.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M,
						this, Looper.getMainLooper());
			}
		}
		if (lastKnown != null) {
			// Goes through onLocationChanged so that mLocationUpdated is set as for a provider
			// fix.
			onLocationChanged(lastKnown);
		}
	}

	/**
	 * Stops following the providers; the last location is kept.
	 */
	public void stopLocationManager() {
		mPlatformLocMgr.removeUpdates(this);
	}

	/**
	 * True when the app may use the location and a GPS or network provider is on.
	 */
	public boolean isLocationEnabled() {
		if (!hasPermission()) {
			return false;
		}
		for (String provider : PROVIDERS) {
			if (mPlatformLocMgr.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True once a location is held, from a provider or from setLocation.
	 */
	public boolean hasLocationUpdated() {
		return mLocationUpdated;
	}

	public double getCurrentLatitude() {
		// 0 without a location, the same as a real 0 coordinate; check hasLocationUpdated to tell
		// the two apart.
		return (mCurrentLocation != null) ? mCurrentLocation.getLatitude() : 0;
	}

	public double getCurrentLongitude() {
		return (mCurrentLocation != null) ? mCurrentLocation.getLongitude() : 0;
	}

	/**
	 * Uses the address's coordinates as the location; null drops the location held.
	 */
	public void setLocation(Address address) {
		if (address == null) {
			mCurrentLocation = null;
			mLocationUpdated = false;
		} else {
			// A provider fix that arrives later replaces this location while updates are still
			// running.
			Location location = new Location("address");
			location.setLatitude(address.getLatitude());
			location.setLongitude(address.getLongitude());
			onLocationChanged(location);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		DebugLog.d(location);
		// The latest call wins, whatever its accuracy or age.
		mCurrentLocation = location;
		mLocationUpdated = true;
	}

	/**
	 * Provider changes are not followed here; an enabled provider is picked up only by the next
	 * updateLocation.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
