package com.lormeno.mobileapp.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.dialogs.GcmReceivedAlert;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.gcm.MSGcmRegistrationIntentService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Encapsulates GCM functions such as registration and receive push
 * notifications
 */
public class GCMManager
{
	/**
	 * Bundle keys read from incoming push payloads. Each sender uses its own key set, and
	 * determineGcmFrom tells the senders apart by these keys.
	 */
	public static final String KEY_GIMBAL_NOTIF_TL = "TL";
	public static final String KEY_GIMBAL_NOTIF_DESC = "DESC";
	public static final String KEY_GIMBAL_NOTIF_URL = "URL";
	public static final String KEY_GIMBAL_NOTIF_NT = "NT";
	public static final String VALUE_GIMBAL_NOTIF_NT = "IC"; // instant push type

	public static final String KEY_MOBILE_SMITH_NOTIF_MSG = "Message";
	public static final String KEY_MOBILE_SMITH_NOTIF_BADGE = "Badge";

	public static final String KEY_CELLFORCE_NOTIF_TITLE = "title";
	public static final String KEY_CELLFORCE_NOTIF_DESC = "description";
	public static final String KEY_CELLFORCE_NOTIF_URL = "url";
	public static final String KEY_FROM_CELLFORCE = "sender";
	public static final String VALUE_FROM_CELLFORCE = "cellforce";

	/**
	 * Source codes returned by determineGcmFrom and switched on in processReceivedMessage.
	 */
	public static final int MSG_FROM_UNKNOWN = 0;
	public static final int MSG_FROM_MOBILESMITH = 1;
	public static final int MSG_FROM_CELLFORCE = 2;
	public static final int MSG_FROM_GIMBAL = 3;

	// IntentFilter actions and intent keys for broadcasting a received message, for example for when target activity is in foreground.
	public static final String GCM_ACTION_MESSAGE_RECEIVED = "gcm_action_message_received";

	public static final String GCM_INTENTKEY_ACTION = "gcm_intent_key_action";
	public static final String GCM_INTENTKEY_TITLE = "gcm_intent_key_title";
	public static final String GCM_INTENTKEY_MSG = "gcm_intent_key_msg";
	public static final String GCM_INTENTKEY_DEEPLINK = "gcm_intent_key_deeplink";

	private ActivityBase mActivity;
	private boolean mGcmPromptReceiverRegistered = false;

    /**
     * Context and instance
     */
    private static Context sContext;
    /**
     * Lazily created singleton. Creation is not synchronized, so first use should happen on one
     * thread.
     */
    private static GCMManager self;

