/*
 * Input form that creates or edits a row in the ListDataTable for the selected mbo. saveInputData
 * collects the form values, inserts a row under a new guid when none is selected, or updates the
 * row matching the current guid. It stamps the update time and then reschedules any configured
 * custom alerts. It returns the guid, or null when the form is incomplete.
 */
package com.lormeno.mobileapp.modules.lists.eugl;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.AppUtility;

public class EUGLInputFragment extends SmartInputViewFragment {
	private static final String TAG = EUGLInputFragment.class.getSimpleName();



	public static EUGLInputFragment newInstance(String mboId, String dataTableGuid) {
		EUGLInputFragment frag = new EUGLInputFragment();

		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_guid", dataTableGuid);
		frag.setArguments(args);

		return frag;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	@Override
	public void prepareContentValues(String mboId, String dataTableGuid) {
		// A null guid means a new record: nothing is loaded, so the form starts empty.
		if (dataTableGuid == null) {
			// New record: nothing to load
			mDetailViewContentValues = null;
		} else {
			super.prepareContentValues(mboId, dataTableGuid);
		}
	}



	public String saveInputData() {
		getViewData();

		// getViewData leaves mInputValues null when not all fields are filled. The user then sees
		// a toast, nothing is written and null is returned.
		if (mInputValues == null) {
			Toast.makeText(mSmartActivity, R.string.Please_fill_all_fields, Toast.LENGTH_LONG).show();
			return null;
		} else {

mInputValues.put("version", "new eugl");
			if (mSelectedItemGuid == null) {
				// The new guid is kept in mSelectedItemGuid, so a second save from the same
				// fragment updates this row instead of inserting another.
				mSelectedItemGuid = AppUtility.getGUIDAsString();
				mInputValues.put("guid", mSelectedItemGuid);

				// The update time is stored as the decimal string of epoch milliseconds.
				mInputValues.put("update_time_millis", Long.toString(System.currentTimeMillis()));

				ListDataTable euglTable = new ListDataTable(mSmartActivity, mSelectedMboId);

				long result = euglTable.insertRow(mInputValues);
				Log.d(TAG, "onOptionsItemSelected: New: result=" + result);
			} else {
				mInputValues.put("guid", mSelectedItemGuid);

				mInputValues.put("update_time_millis", Long.toString(System.currentTimeMillis()));

				ListDataTable euglTable = new ListDataTable(mSmartActivity, mSelectedMboId);

				// Updates the row whose "guid" column equals the selected guid.
				long result = euglTable.updateRow(mInputValues, "guid", mSelectedItemGuid);
				Log.d(TAG, "onOptionsItemSelected: Update: result=" + result);
			}

// Reschedule the alerts for this mbo if any are configured.
			CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mSelectedMboId);

			// Nothing is scheduled when the mbo has no alerts; otherwise the prefs choose manual
			// or automatic scheduling.
			if (customAlertPrefs.hasAlerts()) {

				if (customAlertPrefs.isManual()) {
					CustomAlertNotifyService.scheduleManualAlerts(mSmartActivity, mSelectedMboId, false);
				} else {
					CustomAlertNotifyService.scheduleAutoAlerts(mSmartActivity, mSelectedMboId, false);
				}
			}

		}

		// Returns the guid of the row just saved, whether it was inserted or updated.
		return mSelectedItemGuid;
	}
}
