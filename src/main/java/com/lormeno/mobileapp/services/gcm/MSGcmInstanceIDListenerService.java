package com.lormeno.mobileapp.services.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Class to extend InstanceIDListenerService, called when GCM Token is updated.
 * It will trigger GCM server registration.
 *
 */
public class MSGcmInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Register again with the GCM server
        DebugLog.d("onTokenRefresh: InstanceID token is updated");
        // A refreshed token invalidates the earlier registration, so the app server must be told
        // again.
        GCMManager.getInstance(this).registerGcmServer();
    }
}
