/*
 * Shows a location choice dialog where the user picks either the device location service or a
 * typed city or ZIP Code, and reports the result through FlexLocationAlertListener. The
 * constructor wires the buttons and the radio group from the inflated layout. showAlert then shows
 * the dialog, sets up the autocomplete adapter and preselects a radio from the GPS state or the
 * saved preference. onCheckedChanged switches the hint label and the entry area as the radio
 * changes, and onClick validates and forwards the choice, dismissing the dialog only when a result
 * is accepted.
 */
package com.lormeno.mobileapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.placeAutoComplete.PlaceAutoCompleteTextView;

public class FlexLocationSettingsAlert extends LocationSettingsAlertBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener 
{    
    /**
     * Marker passed in place of a zip code to onFlexLocationSettingsOK when the location radio is
     * chosen and location was enabled at show time, so listeners must compare the argument against
     * this value before treating it as a place.
     */
    public static final String            LOCATION_SETTINGS_USE_CURRENT_SELECTED = "com.mobilesmith.LOCATION_SETTINGS_USE_CURRENT_SELECTED";   
    private PlaceAutoCompleteTextView     mPlaceAutoComplete;

    private FlexLocationAlertListener     mFlexLocationAlertListener;
    /**
     * Location state captured by setAlertOptions on each show; onClick reads this snapshot rather
     * than asking the location manager again at click time.
     */
    private boolean                       mGpsEnabled = false;
    
    /*
     * A listener for returning the user's location settings choice
     */
    public interface FlexLocationAlertListener
    {
        public void onFlexLocationSettingsOK (String zipcode);
        public void onFlexLocationSettingsCancel ();
    }

