package com.lormeno.mobileapp.utilities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * A collection of utilities related to working with intents, opening files and sending messages
 */
public class IntentUtils {

    private static String TAG = "IntentUtils"; 
	public static final String YOUTUBE_HOST = "youtube.com",
			VIMEO_HOST = "vimeo.com";
	public static final String GOOGLE_MAPS_PKG = "com.google.android.apps.maps";

    /**
     * Send an intent to either open a file, sent a mail item or other menu-based activity.
     * No additional modifiers are set for the intent.  Useful for non-media based intents.
     * @param parentContext The context that is initiating the send.
     * @param send Intent to be sent.
     * @return True if the intent was sent, false otherwise.
     */
    public static boolean sendIntent(Context parentContext, Intent send) {
    	return sendIntent(parentContext, send, null);
    }

    /**
     * Send an intent to either open a file, sent a mail item or other menu-based activity.
     * @param parentContext The context that is initiating the send.
     * @param send Intent to be sent.
     * @param destinationMimeType The mime type of the file to be opened (or null to open automatically without specifying mime type).
     * @return True if the intent was sent, false otherwise.
     */
    public static boolean sendIntent(Context parentContext, Intent send, String destinationMimeType) {
        boolean rc = false;

        try {
            Log.v(TAG, "Sending intent for " + send.getData());


            if ((destinationMimeType != null) && (destinationMimeType.length() > 0)) {
                Log.v(TAG, "MIME type is" + destinationMimeType);
                // Replaces the data with itself while adding the MIME type, since setData alone
                // would clear a type and setType would clear the data. Throws a
                // NullPointerException when the intent has no data.
                send.setDataAndType(Uri.parse(send.getData().toString()), destinationMimeType);
            }
            // setFlags replaces any flags the caller already set on the intent. Only
            // ActivityNotFoundException is caught here, so other failures reach the caller.
            parentContext.startActivity(send.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND) );
            rc = true;
        }
        catch (ActivityNotFoundException e) {
        	Log.w(TAG, e.getMessage());

            // When the two-argument overload is used, destinationMimeType is null and the toast
            // text ends in "null".
            Toast.makeText(parentContext, "Unable able to find an application that can open datatype "
                    + destinationMimeType, Toast.LENGTH_SHORT).show();
        }

        return rc;
    }
    public static void openBrowser(Context parentContext, String url){
    	// In stand-alone mode nothing is opened and the caller gets no signal.
    	if(!SmartApplication.sAppCredentials.isStandAloneModeEnabled()){
    		url = HttpUtils.validateUrl(url);
    		sendIntent(parentContext, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	}
    }
    public static void openPdfViewer(Context parentContext, String url){
    	url = HttpUtils.validateUrl(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType((Uri.parse(url)),"application/pdf");
        sendIntent(parentContext,intent);    	
    }
    
    public static boolean openYouTube(Context parentContext, String url) {
		boolean rc = false;
		// A plain substring test on the whole URL, so the host names also match when they appear
		// in a path or query.
		if ((url.toLowerCase().contains(YOUTUBE_HOST) || (url.toLowerCase()
				.contains(VIMEO_HOST)))) {

			Uri vidURL = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, vidURL);

			try {
				// sendIntent already catches ActivityNotFoundException and returns false, so this
				// handler does not run for that case.
				rc = sendIntent(parentContext, intent);
			} catch (ActivityNotFoundException ex) {

			}

		}

		return rc;
	}

	/**
	 * Generic method for playing media that requires that the user has an app
	 * for playing the file already installed in order to play it.
	 *
	 * @param parentContext
	 *            The context that is initiating the play media.
	 * @param mediaURL
	 *            The web URL of the file that should be opened in the media
	 *            player.
	 */
	public static void playAudio(Context parentContext, String mediaURL)
			throws ActivityNotFoundException {
		mediaURL = HttpUtils.validateUrl(mediaURL);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse(mediaURL), "audio/*");

		IntentUtils.sendIntent(parentContext, i, null);
	}

	/**
	 * Generic method for playing media that requires that the user has an app
	 * for playing the file already installed in order to play it.
	 *
	 * @param parentContext
	 *            The context that is initiating the play media.
	 * @param mediaURL
	 *            The web URL of the file that should be opened in the media
	 *            player.
	 */
	public static void playVideo(Context parentContext, String mediaURL)
			throws ActivityNotFoundException {
		mediaURL = HttpUtils.validateUrl(mediaURL);
		if (!IntentUtils.openYouTube(parentContext, mediaURL)) {

			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(mediaURL), "video/*");

			IntentUtils.sendIntent(parentContext, i, null);
		}
	}

	public static void sendEmail(Context parentContext, String subject,
			String body) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		// The chooser always shows, even when only one app can handle the send.
		sendIntent(parentContext, Intent.createChooser(i, "Send via"));
	}

	public static void sendEmail(Context parentContext, String[] recipients,
			String subject, String body) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, recipients);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);

		sendIntent(parentContext, Intent.createChooser(i, "Send via"));
	}

	public static void sendSMS(String destinationNumber, String message) {
        SmsManager smsM = SmsManager.getDefault();
        ArrayList<String> parts = smsM.divideMessage(message);
        // divideMessage splits text that is too long for one SMS. The receiver reassembles the
        // parts, and no sent or delivery status is reported back.
        smsM.sendMultipartTextMessage(destinationNumber, null, parts, null, null);
	}
	public static boolean verifyActivityForIntent(Context pContext, Intent pIntent){
		PackageManager packageManager = pContext.getPackageManager();
    	// Returns null when no installed activity matches. That covers the package restriction set
    	// with setPackage.
    	ComponentName rc = pIntent.resolveActivity(packageManager);
		return (rc != null);
	}

	/**
	 * Starts Google Maps navigation to the given address.
	 */
	public static void showGoogleMaps(Context pContext, String pAddress){
		if(TextUtils.isEmpty(pAddress)){
			CharSequence text = pContext.getText(R.string.Invalid_address);
	        int duration = Toast.LENGTH_SHORT;
			Toast.makeText(pContext, text, duration).show();
			return;
		}

		// The address is escaped before it goes into the URI, so characters like '&' or '#' stay
		// part of it.
		String uriStr = String.format("google.navigation:q=%s", Uri.encode(pAddress));
    	Uri uri = Uri.parse(uriStr);
		DebugLog.d("uriStr="+uriStr);

		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		mapIntent.setPackage(GOOGLE_MAPS_PKG);

		if (verifyActivityForIntent(pContext, mapIntent)) {
			// Checked first because startActivity would throw when Maps is missing; here a toast
			// shows instead.
			pContext.startActivity(mapIntent);
		}else{
			CharSequence text = pContext.getText(R.string.Maps_app_not_found);
	        int duration = Toast.LENGTH_SHORT;
			Toast.makeText(pContext, text, duration).show();
		}
	}
}
