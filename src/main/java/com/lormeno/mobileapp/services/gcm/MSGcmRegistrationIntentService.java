package com.lormeno.mobileapp.services.gcm;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.services.SmartIntentServiceBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Gets this app instance's push token for the sender id in KEY_SENDER_ID and hands it to
 * GCMManager, which stores it and registers the device with the back office.
 */
public class MSGcmRegistrationIntentService extends SmartIntentServiceBase {

    public static final String KEY_SENDER_ID = "key_sender_id";

    @Override
    protected void doIntentServiceJob(Intent intent) {
        // The sender id is read only from the starting intent. A fetch that fails for any reason
        // is caught below and leaves token null.
        String senderId = intent.getStringExtra(KEY_SENDER_ID);
        String token = null;
        try {
            token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (Exception e) {
            // the push service may be unreachable; then no token is stored
            DebugLog.e(e);
        }
        // token is still null here when the fetch threw.
        DebugLog.d("senderId=" + senderId, "token=" + token);

        // Only a non-blank token reaches GCMManager, so a failed or empty fetch makes no call
        // there.
        if (AppUtility.isValidString(token)) {
            GCMManager.getInstance(mApplication).onGcmServerRegistered(token);
        }
    }
}
