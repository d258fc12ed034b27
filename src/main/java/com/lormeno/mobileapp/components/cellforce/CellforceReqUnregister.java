/*
 * Sends a "remove" action on top of the base Cellforce parameters. A success answer clears the
 * stored registration flag and notifies the CellforceManager if one exists.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;

/**
 * Removes the device's registration from Cellforce ("remove").
 */
public class CellforceReqUnregister extends CellforceReqBase {

    public CellforceReqUnregister(Context context, String apiKey,
                                  String cellforceURL, int sendLimit, int sendIntervalSec) {
        super(context, apiKey, cellforceURL, sendLimit, sendIntervalSec);
    }

    @Override
    protected boolean constructHttpParams() {
        boolean constructHttp = super.constructHttpParams();
        // The action is added only when the base built its own parameters, and the base result is
        // returned unchanged.
        if (constructHttp) {
            mHttpParams.put("action", "remove");
        }
        return constructHttp;
    }

    @Override
    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
        super.handleCellforceResponse(cellforceResponse);
        if (cellforceResponse != null && cellforceResponse.isSuccess()) {
            // Clearing the flag makes the next CellforceReqRegister send "add" instead of
            // "update".
            new CellforcePrefs(mContext).setDeviceRegistered(false);
            CellforceManager manager = CellforceManager.getInstance();
            if (manager != null) {
                manager.onDeviceUnregistered();
            }
        }
    }
}
