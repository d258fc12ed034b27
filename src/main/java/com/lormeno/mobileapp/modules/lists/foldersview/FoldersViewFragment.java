/*
 * Shows the folder list for one module and parent id, and keeps it current while the fragment is
 * resumed. newInstance stores the mboId and parent id in the arguments bundle. onAttach looks up
 * the module fragment in R.id.module_layout and uses it as the folder click listener. Between
 * onResume and onPause, a local broadcast receiver listens for classification content changes. It
 * shows an error or empty toast when the reported status switches to -1 or 0, and refreshes the
 * folder view for any other status.
 */
package com.lormeno.mobileapp.modules.lists.foldersview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * A list fragment representing a list of folders.
 * The fragment in R.id.module_layout is expected to implement the {@link
 * OnFoldersViewClickListener} interface.
 */
public class FoldersViewFragment extends FoldersListFragmentBase {

    // Reacts to classification content change broadcasts
    private BroadcastReceiver mFoldersViewUpdateReceiver = new BroadcastReceiver() {
        // Holds the status of the previous broadcast so the error and empty toasts only appear
        // when the status changes. It starts at -1, so an error as the first broadcast shows no
        // toast. For example, the statuses -1, 0, 0, 3, -1 give no toast, the empty toast, no
        // toast, a refresh, then the error toast.
        int mContentUpdateStatus = -1;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onReceive()", context, intent, "---");
            SmartModuleActivity smartModuleActivity = mSmartActivity;

            String serviceResultMsg = intent.getStringExtra("service_result");
            // A broadcast without this extra counts as the error status -1.
            int contentStatus = intent.getIntExtra("key_list_content_status", -1);
            DebugLog.d("msg=" + serviceResultMsg + ", status=" + contentStatus);

            switch (contentStatus) {
                case -1:
                    // Error
                    if (mContentUpdateStatus != -1) {
                        Toast.makeText(mSmartActivity, R.string.List_content_error, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 0:
                    if (mContentUpdateStatus != 0) {
                        Toast.makeText(smartModuleActivity, R.string.List_is_empty, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Every value other than -1 and 0 lands here, including other negative numbers.
                default:
                    refreshFoldersView();
            }
            // Recorded after every case, so the next broadcast is compared against this one.
            mContentUpdateStatus = contentStatus;
        }
    };

    /**
     * Both ids go into the arguments bundle, so the fragment manager keeps them when it re-creates
     * the fragment through the empty constructor.
     */
    public static FoldersViewFragment newInstance(String mboId, String parentId) {
        FoldersViewFragment fragment = new FoldersViewFragment();
        DebugLog.d("newInstance: mboId=" + mboId + ", parentId=" + parentId);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_parentId", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FoldersViewFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.d("onAttach:");
        super.onAttach(activity);
        try {
            // Any exception is only logged, and the listener field is left unassigned. That
            // includes a ClassCastException when the fragment in R.id.module_layout does not
            // implement OnFoldersViewClickListener.
            mFoldersViewListener = (OnFoldersViewClickListener) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        }
        catch (Exception e) {
            DebugLog.d("Exception: " + e);
        }
    }

    @Override
    public void onResume() {
        DebugLog.d("onResume:");
        super.onResume();
        IntentFilter filter = new IntentFilter("event_classifications_content_change");
        // Registration here is paired with unregistration in onPause, so content-change broadcasts
        // are handled only while the fragment is resumed.
        LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mFoldersViewUpdateReceiver, filter);
    }

    @Override
    public void onPause() {
        DebugLog.d("onPause:");
        LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mFoldersViewUpdateReceiver);
        super.onPause();
    }

}
