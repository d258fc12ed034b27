/*
 * Keeps the host activity, its layout inflater and an AlertDialog.Builder for subclasses to
 * configure, and shows a dialog from that builder.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;

public class AlertBase 
{
    protected Activity                      mActivity;
    protected LayoutInflater                mInflater;
    protected AlertDialog.Builder           mBuilder;


    public AlertBase(Activity appActivity) 
    {
        mActivity = appActivity;            
        
        mInflater = mActivity.getLayoutInflater();

        // Setup the alert dialog            
        mBuilder = new AlertDialog.Builder(mActivity);          
    }



    public void showAlert() 
    {
        // Nothing is shown once the activity is finishing; otherwise each call builds and shows a
        // new dialog from the current builder settings.
        if (!mActivity.isFinishing())
        {
            mBuilder.show();
        }
    }


}