	/**
	 * BroadcastReceiver handler for when a gcm push is received and the targeted
	 * SmartModuleActivity is in the foreground
	 */
	private BroadcastReceiver mGcmPromptReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent i)
		{
			if (DebugLog.isInDebugMode()) DebugLog.d("+++", "onReceive()", c, i, "---");

            String action = i.getStringExtra(GCM_INTENTKEY_ACTION);
            String title = i.getStringExtra(GCM_INTENTKEY_TITLE);
            String msg = i.getStringExtra(GCM_INTENTKEY_MSG);
            String url = i.getStringExtra(GCM_INTENTKEY_DEEPLINK);

            if (GCM_ACTION_MESSAGE_RECEIVED.equals(action))
            {
				GcmReceivedAlert alert = new GcmReceivedAlert(mActivity, title, msg, url);
                alert.showAlert();
            }
		}
	};

    /**
     * Get Instance of the GCMManager
     * @param context application context
     * @return the instance of GCMManager
     */
    public static GCMManager getInstance(Context context)
    {
        // Overwritten on every call, so all later calls use the last context passed in. Callers
        // should pass the application context.
        sContext = context;

        if (self == null)
        {
            self = new GCMManager();
        }

        return self;
    }

    private GCMManager()
    {

    }

	/**
	 * Check device for Play Services APK. If check succeeds, return true. If check fails, return false
	 */
	private boolean checkPlayServices()
	{
		boolean status = false;
		GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
		int resultCode = gapi.isGooglePlayServicesAvailable(sContext);

		DebugLog.d("resultCode=" + resultCode);
	    if (resultCode == ConnectionResult.SUCCESS)
	    {	// has Google Play Services support and is updated
	    	status = true;
	    }
	    else
	    {
	    	int errRes = R.string.Google_Play_Services_error;

	    	if (!gapi.isUserResolvableError(resultCode))
	    	{	// is NOT a recoverable error
	    		errRes = R.string.GCM_not_supported;
	    	}

	    	Toast.makeText(sContext, errRes, Toast.LENGTH_LONG).show();
	    	DebugLog.d("err=" + sContext.getString(errRes));
	    }

	    return status;
	}
	/**
	 * Register GCM if user has not yet registered GCM previously.
	 */
	public void registerGcmServerIfNotRegistered()
	{
		// Registered means a non-empty token is stored in prefs. A stored empty token counts as
		// not registered.
		if (!isGcmRegistered())
		{
			registerGcmServer();
		}
	}

	// register device token from GCM server
	public void registerGcmServer()
	{
		String senderId = getGcmSenderId();

		// Without a sender id, registration stops here with a Toast and the service is never
		// started.
		if (TextUtils.isEmpty(senderId))
		{
			Toast.makeText(sContext, R.string.Invalid_GCM_sender_id, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (checkPlayServices())
			{	// has Google Play Services support and is updated

				// Start IntentService to register this application with GCM Server.
				Intent intent = new Intent(sContext, MSGcmRegistrationIntentService.class);
				intent.putExtra(MSGcmRegistrationIntentService.KEY_SENDER_ID, senderId);
				sContext.startService(intent);
			}
		}
	}

	private void gcmUnregistered()
	{
	}

	// called once a GCM token has been obtained
	public void onGcmServerRegistered(String gcmToken)
	{
		// The token is saved before the back-office and Cellforce registrations, so those steps
		// can read it from prefs.
		saveGcmToken(gcmToken);
		// we have a GCM token, now register to MCDB
		
		SmartApplication.sAppCredentials.registerDeviceToMCDBackOffice(true); 
		
		if (SmartApplication.sAppCredentials.isCellforceEnabledInApp())
		{
			// register device with Cellforce
            CellforceManager cellforceManager = CellforceManager.getInstance();

            if (cellforceManager != null)
            {
                cellforceManager.registerDevice();
            }
            else
            {
                DebugLog.v("cellforceManager IS null");
            }
		}
	}

	public boolean isGcmRegistered()
	{
		return !TextUtils.isEmpty(getGcmToken());
	}

	public String getGcmToken()
	{
        AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(sContext);
		return prefs.getGcmToken();
	}

	public void saveGcmToken(String token)
	{
        AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(sContext);
        prefs.saveGcmToken(token);
	}

	public String getGcmSenderId()
	{
		String senderId = null;

        AppConfigDataPrefs accdPrefs = AppConfigDataPrefs.getInstance(sContext);
		AndroidAppConfigJsonData configData = accdPrefs.getAppConfigDataFromPrefs();

		if ((configData != null) &&
				(configData.applicationConfigData != null) &&
				(configData.applicationConfigData.configData != null))
		{
			senderId = configData.applicationConfigData.configData.gcmSenderId;				
		}

		return senderId; // null if senderId is not supplied
	}

	public void registerGcmPromptReceiver(ActivityBase activity)
	{
		mActivity = activity;

		// The flag stops the receiver from being registered twice. A later call only swaps the
		// activity the alert is shown on.
		if (!mGcmPromptReceiverRegistered)
		{
			mGcmPromptReceiverRegistered = true;

			// IntentFilter for listening on actions when a gcm push is received and the targeted
            // SmartModuleActivity is in the foreground
            final IntentFilter filter = new IntentFilter();
            filter.addAction(GCM_ACTION_MESSAGE_RECEIVED);

        	LocalBroadcastManager.getInstance(mActivity).registerReceiver(mGcmPromptReceiver, filter);
		}
	}

	public void unregisterGcmPromptReceiver()
	{
		// Uses mActivity, so registerGcmPromptReceiver must have been called first.
		mGcmPromptReceiverRegistered = false;
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mGcmPromptReceiver);
	}
	
	/**
	 * Process a gcm message just received
	 * @param from Message source
	 * @param data Message content.
	 */
	public void processReceivedMessage(String from, Bundle data)
	{
		int gcmFrom = determineGcmFrom(from, data);
		DebugLog.d("gcmFrom=" + gcmFrom);
		
		if (gcmFrom == MSG_FROM_UNKNOWN)
		{
			// log error
			DebugLog.d("Notification source unknown");
		}
		else if (gcmFrom == MSG_FROM_GIMBAL)
		{   // message from Gimbal
			String title = data.getString(KEY_GIMBAL_NOTIF_TL);
			String desc = data.getString(KEY_GIMBAL_NOTIF_DESC);

			// default is just to log the message for debugging
			DebugLog.d("Gimbal gcm received: from=" + from + ", title=" + title + ", desc=" + desc);
		}
		else if (gcmFrom == MSG_FROM_CELLFORCE && AppUtility.isValidString(data.getString(KEY_CELLFORCE_NOTIF_URL)))
		{	// Message from Cellforce and specified deep link
			DebugLog.d("Message from Cellforce with deeplink");
			String title = data.getString(KEY_CELLFORCE_NOTIF_TITLE);
			String desc = data.getString(KEY_CELLFORCE_NOTIF_DESC);
			String urlStr = data.getString(KEY_CELLFORCE_NOTIF_URL);

			// The push is dropped when both title and description are empty.
			if (AppUtility.isValidString(title) || AppUtility.isValidString(desc))
			{	// skip if no title and description
				if (UriUtils.isValidDeeplinkURI(Uri.parse(urlStr)))
				{	// notification contains a valid deeplink URL
					if (SmartModuleActivity.isActivityInForegd())
					{	// broadcast message to target activity to perform the deep link event
						broadcastGcmReceived(title, desc, urlStr);
					}
					else
					{	// send notification to the status bar
						SmartNotification sn = new SmartNotification(sContext);
						sn.sendNotification(title, desc, urlStr);
					}
				}
				else
				{
					Toast.makeText(sContext, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{	// use default handling for MobileSmith or Cellforce notifications
			String title = null;
			String desc = null;
			// This stays null on the default path, so these notifications carry no deep link.
			String deeplinkUrl = null;

			switch (gcmFrom)
			{
			case MSG_FROM_MOBILESMITH:
				{
					title = SmartApplication.getAppName();
					desc = data.getString(KEY_MOBILE_SMITH_NOTIF_MSG);
					String badge = data.getString(KEY_MOBILE_SMITH_NOTIF_BADGE);

					DebugLog.d("gcmFrom=MSG_FROM_MOBILESMITH", "title=" + title, ", desc=" + desc, "badge=" + badge);

					if (SmartModuleActivity.isActivityInForegd())
					{	// broadcast message to target activity
						broadcastGcmReceived(title, desc, deeplinkUrl);
					}
					else
					{	// send notification to the status bar
						SmartNotification sn = new SmartNotification(sContext);
						sn.sendNotification(title, desc, deeplinkUrl, badge);
					}
				}
				break;

			case MSG_FROM_CELLFORCE:
				{
					DebugLog.d("gcmFrom=MSG_FROM_CELLFORCE");
					title = data.getString(KEY_CELLFORCE_NOTIF_TITLE);
					desc = data.getString(KEY_CELLFORCE_NOTIF_DESC);

					if (SmartModuleActivity.isActivityInForegd())
					{	// broadcast message to target activity
						broadcastGcmReceived(title, desc, deeplinkUrl);
					}
					else
					{	// send notification to the status bar
						SmartNotification sn = new SmartNotification(sContext);
						sn.sendNotification(title, desc, deeplinkUrl);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Determine the source of the message received
	 * @param from Message source
	 * @param data Data portion of the message
	 * @return MSG_FROM_CELLFORCE, MSG_FROM_GIMBAL or MSG_FROM_MOBILESMITH, otherwise MSG_FROM_UNKNOWN
	 */
	public int determineGcmFrom(String from, Bundle data)
	{
		int result = MSG_FROM_UNKNOWN;
		
		if (data != null)
		{
			if (data.containsKey(KEY_FROM_CELLFORCE) && VALUE_FROM_CELLFORCE.equals(data.getString(KEY_FROM_CELLFORCE)))
			{
				result = MSG_FROM_CELLFORCE;
			}
			else if (isGimbalInstantPush(from, data))
			{
				result = MSG_FROM_GIMBAL;
			}
			else if (data.containsKey(KEY_MOBILE_SMITH_NOTIF_MSG) &&
				data.containsKey(KEY_MOBILE_SMITH_NOTIF_BADGE))
			{
				result = MSG_FROM_MOBILESMITH;
			}
		}
		
		return result;
	}

	public boolean isGimbalInstantPush(String from, Bundle data)
	{
		boolean result = false;
		getGcmSenderId();
		
		// A Gimbal instant push must have TL, DESC and NT, with NT equal to "IC". The from
		// argument is not checked.
		if (data.containsKey(KEY_GIMBAL_NOTIF_TL) &&
			data.containsKey(KEY_GIMBAL_NOTIF_DESC) &&
			data.containsKey(KEY_GIMBAL_NOTIF_NT) &&
			VALUE_GIMBAL_NOTIF_NT.equals(data.getString(KEY_GIMBAL_NOTIF_NT))
			)
		{
			result = true;
		}

		return result;
	}
	/**
	 * Broadcast message received target SmartModuleActivity
	 */
	private void broadcastGcmReceived(String title, String message, String deepLinkUrl)
	{
		Intent i = new Intent(GCM_ACTION_MESSAGE_RECEIVED);
		i.putExtra(GCM_INTENTKEY_ACTION, GCM_ACTION_MESSAGE_RECEIVED);
		
		if (!TextUtils.isEmpty(title))
		{
			i.putExtra(GCM_INTENTKEY_TITLE, title);
		}
		if (!TextUtils.isEmpty(message))
		{
			i.putExtra(GCM_INTENTKEY_MSG, message);
		}
		if (!TextUtils.isEmpty(deepLinkUrl))
		{
			i.putExtra(GCM_INTENTKEY_DEEPLINK, deepLinkUrl);
		}

		LocalBroadcastManager.getInstance(sContext).sendBroadcast(i);
	}
}
