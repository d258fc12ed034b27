package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Refreshes an RSS feed module at a fixed interval: each time, ContentDownloadService downloads the
 * feed and parses it into the module's list data table, whose change broadcast redraws the list.
 */
public class RssFeedUpdater {

    private final Context mContext;
    private final String mFeedUrl;
    private final String mMboId;
    /**
     * Bound to the main looper, so the task runs on the main thread whatever thread starts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mIntervalMillis;

    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            DebugLog.d("RSS update: url=" + mFeedUrl, "mboId=" + mMboId);
            ContentDownloadService.downloadContentXml(mContext, mFeedUrl, mMboId, true);
            // Reposts itself, so updates go on until cancelUpdater removes the pending run.
            mHandler.postDelayed(this, mIntervalMillis);
        }
    };

    public RssFeedUpdater(Context context, String feedUrl, String mboId) {
        // The application context, so the updater does not keep an activity alive.
        mContext = context.getApplicationContext();
        mFeedUrl = feedUrl;
        mMboId = mboId;
    }

    /**
     * Starts (or restarts) the updates; the first one runs after one interval.
     */
    public void startRssFeedUpdater(long intervalMillis) {
        // Cancelling first means a restart never leaves two chains running.
        cancelUpdater();
        mIntervalMillis = intervalMillis;
        mHandler.postDelayed(mUpdateTask, intervalMillis);
    }

    public void cancelUpdater() {
        mHandler.removeCallbacks(mUpdateTask);
    }
}
