/*
 * Shows downloaded RSS list content and keeps it refreshed while the fragment is resumed.
 * newInstance puts the MBO ID and feed URL into the arguments bundle under the same keys that
 * RssFeedFragment uses. onResume starts or reuses an RssFeedUpdater when the settings interval is
 * positive and cancels it otherwise, and onPause cancels it. downloadListContent passes the URL
 * and MBO ID to ContentDownloadService.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.os.Bundle;

import com.lormeno.mobileapp.modules.lists.listcontent.ListContentFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.updaters.RssFeedUpdater;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class RssFeedListFragment extends ListContentFragment {
    private RssFeedUpdater mRssFeedUpdater;

    // Method to return a new instance of the Fragment and set the provided MBO ID and URL
    public static RssFeedListFragment newInstance(String mboId, String url) {
        RssFeedListFragment fragment = new RssFeedListFragment();

        DebugLog.d("newInstance: mboId=" + mboId + ", url=" + url);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", url);
        fragment.setArguments(args);

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Check to see if we need to auto-refresh this RssFeed
        long interval = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);
        DebugLog.d("onResume: interval=" + interval);
        // A zero or negative interval means auto-refresh is off, so any updater from an earlier
        // resume is cancelled instead.
        if (interval > 0) {
            // Start processing RssFeedUpdater
            if (mRssFeedUpdater == null) {
                // Built lazily and kept for later resumes, which reuse it with the interval read
                // fresh each time.
                mRssFeedUpdater = new RssFeedUpdater(mSmartActivity, mModuleContentUrl, mMboId);
            }
            mRssFeedUpdater.startRssFeedUpdater(interval);
        } else if (mRssFeedUpdater != null) {
            // Auto-updating capability was turned off
            mRssFeedUpdater.cancelUpdater();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here means no refresh runs while the fragment is paused.
        if (mRssFeedUpdater != null) {
            mRssFeedUpdater.cancelUpdater();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void downloadListContent() {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "downloadListContent()", mModuleContentUrl, "---");

        ContentDownloadService.downloadContentXml(mSmartActivity, mModuleContentUrl, mMboId, true);
    }
}
