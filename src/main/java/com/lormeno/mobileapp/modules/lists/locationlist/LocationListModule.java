/*
 * Shows a location-based list once a device location or a ZIP code is available. onAttach reads
 * the arguments and, unless told to reuse the existing location, asks the location manager for a
 * fresh fix. onCreate then either marks the display ready or shows the settings alert. The alert's
 * callbacks geocode a typed ZIP code, open the system location settings, or back out. Every path
 * that obtains a location rebuilds the screen through relaunchLocationModule. That method passes
 * the ZIP code and the selected mboId to a new instance through the same argument keys read in
 * onAttach.
 */
package com.lormeno.mobileapp.modules.lists.locationlist;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.dialogs.LocationSettingsAlert;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.modules.lists.listcontent.ListContentModule;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.List;

public class LocationListModule extends ListContentModule implements LocationSettingsAlert.ILocationsAlertListener
{
    /**
     * Argument keys written by relaunchLocationModule and read back in onAttach.
     */
    public static final String KEY_USE_LOCATION = "key_use_location";
    public static final String KEY_ZIP_CODE = "key_zip_code";

    /**
     * Created in onCreate, so it is still null before then; onOptionsItemSelected relies on
     * onCreate having run.
     */
    protected LocationSettingsAlert mLocationSettingsAlert = null;

    /**
     * Taken from the arguments and passed on by every relaunch, so a typed ZIP code survives
     * rebuilds; null means no ZIP code was given.
     */
    protected String mZipCode = null;
    /**
     * Set only in onCreate, and only when a location already exists; createContainerView checks
     * it.
     */
    protected boolean displayReady = false;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Stays false when there are no arguments, so a first launch always requests a new device
        // location.
        boolean useExistingLocation =  false;

        Bundle args = getArguments();

        if(args != null)
        {
            useExistingLocation = args.getBoolean(KEY_USE_LOCATION);
            mZipCode = args.getString(KEY_ZIP_CODE);
        }

        // A relaunch after a geocoded ZIP code passes true, so the location just set is not
        // overwritten; a return from the settings screen passes false, so a new fix is requested.
        if(!useExistingLocation)
        {
            // Attempt to get a device location.
            mLocationManager.updateLocation(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mLocationSettingsAlert = new LocationSettingsAlert(mSmartActivity, this);

        // With no location yet, the alert offers a ZIP code or the settings screen, and
        // displayReady stays false.
        if (!mLocationManager.hasLocationUpdated())
        {
            mLocationSettingsAlert.showAlert(false);
        }
        else
        {
            displayReady = true;
        }
    }

    @Override
    protected View createContainerView(View container)
    {
        // When the display is not ready, the container is returned unchanged, so no list is built
        // behind the alert.
        if(displayReady)
        {
            container = super.createContainerView(container);
        }

        return container;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The item is only made visible here, when location services are off; otherwise its
        // visibility is left as the superclass set it.
        if (!mLocationManager.isLocationEnabled())
        {
            AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_location_settings, true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuItemId = item.getItemId();

        // Only location settings is handled here before the superclass handler, whose result is
        // returned; Refresh is left to it alone, as it relaunches the module once.
        if (menuItemId == R.id.options_menu_item_location_settings)
        {
            mLocationSettingsAlert.showAlert(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListContentItemClick(int position, String mboId, String dataTableGuid)
    {
        super.onListContentItemClick(position, mboId, dataTableGuid);

        resetSelectedItemGuid();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from the location settings screen.
        if (requestCode == 3141)
        {
            // Passes false so the new instance requests a fresh fix, since the user may have just
            // turned location on.
            relaunchLocationModule(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Relaunches this module to rebuild the location list.
    protected void relaunchLocationModule(boolean useExistingLocation)
    {
        resetSelectedItemGuid();

        Bundle args = new Bundle();
        args.putBoolean(KEY_USE_LOCATION, useExistingLocation);
        // The guid is always cleared, while the mboId selected in this instance is kept.
        args.putString("key_guid", null);
        args.putString(KEY_ZIP_CODE, mZipCode);
        args.putString("key_mboId", mSelectedMboId);

        LocationListModule locationModule = new LocationListModule();
        locationModule.setArguments(args);

        // Flagged before the launch so the activity refreshes its content for the new instance.
        mSmartActivity.setNeedsContentUpdate(true);
        // This module's own back stack entry is popped and the new one pushed in its place, so Back
        // leaves it; a module at the root, with no entry, is replaced in place.
        boolean popped = mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
        mSmartActivity.launchModuleContainer(locationModule, popped);
    }

    @Override
    public void onDialogClickCancel()
    {
        // Cancelling leaves the screen only when there is neither a location nor a ZIP code;
        // otherwise the current list stays.
        if(!mLocationManager.hasLocationUpdated() && mZipCode == null)
        {
            //Pop backstack since there is no valid location/zip-code.
            mSmartActivity.smartPopBackStackImmediate(true);
        }
    }

    @Override
    public void onDialogClickOK(String zipcode)
    {
        if(LocationUtilities.isValidZipCode(zipcode))
        {
            // manually input a ZipCode in LocationSettingsAlert
            Geocoder geocoder = new Geocoder(mSmartActivity);

            try
            {
                // At most one match is requested; if the list is empty or the lookup throws, the
                // location is left unchanged and the relaunch below still runs.
                List<Address> addresses = geocoder.getFromLocationName(zipcode, 1);

                if (addresses != null && addresses.size() > 0)
                {
                    mLocationManager.setLocation(addresses.get(0));
                }
            }
            catch (IOException e)
            {
                DebugLog.e(e);
            }
        }
        else
        {
            // Input that is not a valid ZIP code, or no input at all, lands here. With location
            // enabled but no fix yet, only a toast is shown, followed by a relaunch. With location
            // disabled, or a fix already present, the settings screen opens instead.
            if (mLocationManager.isLocationEnabled() && !mLocationManager.hasLocationUpdated())
            {
                Toast.makeText(mSmartActivity, "I can not get your location. Please try using a zip code.", Toast.LENGTH_LONG).show();
            }
            else
            {
                // go to the Location settings screen.

                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The same request code is checked in onActivityResult, which relaunches when the
                // user comes back.
                startActivityForResult(locationIntent, 3141);

                // Returns early so the relaunch waits until the settings screen returns.
                return;
            }
        }

        //Either zip code is NOT valid or Zipcode is valid so retrieve locationlist
        relaunchLocationModule(true);

    }

}
