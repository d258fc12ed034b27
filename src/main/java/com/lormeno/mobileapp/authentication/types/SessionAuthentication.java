/*
 * Checks the base class's response as a session login, where a status of "SUCCESS" in any letter
 * case counts. From splash the user goes to the home module. Otherwise the remote sync service can
 * be started before returning to the previous screen.
 */
package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SessionAuthentication extends Authentication {
	
	public SessionAuthentication(Activity act, 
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
						   (mResponseData.status != null) &&   
						   ("SUCCESS".equalsIgnoreCase(mResponseData.status));
		
		if (bSuccess) {
			authenticationSuccessful(); 
			
			if (bLaunchedFromSplash) {
        		launchHomeScreenModule();
        	} else {
        		// Sync starts only when the sync flag was passed in and the flow did not begin at
        		// the splash screen.
        		if (bSyncService) {
	       			 DCMSyncRemoteSvrService.startSyncServerService(mActivity, "dcm_sync_remote_server");
	       		}
        		
        		setIsUserAuthModule(false);
        		popBackStack(); 
        	}		
			
		} else {
			authenticationFailure(); 
		}
		
		// The base implementation runs for both outcomes.
		super.setAuthenticated(view);
	}

}
