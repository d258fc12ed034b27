/*
 * Sends a device registration to Cellforce by adding an action and, when present, the push token
 * to the base request parameters. A success answer records the device as registered and tells the
 * CellforceManager.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;

/**
 * Registers the device and its push token with Cellforce ("add"), or updates the registration
 * ("update") when the device is already registered, e.g. after a new push token.
 */
public class CellforceReqRegister extends CellforceReqBase {

    public CellforceReqRegister(Context context, String apiKey,
                                String cellforceURL, int sendLimit, int sendIntervalSec) {
        super(context, apiKey, cellforceURL, sendLimit, sendIntervalSec);
    }

    @Override
    protected boolean constructHttpParams() {
        boolean constructHttp = super.constructHttpParams();
        if (constructHttp) {
            // The stored flag picks the action, so after one successful "add" later registrations
            // send "update".
            mHttpParams.put("action", new CellforcePrefs(mContext).getDeviceRegistered() ? "update" : "add");
            String pushToken = AppConfigDataPrefs.getInstance(mContext).getGcmToken();
            // A token that AppUtility does not accept is left out of the parameters.
            if (AppUtility.isValidString(pushToken)) {
                mHttpParams.put("pushtoken", pushToken);
            }
        }
        return constructHttp;
    }

    @Override
    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
        super.handleCellforceResponse(cellforceResponse);
        if (cellforceResponse != null && cellforceResponse.isSuccess()) {
            new CellforcePrefs(mContext).setDeviceRegistered(true);
            CellforceManager manager = CellforceManager.getInstance();
            // getInstance can return null here, in which case only the flag is stored.
            if (manager != null) {
                manager.onDeviceRegistered();
            }
        }
    }
}
