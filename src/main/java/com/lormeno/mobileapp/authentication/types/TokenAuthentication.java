/*
 * Checks the base class's response as a token login. Success must be 1 and the token must pass
 * AppUtility.isValidString. The token is then stored, a session timer started, and the user sent
 * home or back.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class TokenAuthentication extends Authentication {
	
	public TokenAuthentication(Activity act, 
			            			OnModuleLoaderStateChange module, 
			            			boolean bSplash,  
			            			boolean bSync, 	 
			            			String  callbackKey) {
     	super(act, module, bSplash, bSync, callbackKey);
	}
	
	@Override
	protected void setAuthenticated(View view) {
		DebugLog.method(7, view); 

		boolean bSuccess = (mResponseData != null) &&
							(mResponseData.success == 1); 
		
		if (bSuccess) {
			// A success flag of 1 with an invalid token still fails, reported the same way as a
			// failed flag.
			bSuccess = (AppUtility.isValidString(mResponseData.token)); 
			if (bSuccess) {
				authenticationSuccessful(); 
		
				AuthenticationManager.commitAuthToken(mActivity, mResponseData.token);
				AuthenticationManager.startSessionTimer(mActivity);
	 			
	 			setIsUserAuthModule(false);
	 			
	 			if (bLaunchedFromSplash) {
	 				launchHomeScreenModule();
	        	} else {
	        		popBackStack(); 
	        	}			
			}
			else {
				authenticationFailure(); 
			}
		} else {
			authenticationFailure(); 
		}
		
		// The base implementation runs for both outcomes.
		super.setAuthenticated(view);
	}

}
