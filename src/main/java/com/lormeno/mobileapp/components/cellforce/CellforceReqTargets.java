package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * Requests the fence and beacon target lists now and every GET_TARGETS_INTERVAL_SEC after, and
 * keeps the ids of the latest successful answer.
 */
public class CellforceReqTargets extends CellforceReqBase {
    /**
     * Replaced, not merged, on each successful answer. It is empty until the first one, so
     * isValidFence is false for every id before then.
     */
    private Set<String> mTargetIds = new HashSet<String>();

    private final Runnable mRequestTargetsRunnable = new Runnable() {
        @Override
        public void run() {
            sendCellforcePost();
            // Posts itself again after each send, so requests repeat every
            // GET_TARGETS_INTERVAL_SEC seconds until stopRequestTargetLists.
            mCellforceHandler.postDelayed(this, CellforceManager.GET_TARGETS_INTERVAL_SEC * 1000L);
        }
    };

    public CellforceReqTargets(Context context, String apiKey,
                               String cellforceURL, int sendLimit, int sendIntervalSec) {
        super(context, apiKey, cellforceURL, sendLimit, sendIntervalSec);
    }

    public void startRequestTargetLists() {
        // The first request is made immediately on the caller's thread. Later ones run from
        // mCellforceHandler.
        mRequestTargetsRunnable.run();
    }

    /**
     * Cancels the next periodic request and any pending retry.
     */
    public void stopRequestTargetLists() {
        // A null token clears everything queued on mCellforceHandler, not only
        // mRequestTargetsRunnable.
        mCellforceHandler.removeCallbacksAndMessages(null);
    }

    public boolean isValidFence(String id) {
        return mTargetIds.contains(id);
    }

    @Override
    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
        super.handleCellforceResponse(cellforceResponse);
        if (cellforceResponse != null && cellforceResponse.isSuccess()) {
            mTargetIds = cellforceResponse.mTargetIds;
        }
    }
}
