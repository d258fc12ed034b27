/*
 * Shows an RSS feed as a list, runs an RssFeedUpdater while the fragment is resumed, and reports
 * new row selections to an optional click listener. newInstance stores the MBO ID and feed URL in
 * the arguments bundle. onResume reads the auto-refresh interval from settings: it starts the
 * updater when the interval is positive and cancels it otherwise, and onPause cancels it.
 * onListItemClick reads the GUID from the row's ListRowViewHolder tag and notifies the listener
 * only when that GUID differs from the current selection.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.fragments.SmartCursorListFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.updaters.RssFeedUpdater;

/**
 * Extension of SmartCursorListFragment which handles the managing of an
 *  RSS Feed List Fragment.  List rows are identified through their
 *  ListRowViewHolder tag.
 *
 */
public class RssFeedFragment extends SmartCursorListFragment {
    private static final String TAG = RssFeedFragment.class.getSimpleName();
    
    // Auto-update processing
    private RssFeedUpdater mRssFeedUpdater = null;

    private OnRssFeedClickListener mClickListener = null;

    /**
     * Interface method which must be implemented in any class implementing
     *  this listener.
     *
     */
    public interface OnRssFeedClickListener {
        void onRssFeedItemClick(final int position, final String mboId, final String itemGuid);
    }


    public static RssFeedFragment newInstance(final String mboId, final String url) {
        RssFeedFragment frag = new RssFeedFragment();

        Log.d(TAG, "newInstance: mboId=" + mboId + ", url=" + url);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", url);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public void onResume() {
        super.onResume();


        // Check to see if we need to auto-refresh this RssFeed
        long interval = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);
        Log.d(TAG, "onResume: interval=" + interval);
        if (interval > 0) {
            // Start processing RssFeedUpdater
            if (mRssFeedUpdater == null) {
                // Created once and then reused across resume and pause cycles, so each resume
                // restarts the same updater with the interval just read.
                mRssFeedUpdater = new RssFeedUpdater(mSmartActivity, mModuleContentUrl, mMboId);
            }
            mRssFeedUpdater.startRssFeedUpdater(interval);
        } else if (mRssFeedUpdater != null) {
            // Auto-updating capability was turned off
            mRssFeedUpdater.cancelUpdater();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops refreshing whenever the fragment leaves the foreground; the next onResume starts
        // it again if the interval is still positive.
        if (mRssFeedUpdater != null) {
            mRssFeedUpdater.cancelUpdater();
        }
    }


    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        Log.d(TAG, "onListItemClick: position=" + position + ", mClickListener=" + mClickListener);

        // Notify the OnRssFeedClickListener, if any
        if (mClickListener != null) {
            // Requires each row view to carry a ListRowViewHolder as its tag.
            ListRowViewHolder holder = (ListRowViewHolder) v.getTag();
            String clickedItemGuid = holder.mDataTableGuid;
            Log.d(TAG, "onListItemClick: clickedItemGuid=" + clickedItemGuid);
    
            // Rows without a GUID, and repeat clicks on the row already selected, are ignored, so
            // the listener fires only when the selection changes.
            if (clickedItemGuid == null || clickedItemGuid.equals(getSelectedItemGuid())) {
                return;
            }
    
            // Records the selection before notifying, so a second click on the same row returns
            // early above.
            setSelectedItemGuid(clickedItemGuid);
    
            mClickListener.onRssFeedItemClick(position, mMboId, clickedItemGuid);
        }
    }

}
