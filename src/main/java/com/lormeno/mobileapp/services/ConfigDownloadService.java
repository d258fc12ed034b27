/*
 * Downloads configuration JSON in a background intent service and reports it by local broadcast.
 * The static helpers strip "amp;" from the URL, put the request kind under "service_request", the
 * URL under "service_extra1" and the mbo id under "service_extra2", then start the service.
 * doIntentServiceJob reads the same two extras, compares mServiceRequest against the three request
 * constants, fetches the URL through DownloadConfigRequest and broadcasts the response with the
 * request kind and mbo id; a kind matching none of the constants does nothing.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ConfigDownloadService extends SmartIntentServiceBase
{
	/**
	 * Request kinds sent as the "service_request" extra and matched against mServiceRequest in
	 * doIntentServiceJob.
	 */
	public static final String DOWNLOAD_MODULE_CONFIG_JSON = "download_module_config_json";
	public static final String DOWNLOAD_FLYOUT_MENU_CONFIG = "download_flyout_menu_config";
	public static final String DOWNLOAD_INSTRUCTION_MODULE_CONFIG = "download_instruction_module_config";

	@Override
	protected void doIntentServiceJob(Intent intent)
	{
		String configUrl = intent.getStringExtra("service_extra1");
		String mboId = intent.getStringExtra("service_extra2");
		DebugLog.d("mboId="+mboId, "configUrl="+configUrl);
		
		// Module config broadcasts with a final argument of true; the flyout menu and instruction
		// kinds share the next branch and pass false.
		if (DOWNLOAD_MODULE_CONFIG_JSON.equals(mServiceRequest))
		{
			// When AppUtility.isValidString rejects the URL, nothing is fetched or broadcast, so a
			// waiting listener gets no reply.
			if (AppUtility.isValidString(configUrl))
			{
				DownloadConfigRequest moduleConfigRequest = new DownloadConfigRequest(this, configUrl, mboId);
				// The makeRequest result goes to the broadcast unchanged, whatever it holds after
				// a failed request.
				String configJsonStr = moduleConfigRequest.makeRequest();
				sendLocalBroadcast(mServiceRequest, configJsonStr, mboId, true);
			}
		}
		else if (DOWNLOAD_FLYOUT_MENU_CONFIG.equals(mServiceRequest) ||
				 DOWNLOAD_INSTRUCTION_MODULE_CONFIG.equals(mServiceRequest))
		{
			if (AppUtility.isValidString(configUrl))
			{
				DownloadConfigRequest request = new DownloadConfigRequest(this, configUrl, mboId);
				String configJsonStr = request.makeRequest();
				sendLocalBroadcast(mServiceRequest, configJsonStr, mboId, false);
			}
		}
	}

	// module config download
	public static void downloadConfigJson(Context context, String url, String mboId)
	{
	    Intent intent = new Intent(context, ConfigDownloadService.class);
	    // Strips every "amp;" so an HTML-escaped "&amp;" becomes "&"; this also removes the text
	    // from anywhere else in the URL.
	    url = url.replace("amp;", "");
	    
        // Unlike downloadConfigJsonForRequest, the service is started without checking the URL;
        // the job itself then skips an invalid one.
        intent.putExtra("service_request", DOWNLOAD_MODULE_CONFIG_JSON);
        intent.putExtra("service_extra1", url);
        intent.putExtra("service_extra2", mboId);
        context.startService(intent);
	}

	// config json download for the given service request
	public static void downloadConfigJsonForRequest(Context context, String url, String mboId, String requestid)
	{
		Intent intent = new Intent(context, ConfigDownloadService.class);
		
		// An invalid URL starts no service at all; requestid is passed as given, so a value other
		// than the three constants starts a job that does nothing.
		if (AppUtility.isValidString(url))
		{
			url = url.replace("amp;", "");
			intent.putExtra("service_request", requestid);
			intent.putExtra("service_extra1", url);
			intent.putExtra("service_extra2", mboId);
			context.startService(intent);
		}
	}
}
