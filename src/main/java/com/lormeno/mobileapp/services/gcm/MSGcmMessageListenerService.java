package com.lormeno.mobileapp.services.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Class to extend GcmListenerService, called upon message receipt.
 * Messages are handed to the GCMManager for processing.
 *
 */
public class MSGcmMessageListenerService extends GcmListenerService {

    /**
     * Called to process messages as they are received.
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        DebugLog.d("from=" + from);
        GCMManager gcmManager = GCMManager.getInstance(this);
        // All message handling, including sender checks, is left to GCMManager; nothing is
        // filtered here.
        gcmManager.processReceivedMessage(from, data);
    }
}
