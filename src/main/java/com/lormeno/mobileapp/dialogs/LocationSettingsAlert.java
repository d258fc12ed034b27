/*
 * Shows a location settings dialog that offers either the device location or a typed ZIP Code, and
 * returns the choice through ILocationsAlertListener. The constructor builds the views and
 * preselects a radio from the location manager, and the radio listener keeps the hint label and
 * the ZIP entry area in step. onClick passes null for the location choice or the validated,
 * trimmed ZIP Code, and keeps the dialog open on an invalid ZIP Code.
 */
package com.lormeno.mobileapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.managers.location.LocationUtilities;

public class LocationSettingsAlert extends LocationSettingsAlertBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener 
{    
    private EditText                      mEnterZipEd;
 
    /**
     * Called once when a button closes the dialog; an invalid ZIP Code closes nothing and produces
     * no callback.
     */
    private ILocationsAlertListener       mLocationsAlertListener;

    /*
     * A listener for returning the user's location settings choice
     */
    public interface ILocationsAlertListener
    {
        public void onDialogClickOK (String zipcode);
        public void onDialogClickCancel ();
    }

    public LocationSettingsAlert(SmartModuleActivity smartActivity, ILocationsAlertListener locationsListener)
    {
        super (smartActivity, R.layout.dialog_location_settings_layout, R.string.location_settings_title, R.drawable.ic_location);

        mLocationsAlertListener = locationsListener;
        configureLocationsDialog();

    }

    private void configureLocationsDialog()
    {
        // configure the dialog
        mCancelBtn            = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_Cancel_BtnId);
        mOkBtn                = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_OK_BtnId);

        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        // location service enable message
        mEnableLocSrvLabel    = (TextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);

        // zip code area - radio button option
        mEnterZipArea         = (RelativeLayout) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);
        mEnterZipEd           = (EditText) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnterZip_EdTextId);        

        // user selection radio buttons
        mUseWhatRadioGrp      = (RadioGroup) mAlertDlgView.findViewById(R.id.LocSettingsDlg_UseWhat_RadioGrpId);
        // The listener is attached before the initial check below, so that check runs
        // onCheckedChanged and sets the visibility of the label and the entry area.
        mUseWhatRadioGrp.setOnCheckedChangeListener(this);

        // try location and see if we get one
        if (mLocationManager.isLocationEnabled()                &&
            mLocationManager.hasLocationUpdated())
        {
            mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseLoc_RadioId);
            mEnableLocSrvLabel.setVisibility(View.GONE);
        }
        else
            mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId); // show enter ZIP Code area

    }


    @Override
    public void onClick(View view) 
    {
        int id = view.getId();
        if (id == R.id.LocSettingsDlg_Cancel_BtnId)
        {
            mAlertDlg.dismiss();
            mLocationsAlertListener.onDialogClickCancel();
        }
        else if (id == R.id.LocSettingsDlg_OK_BtnId)
        {
            int         radioChoice = mUseWhatRadioGrp.getCheckedRadioButtonId();
            if (radioChoice == R.id.LocSettingsDlg_UseLoc_RadioId)
            {    
                // don't even bother asking this to be stored, just give them what they ask for
                mAlertDlg.dismiss();
                // Null tells the listener to use the device location rather than a ZIP Code.
                mLocationsAlertListener.onDialogClickOK(null);
            }
            else if (radioChoice == R.id.LocSettingsDlg_UseZip_RadioId)
            {    
                // Verify zip code before returning the result
                String zip = (mEnterZipEd.getText().toString()).trim();
                if (LocationUtilities.isValidZipCode(zip))
                {
                    mAlertDlg.dismiss();
                    mLocationsAlertListener.onDialogClickOK(zip);
                }
                else
                {    
                    Toast.makeText(mSmartActivity, R.string.location_settings_invalid_zip, Toast.LENGTH_LONG).show();                    
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // configureLocationsDialog sets these fields before any check fires; the lookups through
        // mAlertDlg only cover a null field.
        if (mEnableLocSrvLabel == null)
            mEnableLocSrvLabel    = (TextView) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);

        if (mEnterZipArea      == null)
            mEnterZipArea         = (RelativeLayout) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);
                

        if (R.id.LocSettingsDlg_UseLoc_RadioId == checkedId)
        {    
            // With location disabled, picking location shows the enable hint and hides the zip area.
            if (mLocationManager.isLocationEnabled())
            {
                // With location enabled, the hint shows only until a location update has arrived;
                // the ZIP area is hidden in both branches.
                mEnableLocSrvLabel.setVisibility(mLocationManager.hasLocationUpdated()?   View.GONE:View.VISIBLE);
                mEnterZipArea.setVisibility(View.GONE);
            }
            else
            {
                mEnableLocSrvLabel.setVisibility(View.VISIBLE);
                mEnterZipArea.setVisibility(View.GONE);
            }
        }
        if (R.id.LocSettingsDlg_UseZip_RadioId == checkedId)
        {    
            mEnableLocSrvLabel.setVisibility(View.GONE);
            mEnterZipArea.setVisibility(View.VISIBLE);
        }
    } 
    
    
}
