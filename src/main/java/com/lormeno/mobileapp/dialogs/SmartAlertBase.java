/*
 * Inflates the given layout into an AlertDialog built once in the constructor, with a title and an
 * optional icon. Subclasses look up their views in mAlertDlgView and use the show and dismiss
 * methods.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

public class SmartAlertBase extends AlertBase 
{    
    protected SmartModuleActivity           mSmartActivity    = null;
    protected AlertDialog                   mAlertDlg         = null;
    protected View                          mAlertDlgView     = null;


    public SmartAlertBase(SmartModuleActivity smartActivity, int layoutId, int titleId, int iconId)
    {
        super (smartActivity);
        mSmartActivity = smartActivity; 

        // and configure all the common settings
        mAlertDlgView = mInflater.inflate(layoutId, null);
        mBuilder.setView(mAlertDlgView).setTitle(titleId);
        // A zero or negative icon id leaves the dialog without an icon; FlexLocationSettingsAlert
        // passes 0.
        if (iconId > 0)
            mBuilder.setIcon(iconId);
        mAlertDlg     = mBuilder.create();
    }


    /**
     * Shows the same dialog instance on each call; unlike AlertBase.showAlert(), it does not check
     * whether the activity is finishing.
     */
    public void showAlert(boolean cancelable)
    {
        mAlertDlg.setCancelable(cancelable);
        mAlertDlg.show();
    }

    public void dismissAlert()
    {
        // Does nothing when the dialog is absent or not showing.
        if (mAlertDlg != null)
        {
            if (mAlertDlg.isShowing())
            {
                mAlertDlg.dismiss();
            }
        }
    }




}
