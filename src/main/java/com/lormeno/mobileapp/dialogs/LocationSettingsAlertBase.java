/*
 * Adds to SmartAlertBase the location manager singleton and the shared view fields: radio group,
 * enable-service label, ZIP entry area and OK/Cancel buttons. Both location settings dialogs fill
 * these fields from their own layouts and toggle them in their radio listeners; the base sets only
 * the manager.
 */
package com.lormeno.mobileapp.dialogs;

import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.managers.location.LocationManager;

public class LocationSettingsAlertBase extends SmartAlertBase 
{    
    protected LocationManager                         mLocationManager;
    
    protected RadioGroup                              mUseWhatRadioGrp;
    protected TextView                                mEnableLocSrvLabel;
    protected RelativeLayout                          mEnterZipArea;

    protected Button                                  mCancelBtn;
    protected Button                                  mOkBtn;


    public LocationSettingsAlertBase(SmartModuleActivity smartActivity, int layoutId, int titleId, int iconId)
    {
        super (smartActivity, layoutId, titleId, iconId);

        mLocationManager = LocationManager.getInstance();
    }
}
