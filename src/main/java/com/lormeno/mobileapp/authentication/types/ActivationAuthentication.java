/*
 * Checks the server response held by the base class as an activation result. A success value of 1
 * stores the activated flag and moves the user on; anything else, including no response, reports
 * failure.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ActivationAuthentication extends Authentication {

    public ActivationAuthentication(Activity act, 
    										OnModuleLoaderStateChange module, 
    										boolean bSplash,  
    										boolean bSync, 	
    										String  callbackKey) {
    	super(act, module, bSplash, bSync, callbackKey);
    }

 		
	@Override
	protected void setAuthenticated(View view) {
		DebugLog.method(7, view, mResponseData, mActivity); 
		
		boolean bActivated = (mResponseData != null) && 
			                 (mResponseData.success == 1);
		
		if (bActivated) {
			authenticationSuccessful();
			AuthenticationManager.commitActivated(mActivity, true);
        	setIsUserAuthModule(true);  
        	// From the splash screen the home module is launched; otherwise the previous screen is
        	// restored by popping the back stack.
        	if (bLaunchedFromSplash) {
        		launchHomeScreenModule();
        	} else {
        		popBackStack();
        	}
        	
		} else {
			authenticationFailure();
		}
		
		// The base implementation runs on both branches, after success or failure has been
		// reported.
		super.setAuthenticated(view);
	}

	
}