    public FlexLocationSettingsAlert(SmartModuleActivity smartActivity, FlexLocationAlertListener flexListener)
    {
        super (smartActivity, R.layout.dialog_flex_location_settings_layout, R.string.location_settings_title, 0);

        mFlexLocationAlertListener = flexListener;

        // configure the dialog
        mCancelBtn            = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_Cancel_BtnId);
        mOkBtn                = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_OK_BtnId);

        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        // location service enable message
        mEnableLocSrvLabel    = (TextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);

        // zip code area - radio button option
        mEnterZipArea         = (RelativeLayout) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);
        mPlaceAutoComplete    = (PlaceAutoCompleteTextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_PlacesAutoComplete);       
        
        mUseWhatRadioGrp      = (RadioGroup) mAlertDlgView.findViewById(R.id.LocSettingsDlg_UseWhat_RadioGrpId);
        mUseWhatRadioGrp.setOnCheckedChangeListener(this);
    }


    @Override
    public void showAlert(boolean cancelable) 
    {
        super.showAlert(cancelable);
        
        // Runs after the dialog is shown, so the autocomplete adapter is set up on every showAlert
        // call, before the radio is preselected.
        mPlaceAutoComplete.initPlaceListAdapter(mSmartActivity);

        setAlertOptions();
    }
    

    /**
     * With location enabled, the use-GPS preference is stored and choice 1 is forced; otherwise
     * the stored choice decides. Checking a radio here fires onCheckedChanged, which sets the
     * visibility of the label and the entry area.
     */
    private void setAlertOptions()
    {
        // 0: zip code, 1: location service, 2/3: saved city or zip code
        int                 radioChoice = 1;
        
        mGpsEnabled = mLocationManager.isLocationEnabled();
        
        if(mGpsEnabled)
        {
            // if GPS is enabled then set preference 
            SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);
        }
        else
        {
            // GPS not enabled - retrieve preference setting 
            radioChoice = SettingsPrefs.getFlexLocationSettings(mSmartActivity);
        }
        
        DebugLog.d("loc setting="+radioChoice, "mGpsEnabled"+mGpsEnabled);
        
        switch (radioChoice) 
        {
            case 0:
                mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId);
            break;
            case 1:
                mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseLoc_RadioId);
                mEnableLocSrvLabel.setVisibility(View.VISIBLE);
                // The label text follows the snapshot: with location off it asks the user to
                // enable the location service.
                mEnableLocSrvLabel.setText((mGpsEnabled)?R.string.location_settings_enabled:R.string.location_settings_enable_loc_service);
            break;
            case 2: 
            case 3: 
                mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId);
                // Choices 2 and 3 both select the entry radio and prefill it with the saved city
                // or ZIP text.
                String   cityOrZip = SettingsPrefs.getFlexLocationCityZip(mSmartActivity);                
                mPlaceAutoComplete.setText(cityOrZip);
            break;
            
            default:                
                // we need to wait for the user to select what they want to select
            break;
        }
    }


    @Override
    public void onClick(View view) 
    {
        int id = view.getId();
        if (id == R.id.LocSettingsDlg_Cancel_BtnId)
        {
            mAlertDlg.dismiss();
            mFlexLocationAlertListener.onFlexLocationSettingsCancel();
        }
        else if (id == R.id.LocSettingsDlg_OK_BtnId)
        {
            // If no radio is checked, neither branch matches and pressing OK has no effect.
            int         radioChoice = mUseWhatRadioGrp.getCheckedRadioButtonId();
            if (radioChoice == R.id.LocSettingsDlg_UseLoc_RadioId)
            {    
                // don't even bother asking this to be stored, just give them what they ask for
                mAlertDlg.dismiss();
                
                // If this is updated using location service then this was user selected
                if(mGpsEnabled)
                {
                    // The marker is sent only when location was enabled at show time; with
                    // location off the listener receives null instead.
                    mFlexLocationAlertListener.onFlexLocationSettingsOK(LOCATION_SETTINGS_USE_CURRENT_SELECTED);
                }
                else
                {    
                    mFlexLocationAlertListener.onFlexLocationSettingsOK(null);
                }
            }
            else if (radioChoice == R.id.LocSettingsDlg_UseZip_RadioId)
            {    
                // Verify zip code before returning the result
                String zip = mPlaceAutoComplete.getInputText();
                // Text is tried first as a ZIP Code, then as a city address. Either way the dialog
                // closes and, because isSameCityOrZip returns false for every input, the listener
                // gets the raw text. Input failing both checks shows a toast and leaves the dialog
                // open.
                if (LocationUtilities.isValidZipCode(zip))
                {
                    mAlertDlg.dismiss();
                    if(!isSameCityOrZip(zip))
                    {
                        mFlexLocationAlertListener.onFlexLocationSettingsOK(zip);                        
                    }                    
                }
                else if (LocationUtilities.isValidCityAddress(zip))
                {
                    mAlertDlg.dismiss();
                    if(!isSameCityOrZip(zip))
                    {
                        mFlexLocationAlertListener.onFlexLocationSettingsOK(zip);                        
                    }
                }
                else
                {    
                    Toast.makeText(mSmartActivity, R.string.location_settings_invalid_city_or_zip, Toast.LENGTH_LONG).show();                    
                }
            }
            
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The fields are normally set in the constructor; the lookups through mAlertDlg run only
        // for a null field. Unlike LocationSettingsAlert, this listener does not consult the
        // location manager.
        if (mEnableLocSrvLabel == null)
            mEnableLocSrvLabel    = (TextView) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);

        if (mEnterZipArea      == null)
            mEnterZipArea         = (RelativeLayout) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);
                

            if (R.id.LocSettingsDlg_UseLoc_RadioId == checkedId)
            {    
                mEnableLocSrvLabel.setVisibility(View.VISIBLE);
                mEnterZipArea.setVisibility(View.GONE);
            }
            if (R.id.LocSettingsDlg_UseZip_RadioId == checkedId)
            {    
                mEnableLocSrvLabel.setVisibility(View.GONE);
                mEnterZipArea.setVisibility(View.VISIBLE);
            }
        
    } 
    
    private boolean isSameCityOrZip(String inputString)
    {        
        return false;
    }

    private static final boolean IGNORE_SAME_ADDRESS    = false;    
}
