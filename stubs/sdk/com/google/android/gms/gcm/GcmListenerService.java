// Stand-in for Google Play services' GcmListenerService: hands a delivered push message to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Service receiving push messages. A message is delivered by starting the service with the
 * message's data as intent extras and the sender id under {@link #EXTRA_FROM}.
 */
public abstract class GcmListenerService extends Service {

    public static final String EXTRA_FROM = "from";

    /**
     * @param from sender id of the message
     * @param data the message's key/value pairs
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = (intent != null) ? intent.getExtras() : null;
        if (extras != null) {
            Bundle data = new Bundle(extras);
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            // This runs on the main thread, while the library calls onMessageReceived on a
            // background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
