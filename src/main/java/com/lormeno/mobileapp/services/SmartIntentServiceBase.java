package com.lormeno.mobileapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Base class for {@link android.app.IntentService}.
 *
 */
public abstract class SmartIntentServiceBase extends IntentService {

    /**
     * The simple class name is passed to IntentService as the worker thread name for every
     * subclass.
     */
    private static final String TAG = SmartIntentServiceBase.class.getSimpleName();

    // Service constants
    public static final String SERVICE_REQUEST = "service_request";
    public static final String SERVICE_RESULT = "service_result";
    public static final String SERVICE_DATA = "service_data";
    public static final String SERVICE_MBOID = "service_mboid";
    public static final String SERVICE_INTERVAL = "service_interval";
    /**
     * Meaning of the generic extras is defined per subclass, for example the mboId for overlays
     * and the content URL for DCM downloads.
     */
    public static final String SERVICE_EXTRA1 = "service_extra1";
    public static final String SERVICE_EXTRA2 = "service_extra2";

    protected SmartApplication mApplication = null;
    protected String mServiceRequest = null;

    /**
     * Constructor
     */
    public SmartIntentServiceBase() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        DebugLog.method(7);
        super.onCreate();
        // Subclasses rely on mApplication being set here, before any intent is handled on the
        // worker thread.
        mApplication = (SmartApplication)getApplication();
    }

    @Override
    public void onDestroy() {
        DebugLog.method(7);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored before the job runs so subclasses can read the request type during
        // doIntentServiceJob.
        mServiceRequest = intent.getStringExtra(SERVICE_REQUEST);
        doIntentServiceJob(intent);
    }

    /**
     * All child classes must implement the service job functions
     *
     * @param intent  the incoming intent to process
     */
    protected abstract void doIntentServiceJob(Intent intent);

    /**
     * Utility for sending a result broadcast. The Action is the ServiceRequest, plus the MboID
     * when addMboIdToAction is set and the MboID is valid.
     * @param serviceRequest service request ID string
     * @param resultMsg message regarding result of service or interim message
     * @param mboId used in action String
     * @param addMboIdToAction whether the MboID is appended to the action
     */
    protected void sendLocalBroadcast(String serviceRequest, String resultMsg, String mboId, boolean addMboIdToAction) {
        String action = serviceRequest;
        // An invalid mboId is left off the action but is still added as the SERVICE_MBOID extra.
        if (AppUtility.isValidString(mboId) && addMboIdToAction) {
            action += mboId;
        }
        Intent intent = new Intent(action);
        intent.putExtra(SERVICE_REQUEST, serviceRequest);
        if (resultMsg != null) {
            intent.putExtra(SERVICE_RESULT, resultMsg);
        }
        intent.putExtra(SERVICE_MBOID, mboId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
