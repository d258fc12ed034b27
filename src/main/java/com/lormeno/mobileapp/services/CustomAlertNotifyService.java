/*
 * Runs alert work on a background intent service, driven by a "service_request" string extra. It
 * can post one notification straight from intent extras. It can also rebuild alert messages from a
 * module's stored rows and pass them to CustomAlertManager. The public static helpers put the
 * request string plus mboId and guid extras on an explicit Intent and start the service, and
 * doIntentServiceJob dispatches on that string. There are two parallel families: list modules read
 * ListDataTable, and DCM modules read FlexModuleDataTable, keep their guid in "GUID" rather than
 * "guid", and pass true to ModuleCustomAlerts. The filter helpers shrink the fetched list in place
 * before it becomes CustomAlertMessage objects.
 */
package com.lormeno.mobileapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertMessage;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.customeralerts.ModuleCustomAlerts;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class CustomAlertNotifyService extends SmartIntentServiceBase {
	/**
	 * Request value that posts a notification directly from the extras "key_alert_title",
	 * "key_alert_msg", "key_alert_icon" and "key_alert_id". None of the static helpers below build
	 * this request.
	 */
	public static final String SET_ALERT_NOTIFICATION = "set_alert_notification";
	
	public static final String SCHEDULE_AUTO_ALERTS = "schedule_auto_alerts";
	public static final String SCHEDULE_MANUAL_ALERTS = "schedule_manual_alerts";
	/**
	 * ADD_MANUAL_ALERT and SCHEDULE_MANUAL_ALERTS share one branch in doIntentServiceJob; the only
	 * difference is whether a guid extra is present.
	 */
	public static final String ADD_MANUAL_ALERT = "add_manual_alert";
	public static final String DEL_MANUAL_ALERT = "del_manual_alert";
	
	public static final String SCHEDULE_DCM_AUTO_ALERTS = "schedule_dcm_auto_alerts";
	public static final String SCHEDULE_DCM_MANUAL_ALERTS = "schedule_dcm_manual_alerts";
	public static final String ADD_DCM_MANUAL_ALERT = "add_dcm_manual_alert";
	public static final String DEL_DCM_MANUAL_ALERT = "del_dcm_manual_alert";
	
	/**
	 * Extra keys are private, so only the static helpers of this class fill them.
	 */
	private static final String KEY_ALERT_MBOID = "alert_mboid";
	private static final String KEY_ALERT_GUID = "alert_guid";
	private static final String KEY_ALERT_UPDATE = "alert_update";
	
	/**
	 * Used when the caller gives no "key_alert_id". NotificationManager replaces an existing
	 * notification that has the same id, so notifications posted without an id overwrite each
	 * other.
	 */
	private static final int DEFAULT_ALERT_ID = 1;

	@Override
	protected void doIntentServiceJob(Intent intent) {
		// Only the manual add and delete branches set this, so auto scheduling and direct
		// notifications send no broadcast.
		boolean sendBroadcast = false;
		if (intent != null) {
			// A null or unrecognised request matches no branch and the job does nothing.
			String httpRequest = intent.getStringExtra("service_request");
			DebugLog.d("doIntentServiceJob: httpRequest=" + httpRequest);
			
			if (SET_ALERT_NOTIFICATION.equals(httpRequest)) {
				String title = intent.getStringExtra("key_alert_title");
				String msg = intent.getStringExtra("key_alert_msg");
				int iconId = intent.getIntExtra("key_alert_icon", R.drawable.ic_alert_on);
				int alertId = intent.getIntExtra("key_alert_id", DEFAULT_ALERT_ID);
				DebugLog.d("doIntentServiceJob: alertId=" + alertId );
				sendNotification(getApplicationContext(), alertId, title, msg, iconId, false);
			} else if (SCHEDULE_AUTO_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				processAutoAlerts(mboId);
			} else if (SCHEDULE_DCM_AUTO_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				processDCMAutoAlerts(mboId);
			} else if (ADD_MANUAL_ALERT.equals(httpRequest) || SCHEDULE_MANUAL_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processAddManualAlert(mboId, guid);
				sendBroadcast = true;
			} else if (DEL_MANUAL_ALERT.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processDeleteManualAlert(mboId, guid);
				sendBroadcast = true;
			} else if (ADD_DCM_MANUAL_ALERT.equals(httpRequest) || SCHEDULE_DCM_MANUAL_ALERTS.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processAddDCMManualAlert(mboId, guid);
				sendBroadcast = true;
			} else if (DEL_DCM_MANUAL_ALERT.equals(httpRequest)) {
				String mboId = intent.getStringExtra(KEY_ALERT_MBOID);
				String guid = intent.getStringExtra(KEY_ALERT_GUID);
				processDeleteDCMManualAlert(mboId, guid);
				sendBroadcast = true;
			}
			
			if (sendBroadcast) {
				// The broadcast carries only the "alert_broadcast" action and no extras, so a
				// receiver learns that manual alerts changed but not which ones.
				Intent alertBroadcast = new Intent();
				alertBroadcast.setAction("alert_broadcast");
				sendBroadcast(alertBroadcast);
			}
		}
		
	}
	
	/**
	 * Looks up the module config row whose "mboid" column equals mboId and returns its "dataType"
	 * value. It returns null when no row matches or the query returns null.
	 */
	private String getModuleType(String mboId) {
		ConfigJsonModulesTable configXmlTable = ConfigJsonModulesTable.getInstance(mApplication);
		String[] selectionArgs = { 
				mboId
		};
		ArrayList<ContentValues> valuesAL = configXmlTable.getContentValuesByColumn("mboid", selectionArgs, null);
		return (valuesAL != null && valuesAL.size() > 0) ? valuesAL.get(0).getAsString("dataType") : null;
	}
	
	private void processAutoAlerts(String mboId) {
		/*
		 * 1. Check if there are any items in the table for the mbo.
		 * 2. Get content values, guid, date field and name field.
		 * 3. If mboId is for UserSelectedItemList, then remove any items unselected for USIL.
		 * 4. Get CustomAlertMessage for each auto item. 
		 * 5. Send to CustomAlertManager.
		 */
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		// An empty table means CustomAlertManager is not called at all, so any auto alerts already
		// scheduled for this mbo stay as they were.
		if (listDataTable.isEmpty()) {
			DebugLog.d("processAutoAlerts: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
		} else {
			String moduleType = getModuleType(mboId);
			CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = alertPrefs.getDateTimeField();
			String eventNameField = alertPrefs.getEventNameField();
			ArrayList<ContentValues> alertValuesAL = listDataTable.getCustomAlertValuesAL(null, dateTimeField, eventNameField);
			
			DebugLog.d("processAutoAlerts: mMboId=" + mboId + ", moduleType=" + moduleType + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
					+", alertValuesAL size: " + (alertValuesAL==null ? -1 : alertValuesAL.size()));
			
			// The size check runs before removeUnselectedItems. That filter can still empty the
			// list, and the empty list then reaches ModuleCustomAlerts and updateAutoAlerts.
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				// For "UserSelectedItemList" modules, only rows whose guid the user picked
				// (present in the USIL table) keep an alert.
				if ("UserSelectedItemList".equals(moduleType)) {
					removeUnselectedItems(mboId, alertValuesAL);
				}
				
				// false marks list-module rows; the DCM paths pass true.
				ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, false);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
				DebugLog.d("processAutoAlerts: alertMessageAL size=" + (alertMessageAL==null ? -1 : alertMessageAL.size()));
				CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
				customerAlertsMgr.updateAutoAlerts(alertMessageAL);
			}
		}
	}
	
	/**
	 * Mirrors processAutoAlerts but reads FlexModuleDataTable, passes true to ModuleCustomAlerts
	 * and skips the module-type check, so no USIL filtering is done.
	 */
	private void processDCMAutoAlerts(String mboId) {
		/*
		 * 1. Check if there are any items in the table for the mbo.
		 * 2. Get content values, guid, date field and name field.
		 * 3. Get CustomAlertMessage for each auto item. 
		 * 4. Send to CustomAlertManager.
		 */
		
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processDCMAutoAlerts: empty table: " + flexModuleDataTable.getTableName());
		} else {
			CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = alertPrefs.getDateTimeField();
			String eventNameField = alertPrefs.getEventNameField();
			ArrayList<ContentValues> alertValuesAL = flexModuleDataTable.getCustomAlertValuesAL(null, dateTimeField, eventNameField);
			
			DebugLog.d("processDCMAutoAlerts: mMboId=" + mboId + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
					+", alertValuesAL size: " + (alertValuesAL==null ? -1 : alertValuesAL.size()));
			
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				
				ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, true);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
				DebugLog.d("processDCMAutoAlerts: alertMessageAL size=" + (alertMessageAL==null ? -1 : alertMessageAL.size()));
				CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
				customerAlertsMgr.updateAutoAlerts(alertMessageAL);
			}
		}
	}
	
	/**
	 * With a guid, this fetches that item's values and hands the guid to addManualAlerts. With a
	 * null guid, it keeps only items already listed in CustomAlertItemsTable for this mbo and sets
	 * setManualAlertPrefs to true.
	 */
	private void processAddManualAlert(String mboId, String guid) {
		/*
		 * 1. Check if there are any items in the table for the mbo.
		 * 2. Get content values, guid, date field and name field.
		 * 3. Get CustomAlertMessage for the manual item. 
		 * 4. Send to CustomAlertManager.
		 */
		boolean setManualAlertPrefs = false;
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processAddManualAlert: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
		} else {
			CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = alertPrefs.getDateTimeField();
			String eventNameField = alertPrefs.getEventNameField();
			ArrayList<ContentValues> alertValuesAL = listDataTable.getCustomAlertValuesAL(guid, dateTimeField, eventNameField);
			// Example: rows guid a, b and c with only b recorded in CustomAlertItemsTable leaves
			// just b, which is then re-added with setManualAlertPrefs true.
			if (guid == null) {
				removeAlertOffItems(mboId, alertValuesAL, false);
				setManualAlertPrefs = true;
			}
			
			DebugLog.d("processAutoAlerts: mMboId=" + mboId + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
					+", alertValuesAL size: " + (alertValuesAL==null ? -1 : alertValuesAL.size()) + ", guid=" + guid);
			// If filtering left nothing, addManualAlerts is skipped, and setManualAlertPrefs has
			// no effect.
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, false);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
				DebugLog.d("processAutoAlerts: alertMessageAL size=" + (alertMessageAL==null ? -1 : alertMessageAL.size()));
				CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
				customerAlertsMgr.addManualAlerts(alertMessageAL, mboId, guid, setManualAlertPrefs);
			}
		}
	}
	
	/**
	 * Deletion depends only on the module table having rows. When it is empty, deleteManualAlerts
	 * is never called, even if alerts exist for this mbo and guid.
	 */
	private void processDeleteManualAlert(String mboId, String guid) {
		ListDataTable listDataTable = new ListDataTable(mApplication, mboId);
		if (listDataTable.isEmpty()) {
			DebugLog.d("processDeleteManualAlert: mboId=" + mboId + ", empty table: " + listDataTable.getTableName());
		} else {
			CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
			customerAlertsMgr.deleteManualAlerts(mboId, guid);
		}
	}
	
	/**
	 * Same flow as processAddManualAlert but over FlexModuleDataTable. Its rows are matched on
	 * "GUID", and true is passed to ModuleCustomAlerts.
	 */
	private void processAddDCMManualAlert(String mboId, String guid) {
		/*
		 * 1. Check if there are any items in the table for the mbo.
		 * 2. Get content values, guid, date field and name field.
		 * 3. Get CustomAlertMessage for the manual item. 
		 * 4. Send to CustomAlertManager.
		 */
		boolean setManualAlertPrefs = false;
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processAddDCMManualAlert: empty table: " + flexModuleDataTable.getTableName());
		} else {
			CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mApplication, mboId);
			String dateTimeField = alertPrefs.getDateTimeField();
			String eventNameField = alertPrefs.getEventNameField();
			ArrayList<ContentValues> alertValuesAL = flexModuleDataTable.getCustomAlertValuesAL(guid, dateTimeField, eventNameField);
			if (guid == null) {
				removeAlertOffItems(mboId, alertValuesAL, true);
				setManualAlertPrefs = true;
			}
			
			DebugLog.d("processAddDCMManualAlert: mMboId=" + mboId + ", dateTimeField=" + dateTimeField + ", eventNameField=" + eventNameField 
					+", alertValuesAL size: " + (alertValuesAL==null ? -1 : alertValuesAL.size()));
			if (alertValuesAL != null && alertValuesAL.size() > 0) {
				ModuleCustomAlerts customAlerts = new ModuleCustomAlerts(mApplication, mboId, alertValuesAL, true);
				ArrayList<CustomAlertMessage> alertMessageAL = customAlerts.getCustomAlertMsgs();
				DebugLog.d("processAddDCMManualAlert: alertMessageAL size=" + (alertMessageAL==null ? -1 : alertMessageAL.size()));
				CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
				customerAlertsMgr.addManualAlerts(alertMessageAL, mboId, guid, setManualAlertPrefs);
			}
		}
	}
	
	/**
	 * Same guard as processDeleteManualAlert, checked against the DCM table instead.
	 */
	private void processDeleteDCMManualAlert(String mboId, String guid) {
		FlexModuleDataTable flexModuleDataTable = new FlexModuleDataTable(mApplication, mboId);
		if (flexModuleDataTable.isEmpty()) {
			DebugLog.d("processDeleteDCMManualAlert: mboId=" + mboId + ", empty table: " + flexModuleDataTable.getTableName());
		} else {
			CustomAlertManager customerAlertsMgr = CustomAlertManager.getInstance(mApplication);
			customerAlertsMgr.deleteManualAlerts(mboId, guid);
		}
	}
	
	/**
	 * Shrinks alertValuesAL in place to rows whose "guid" appears in the USIL "item_guid" column.
	 * An empty USIL table clears every row. A non-empty table whose query returns null or no rows
	 * leaves the list unchanged.
	 */
	private void removeUnselectedItems(String mboId, ArrayList<ContentValues> alertValuesAL) {
		USILDataTable usilDataTable = new USILDataTable(mApplication, mboId);
		if (usilDataTable.isEmpty()) {
			alertValuesAL.clear();
		} else {
			String[] projection = { 
					"item_guid" 
				};
		
			ArrayList<ContentValues> usilGuidValuesAL = usilDataTable.getContentValues(projection, null, null, null);
			if (usilGuidValuesAL != null && usilGuidValuesAL.size() > 0) {
				ArrayList<String> usilGuidArr = new ArrayList<String>();
				for (ContentValues values : usilGuidValuesAL) {
					usilGuidArr.add(values.getAsString("item_guid"));
				}
				
				// Walking from the end means that removing index i never shifts an entry that has
				// not been checked yet.
				for(int i=alertValuesAL.size()-1; i>=0; i--) {
					String guid = alertValuesAL.get(i).getAsString("guid");
					// Example: alert guids a, b, c with USIL guids b and d leaves only b.
					// ArrayList.contains is a linear scan, so the cost grows with alerts times
					// selected items.
					if (!usilGuidArr.contains(guid)) {
						alertValuesAL.remove(i);
					}
				}
			}
		}
		DebugLog.d("removeUnselectedItems: alertValuesAL size=" + (alertValuesAL==null ? -1 : alertValuesAL.size()));
	}
	
	/**
	 * Shrinks alertValuesAL in place to rows whose guid matches a "SysId" stored for this MboId in
	 * CustomAlertItemsTable. isDCM picks the guid column to read.
	 */
	private void removeAlertOffItems(String mboId, ArrayList<ContentValues> alertValuesAL, boolean isDCM) {
		CustomAlertItemsTable alertItemsTable = CustomAlertItemsTable.getInstance(mApplication);
		// An empty table clears the whole list. Rows stored only under other mbos also clear it,
		// through the else branch below.
		if (alertItemsTable.isEmpty()) {
			alertValuesAL.clear();
		} else {
			String[] projection = { 
					"SysId"
				};
			
			String[] selectionArgs = { mboId };
			String selection = DatabaseUtilities.formQuerySelection("MboId", selectionArgs);
		
			ArrayList<ContentValues> scheduledItemsValuesAL = alertItemsTable.getContentValues(projection, selection, selectionArgs, null);
			DebugLog.d("removeAlertOffItems: scheduledItemsValuesAL size=" + (scheduledItemsValuesAL==null ? -1 : scheduledItemsValuesAL.size()));
			if (scheduledItemsValuesAL != null && scheduledItemsValuesAL.size() > 0) {
				ArrayList<String> scheduledGuidArr = new ArrayList<String>();
				for (ContentValues values : scheduledItemsValuesAL) {
					scheduledGuidArr.add(values.getAsString("SysId"));
				}
				
				DebugLog.d("removeAlertOffItems: scheduledGuidArr size=" + (scheduledGuidArr==null ? -1 : scheduledGuidArr.size()));
				
				for(int i=alertValuesAL.size()-1; i>=0; i--) {
					ContentValues v = alertValuesAL.get(i);
					String guid = null;
					// DCM rows store their id under "GUID", list rows under "guid". The wrong key
					// would return null and remove every row.
					if (isDCM) {
						guid = v.getAsString("GUID");
					} else {
						guid = v.getAsString("guid");
					}
					
					// Example: SysIds x and y against rows x, z, y leaves x and y, in their
					// original order.
					if (!scheduledGuidArr.contains(guid)) {
						alertValuesAL.remove(i);
					}
				}
			} else {
				alertValuesAL.clear();
			}
		}
		DebugLog.d("removeAlertOffItems: alertValuesAL size=" + (alertValuesAL==null ? -1 : alertValuesAL.size()));
	}
	
	/**
	 * Builds a notification with the default notification sound and a content intent aimed at
	 * SmartApplicationImpl. It posts that notification under id, replacing any live notification
	 * with the same id.
	 */
	private void sendNotification(Context context, int id, String title, String msg, int iconId, boolean addAction) {
		Intent intent = new Intent(context, SmartApplicationImpl.class);
		// Request code 0 and flags 0 for the same Intent resolve to the same PendingIntent each
		// time, so every notification shares one tap target.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
	    NotificationCompat.Builder notiBldr = new NotificationCompat.Builder(context)
	    	.setContentTitle(title)
	        .setContentText(msg)
	        .setSmallIcon(iconId)
	        .setSound(alarmSound)
	        .setContentIntent(pIntent);
	    Notification notiItem = notiBldr.build();
	        
	    NotificationManager notiMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	    notiItem.flags |= Notification.FLAG_AUTO_CANCEL;
	    notiMgr.notify(id, notiItem);
		
	}
	
	/**
	 * Example: isDCM true sends "schedule_dcm_auto_alerts", which routes to processDCMAutoAlerts
	 * for mboId.
	 */
	public static void scheduleAutoAlerts(Context context, String mboId, boolean isDCM) {
		DebugLog.d("scheduleAutoAlerts: mboId=" + mboId + ", isDCM=" + isDCM);
		String serviceRequest = isDCM ? SCHEDULE_DCM_AUTO_ALERTS : SCHEDULE_AUTO_ALERTS;
		Intent intent = new Intent(context, CustomAlertNotifyService.class);
		intent.putExtra("service_request", serviceRequest);
		intent.putExtra(KEY_ALERT_MBOID, mboId);
		context.startService(intent);
	}
	
	/**
	 * No guid extra is added, so the service rebuilds manual alerts for every item recorded for
	 * mboId.
	 */
	public static void scheduleManualAlerts(Context context, String mboId, boolean isDCM) {
		DebugLog.d("scheduleManualAlerts: mboId=" + mboId + ", isDCM=" + isDCM);
		String serviceRequest = isDCM ? SCHEDULE_DCM_MANUAL_ALERTS : SCHEDULE_MANUAL_ALERTS;
		Intent intent = new Intent(context, CustomAlertNotifyService.class);
		intent.putExtra("service_request", serviceRequest);
		intent.putExtra(KEY_ALERT_MBOID, mboId);
		context.startService(intent);
	}
	
	/**
	 * A non-null guid targets one item. A null guid behaves like scheduleManualAlerts, since both
	 * requests share one branch.
	 */
	public static void addManualAlert(Context context, String mboId, String guid, boolean isDCM) {
		DebugLog.d("addManualAlert: mboId=" + mboId + ", guid=" + guid + ", isDCM=" + isDCM);
		String serviceRequest = isDCM ? ADD_DCM_MANUAL_ALERT : ADD_MANUAL_ALERT;
		Intent intent = new Intent(context, CustomAlertNotifyService.class);
		intent.putExtra("service_request", serviceRequest);
		intent.putExtra(KEY_ALERT_MBOID, mboId);
		intent.putExtra(KEY_ALERT_GUID, guid);
		context.startService(intent);
	}
	
	/**
	 * The service deletes through CustomAlertManager only if the module's data table has rows,
	 * then broadcasts "alert_broadcast".
	 */
	public static void deleteManualAlert(Context context, String mboId, String guid, boolean isDCM) {
		DebugLog.d("deleteManualAlert: mboId=" + mboId + ", guid=" + guid + ", isDCM=" + isDCM);
		String serviceRequest = isDCM ? DEL_DCM_MANUAL_ALERT : DEL_MANUAL_ALERT;
		Intent intent = new Intent(context, CustomAlertNotifyService.class);
		intent.putExtra("service_request", serviceRequest);
		intent.putExtra(KEY_ALERT_MBOID, mboId);
		intent.putExtra(KEY_ALERT_GUID, guid);
		context.startService(intent);
	}
	

}
