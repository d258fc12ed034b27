/*
 * Downloads one module's list content in the background, stores it in that module's ListData table
 * and announces the outcome. The job needs a non-null content URL, a non-empty mbo id and a saved
 * module config JSON; if any is missing it returns without broadcasting. For module types other
 * than RSS and YouTube, the URL gets an auth token and, when location is enabled, the current
 * coordinates. ContentManager returns the rows; the row count, or -1 for failure, becomes
 * "key_list_content_status" in a broadcast sent on two actions, and custom alerts are processed
 * afterwards. The static helpers start the job.
 */
package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.providers.ClassificationsProviderBase;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContentDownloadService extends SmartIntentServiceBase
{
	/**
	 * Read with a default of false, so the overload without a force flag never forces a download.
	 */
	protected static final String KEY_FORCE_DOWNLOAD = "key_force_download";
	
	/**
	 * Set during each job and read by getModuleType, processCustomAlerts and
	 * storeRemoteContentsData, so mMboId must be assigned before those run.
	 */
	protected String mModuleType;
	protected String mMboId;
	public String rootNodeId;

	@Override
	protected void doIntentServiceJob(Intent intent)
	{
		DebugLog.startPerformance();
		
		boolean forceDownload = intent.getBooleanExtra(KEY_FORCE_DOWNLOAD, false);
		String contentUrl = intent.getStringExtra("service_extra1");
		if (contentUrl != null)
		{
			mMboId = intent.getStringExtra("service_extra2");
			if (!TextUtils.isEmpty(mMboId))
			{
				ModuleConfigJsonPrefs config_json_prefs = ModuleConfigJsonPrefs.getInstance(this);
				JSONObject configJO = config_json_prefs.getModuleConfigJsonObject(mMboId);
				if (configJO != null)
				{
					ConfigJsonDCMData configData = new ConfigJsonDCMData(configJO, false);
					// getModuleType returns null when no config row exists; null matches neither
					// RSS nor YouTube, so the token is still added.
					mModuleType = getModuleType();

					if(!"RSS".equals(mModuleType) && !"YouTube".equals(mModuleType))
					{
						contentUrl = AuthenticationManager.addTokenToContentUrl(mApplication, contentUrl);
						// Coordinates start at zero, but the URL only gets them when location is
						// enabled, so a disabled location leaves the URL without coordinates.
						LocationHolder location = new LocationHolder();
						location.latitude = 0;
						location.longitude = 0;

						LocationManager locMgr = LocationManager.getInstance();
						if (locMgr != null && locMgr.isLocationEnabled()) {
							location.latitude = locMgr.getCurrentLatitude();
							location.longitude = locMgr.getCurrentLongitude();
							contentUrl = HttpUtils.addLatLongToContentUrl(contentUrl, location.latitude, location.longitude);
						}

					}

					DebugLog.startPerformance("DOWNLOAD");
					ContentManager contentMgr = new ContentManager(this, mMboId, configData);
					ArrayList<ContentValues> contentAL = contentMgr.getContent(contentUrl, forceDownload, false);
					// Mapping a null list to -1 lets the switch tell a failed download from an
					// empty one.
					int downloadSize = contentAL == null ? -1 : contentAL.size();
					DebugLog.endPerformance("DOWNLOAD");
		
					// notify listeners of the module content status
					Intent broadcastIntent = new Intent("event_listdata_content_change" + mMboId);
					switch (downloadSize)
					{
						case -1:
							// contentAL = null means download error
							broadcastIntent.putExtra("key_list_content_status", -1);
							break;
		
						case 0:
							// contentAL size == 0 means resetData to mbo table
							storeRemoteContentsData(contentAL, true);
							broadcastIntent.putExtra("key_list_content_status", 0);
							break;
		
						default:
							// Status is the row count on success, e.g. 25 rows gives 25, and -1
							// when the insert reports failure.
							boolean dataStored = storeRemoteContentsData(contentAL, true);
							if (dataStored)
							{
								broadcastIntent.putExtra("key_list_content_status", downloadSize);
							}
							else
							{
								broadcastIntent.putExtra("key_list_content_status", -1);
							}
							break;
					}

					// The second send copies this intent's extras under the classifications
					// action, so both receivers see the same status value.
					LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(broadcastIntent);
					// the folders view (FoldersViewFragment) hears the same status
					LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent(broadcastIntent).setAction(ClassificationsProviderBase.EVENT_CLASSIFICATIONS_CONTENT_CHANGE));
					// Runs after every download, including failed ones; this job always passes
					// false for isFlexModule.
					processCustomAlerts(contentMgr, false);
					DebugLog.endPerformance();
				}
			}
		}
	}

	// custom alert processing here
	protected void processCustomAlerts(ContentManager contentMgr, boolean isFlexModule)
	{
		DebugLog.d("alert updated maybe, isFlexModule="+isFlexModule);
		ConfigJsonCustomAlertData alertConfigData = contentMgr.getCustomAlertData();

		// The prefs object is built before the null check, so it may receive a null alert config.
		CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mApplication, mMboId, alertConfigData);
		if (alertConfigData == null)
		{
			DebugLog.d("doIntentServiceJob: alert config error");
			return;
		}
		// schedule auto alerts unless alerts are manual
		if (!alertPrefs.isManual())
		{
			// Auto alerts are scheduled only when alerts are not manual.
			CustomAlertNotifyService.scheduleAutoAlerts(mApplication, mMboId, isFlexModule);
		}
		else
		{
			// manual alerts: only log the alert config
			alertConfigData.logd();
		}
	}

	protected String getModuleType()
	{
		// Looks up the module's config row by mbo id and takes dataType from the first match;
		// returns null when there is no row.
		ConfigJsonModulesTable configXmlTable = ConfigJsonModulesTable.getInstance(mApplication);
		String[] selectionArgs = { mMboId };
		ArrayList<ContentValues> valuesAL = configXmlTable.getContentValuesByColumn("mboid", selectionArgs, null);
		if (valuesAL != null && valuesAL.size() > 0)
		{
			ContentValues values = valuesAL.get(0);
			return values.getAsString("dataType");
		}
		return null;
	}

	// storeRemoteContentsData
	//   Inserts content to the ListData table for a module.
	//   Content list may be empty, in which case the ListData table will be reset.
	public boolean storeRemoteContentsData(ArrayList<ContentValues> contentAL, boolean resetData)
	{
		DebugLog.d(resetData);
		DebugLog.startPerformance();
		// Stays false for a null mbo id or list and for an empty list, even when the table was
		// emptied.
		boolean returnVal = false;
		
		if (mMboId != null && contentAL != null)
		{
			ListDataTable listDataTable = new ListDataTable(mApplication, mMboId);

			if (contentAL.size() > 0)
			{
				// The result of the insert alone decides the return value for a non-empty list.
				returnVal = listDataTable.insertContentsToDataTable(contentAL, resetData, true);
			}
			else
			{
				if (resetData)
				{
					listDataTable.emptyTable();
				}
			}
		}
		DebugLog.endPerformance();
		return returnVal;
	}

	/**
	 * No force flag is added, so the job reads false for it.
	 */
	public static void downloadContentXml(Context context, String url, String mboId)
	{
		DebugLog.d();
		Intent intent = new Intent(context, ContentDownloadService.class);
		intent.putExtra("service_extra1", url);
		intent.putExtra("service_extra2", mboId);
		context.startService(intent);
	}

	public static void downloadContentXml(Context context, String url, String mboId, boolean forceDownload)
	{
		DebugLog.d();
		Intent intent = new Intent(context, ContentDownloadService.class);
		intent.putExtra("service_extra1", url);
		intent.putExtra("service_extra2", mboId);
		intent.putExtra(KEY_FORCE_DOWNLOAD, forceDownload);
		context.startService(intent);
	}

	// location added to the content url
	private class LocationHolder
	{
		/**
		 * Both fields are overwritten with the current position only when location is enabled.
		 */
		double latitude = 0;
		double longitude = 0;
	}
}
