/*
 * Submits the registration form and handles the server's reply. onRegistrationSubmit shows a wait
 * dialog, collects the input values and uploads them. uploadFinished shows the reply message,
 * stores the returned GUID in the "RegistrationPrefs" shared preferences under "MUG", and writes
 * the form values into the registration ListDataTable row for that guid. It then pops the back
 * stack, or starts the default landing module with this fragment as the ModuleLoader listener.
 * Only the completion and error loader callbacks act.
 */
package com.lormeno.mobileapp.modules.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.lists.eugl.EUGLInputFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends EUGLInputFragment
        implements OnModuleLoaderStateChange {

    private static final String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * The clicked item guid goes under key_guid, next to the mboId.
     */
    public static RegistrationFragment newInstance(String mboId, String clickedItemGuid) {

        RegistrationFragment fragment = new RegistrationFragment();

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", clickedItemGuid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void uploadFinished(JSONObject jsonResultObject) {
        // A reply without MESSAGE or GUID throws JSONException here, which is printed, and storing
        // and navigation are skipped.
        try {
            if (jsonResultObject != null) {
                String outputMsg = jsonResultObject.getString("MESSAGE");

                // An empty MESSAGE falls back to STATUS: "Success" shows "Registration Complete";
                // any other or missing status (optString gives "") shows the failure text.
                if (outputMsg != null && outputMsg.length() > 0) {
                    outputResponseMessage(outputMsg);
                } else {
                    String responseStatus = jsonResultObject.optString("STATUS");
                    if ("Success".equals(responseStatus)) {
                        outputResponseMessage("Registration Complete");
                    } else {
                        outputResponseMessage("Failed to upload data to the server.");
                    }
                }

                // A JSON null GUID becomes Java null; a missing GUID key throws.
                String returnedGuid = jsonResultObject.get("GUID") == JSONObject.NULL
                        ? null : jsonResultObject.getString("GUID");
                // Runs before the table write; a null guid passed to putString removes the "MUG"
                // entry.
                saveMUGToPreferences(returnedGuid);

                // With a null guid only the selected guid and timestamp are set, and nothing is
                // written to the table.
                if (returnedGuid != null) {
                    Log.d(TAG, "uploadFinished: guid=" + returnedGuid);
                    storeRegistrationData(returnedGuid);
                } else {
                    storeRegistrationData(null);
                }

                Log.d(TAG, "Backstack count: " + mSmartActivity.getSupportFragmentManager().getBackStackEntryCount());
                FragmentManager fm = mSmartActivity.getSupportFragmentManager();

                // More than one back stack entry means there is a screen to return to; otherwise
                // the loader's result arrives in onModuleLoaderComplete or onModuleLoaderError.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate();
                }
                else {
                    // Nothing to go back to: load the default landing module.
                    String moduleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                    ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
                    moduleLoader.setStateChangeListener(this);
                    moduleLoader.start(moduleId, false);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Stores the MUG returned by the server.
    private void saveMUGToPreferences(String mug) {
        SharedPreferences preferences = mSmartActivity.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("MUG", mug);
        // commit writes synchronously, so the value is stored before navigation starts.
        prefEditor.commit();
    }

    /**
     * A null guid is sent as an empty string; when getViewData leaves mInputValues null nothing is
     * uploaded.
     */
    public void onRegistrationSubmit(String clickedItemGuid) {
        mSmartActivity.showWaitDialog();

        getViewData();
        if (mInputValues != null) {
            Log.d(TAG, "onRegistrationSubmit: guid="+clickedItemGuid);
            if(clickedItemGuid == null){
                uploadData("");
            }
            else{
                uploadData(clickedItemGuid);
            }
        }
    }

    /**
     * Upserts the submitted values keyed by guid into the ListDataTable for mSelectedMboId,
     * stamping update_time_millis each time. mInputValues must be non-null.
     */
    private void storeRegistrationData(String guid){

        setSelectedItemGuid(guid);

        mInputValues.put("update_time_millis", Long.toString(System.currentTimeMillis()));

        if (guid != null){
            mInputValues.put("guid", guid);

            ListDataTable regTable = new ListDataTable(mSmartActivity, mSelectedMboId);

            // An existing row with this guid is updated in place; otherwise a new row is inserted,
            // so one guid maps to one row.
            if (regTable.containsItem(guid)){
                regTable.updateRow(mInputValues, "guid", guid);
                Log.d(TAG, "storeRegistrationData: update: values="+mInputValues.toString());
            }
            else {
                regTable.insertRow(mInputValues);
                Log.d(TAG, "storeRegistrationData: new: values="+mInputValues.toString());
            }
        } else{
            Log.d(TAG, "storeRegistrationData: Could not store registration data");
        }
    }

    // ---------------- OnModuleLoaderStateChange Callbacks ---------
    @Override
    public void onModuleLoaderStart() {

    }

    /**
     * The intermediate loader stages need no handling here.
     */
    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        // The analytics flag is set before the loaded container is launched.
        ActivityBase.setLogAnalyticsEvent(true);
        mSmartActivity.launchModuleContainer(moduleContainer, false);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        String errorMsg = ModuleLoader.getMsgString(errorCode);
        DebugLog.d("errorMsg=" + errorMsg);

        // Only the permissions-not-granted code shows a toast; every other code is only logged.
        switch (errorCode) {
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
        }

    }
}
