package com.lormeno.mobileapp.components.cellforce.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The Cellforce server's JSON answer: {"status":"success"|..., "details":..., "errcode":...}; a
 * target list answer also carries "fences" and "beacons", arrays of target ids.
 */
public class CellforceResponse {
    public String mStatus;
    public String mDetails;
    public String mErrCode;
    public Set<String> mTargetIds = new HashSet<String>();

    public CellforceResponse(JSONObject jo) {
        // A missing key leaves its field null, so an answer without "status" is never a success.
        mStatus = jo.optString("status", null);
        mDetails = jo.optString("details", null);
        mErrCode = jo.optString("errcode", null);
        // Fence and beacon ids go into one set, so an id listed twice is kept once.
        addTargetIds(jo.optJSONArray("fences"));
        addTargetIds(jo.optJSONArray("beacons"));
    }

    public boolean isSuccess() {
        return "success".equals(mStatus);
    }

    private void addTargetIds(JSONArray ja) {
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                mTargetIds.add(ja.optString(i));
            }
        }
    }
}
