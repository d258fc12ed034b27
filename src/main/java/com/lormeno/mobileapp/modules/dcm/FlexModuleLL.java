package com.lormeno.mobileapp.modules.dcm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

/**
 * Location based list module. It needs both coarse and fine location permission before it
 * refreshes its content.
 */
public class FlexModuleLL extends FlexModule {

    public static FlexModuleLL newInstance(String viewName, String guid, String mboId, String classificationId) {
        Bundle args = new Bundle();
        args.putString("key_guid", guid);
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleLL frag = new FlexModuleLL();
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected View createContainerView(View container) {
        // With a null type nothing is launched here. The list content comes from the download
        // started in onResume.
        if (mShownFragmentType != null) {
            mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d("");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean granted = isLocationPermissionsGranted();
        DebugLog.d("granted=" + granted);
        // Only a missing permission leads to setting up permissions. getInstance may return null,
        // so it is checked.
        if (!granted) {
            LocationManager locationManager = LocationManager.getInstance();
            if (locationManager != null) {
                locationManager.setupPermissions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean granted = isLocationPermissionsGranted();
        DebugLog.d("granted=" + granted);

        // Always update location and download new DCM content to check for updates
        // But do not do this if we are showing detailed fragment
        if (granted && (mShownFragmentType == null || "listView".equals(mShownFragmentType))) {
            startFlexModuleLL();
        }
    }

    private boolean isLocationPermissionsGranted() {

        int coarseLocPerm = ContextCompat.checkSelfPermission(mSmartActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocPerm = ContextCompat.checkSelfPermission(mSmartActivity, Manifest.permission.ACCESS_FINE_LOCATION);

        // Both permissions must be granted. Coarse alone counts as not granted.
        return (coarseLocPerm == PackageManager.PERMISSION_GRANTED
                && fineLocPerm == PackageManager.PERMISSION_GRANTED);
    }


    private void startFlexModuleLL() {
        DebugLog.d("");
        mLocationManager.updateLocation(true);
        // When the device location is fresh, content is downloaded with both flags true. Otherwise
        // the second flag is false.
        if (mLocationManager.hasLocationUpdated()) {
            DebugLog.d("updated");
            downloadDCMContent(true, true);
        } else {
         /*
               Display alert to tell user that the location was not updated. If no gps or network settings
               available display alert dialog with link to location settings
            */
            if (SettingsPrefs.getFlexLocationSettings(mSmartActivity) == 0) {
                mFlexLocationSettingsAlert.showAlert(false);
                return;
            } else {

                int setting = SettingsPrefs.getFlexLocationSettings(mSmartActivity);
                // For settings 2 and 3, the location comes from the stored city or zip code. If
                // geocoding returns null, the location stays as it was and the download still
                // runs.
                if (setting == 3 || setting == 2) {

                    // Set city or zip code location
                    String cityOrZip = SettingsPrefs.getFlexLocationCityZip(mSmartActivity);
                    Address addr = LocationUtilities.getAddress(mSmartActivity, cityOrZip);
                    if (addr != null) {
                        DebugLog.d(addr, "LL=" + addr.getLatitude() + ", " + addr.getLongitude());
                        mLocationManager.setLocation(addr);
                    }
                }
            }
            DebugLog.d("Not updated");
            downloadDCMContent(true, false);
        }
    }

    /**
     * Handle FlexModuleLL DCM menu item click
     */
    @Override
    public void onDCMMenuItemClick(String viewName) {

        if (viewName != null) {
            // Clearing the type sends the module back to its root view, given as viewName.
            mShownFragmentType = null;
            mRootView = viewName;

            DebugLog.d("Refresh clicked");
            String url;
            // With no network or no retrieve URL, the click does nothing.
            if (AppUtility.isNetworkConnected(mSmartActivity) &&
                    (AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url))) {

                // Ensure we have location permission and location is updated, if yes then download list,
                // otherwise display location settings alert

                // Process GET Url.
                url = mConfigJsonData.dcmOptions.mRetrieve.url;
                DebugLog.d("url=" + url);

                DebugLog.d("FlexModuleLL: Ask location permission");
                // Permission is requested on every refresh. onError is empty, so a failed request
                // is dropped silently, and a denial also does nothing.
                RxPermissions.getInstance(mSmartActivity)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Boolean granted) {

                                if (granted) {
                                    // Always update location and overwrite with new DCM content when refresh button clicked
                                    mLocationManager.updateLocation(true);

                                    // Unlike startFlexModuleLL, a stale location here never falls
                                    // back to a city or zip code or downloads anyway. It only
                                    // shows the alert.
                                    if (!mLocationManager.hasLocationUpdated()) {
                                        // Display alert to tell user that the location was not updated. If no gps or network settings
                                        // available display alert dialog with link to location settings
                                        mFlexLocationSettingsAlert.showAlert(false);
                                        return;
                                    } else {
                                        downloadDCMContent(true, true);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
