/*
 * Shows the stored Gimbal debug events in a portrait list, newest first, read from
 * GimbalEventTable. onCreate opens the table and builds the first adapter. refresh rebuilds the
 * adapter from a fresh query; it runs from the menu or on a local broadcast carrying
 * GIMBAL_DEBUG_EVENT_LIST_REFRESH_ACTION, whose receiver is registered only between onResume and
 * onPause. The delete menu item asks for confirmation, then empties the table, clears the list and
 * closes the activity. An inner ArrayAdapter builds each row, formatting visit rows from place
 * fields and comm, push and request rows from name and message.
 */
package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class GimbalEventListActivity extends ListActivity {
	/**
	 * The receiver is registered only with LocalBroadcastManager, so a refresh must be sent
	 * through it with exactly this action string.
	 */
	public static final String GIMBAL_DEBUG_EVENT_LIST_REFRESH_ACTION = "GIMBAL_DEBUG_EVENT_LIST_REFRESH_ACTION";

	private GimbalEventTable mTable;
	/**
	 * The adapter holds this same list object, so clearing it in the delete handler also empties
	 * what the adapter shows.
	 */
	private ArrayList<ContentValues> mValuesAL = null;
	/**
	 * Stays null when the query in onCreate returns null; the delete handler checks for that.
	 */
	private GimbalEventArrayAdapter mAdapter;
	
    /**
     * Events sent while the activity is paused are missed, but onCreate or the menu refresh
     * rereads the table.
     */
    private BroadcastReceiver mRefreshRcvr = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	refresh();
	    }
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Create the gimbal events table that stores all the gimbal events such as Place Entry/Leave,
        // Visit Start/End, Communication and Instant Push.
		mTable = new GimbalEventTable(this);
        
        // Get the events from the local database and display them in an adapter-list view.
        mValuesAL = mTable.getContentValues(null, null, null, GimbalEventTable.COL_EV_TIME + " DESC");
        // Logs -1 when the query returns null, so a failed query can be told apart from an empty
        // table.
        DebugLog.d("values size=" + (mValuesAL == null ? -1 : mValuesAL.size()));
        // On a null result no adapter is set and the list stays empty until a later refresh
        // succeeds.
        if (mValuesAL != null) {
            mAdapter = new GimbalEventArrayAdapter(this, mValuesAL);
            setListAdapter(mAdapter);
        }
    }

	// ---------------------------------------------------------------------------------------------
	// Register the receiver that refreshes the list while the activity is visible.
	// ---------------------------------------------------------------------------------------------
	@Override
    protected void onResume() {
    	super.onResume();
    	// register the receiver to refresh the list
		IntentFilter filter = new IntentFilter(GIMBAL_DEBUG_EVENT_LIST_REFRESH_ACTION);
        // Paired with the unregister in onPause, so broadcasts only refresh the list while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshRcvr, filter);
    }
	
	@Override
    protected void onPause() {
    	// unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshRcvr);
    	super.onPause();
    }

	// ---------------------------------------------------------------------------------------------
	// Initialize the menu for deleting and refreshing the list.
	// ---------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gimbal_event_list_menu, menu);
		return (true);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Process the option menu items.
	// ---------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays false for unknown items, so those fall through to super.onOptionsItemSelected.
    	boolean canProcess = false;
    	
        switch (item.getItemId()) {
        	case R.id.gimbal_menu_eventlist_refresh:
        		refresh();
        		canProcess = true;
        		break;
        	// delete all local events
        	case R.id.gimbal_menu_eventlist_delete:
        		// Only opens the dialog. Nothing is deleted until the user confirms.
        		alertClearHistory();
       			canProcess = true;
        		break;
    	
        	default:
        		break;
        }
        
        return (canProcess ? true : super.onOptionsItemSelected(item));
    }
    
    // ---------------------------------------------------------------------------------------------
    // Handle back button press to finish the activity.
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
	
	// ---------------------------------------------------------------------------------------------
	// Ask if the user wants to delete the local events.
	// ---------------------------------------------------------------------------------------------
	private void alertClearHistory() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.Delete)
			.setMessage(R.string.Gimbal_Delete_local_events)
			.setCancelable(true)
			.setPositiveButton(R.string.OK,
							   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The rows are removed from the database first, and then the in-memory list is
					// brought in line.
					mTable.emptyTable();
					// The list can be null here if the initial query failed, so an empty list is
					// created instead of calling clear.
					if (mValuesAL == null)
						mValuesAL = new ArrayList<ContentValues>();
					else
						mValuesAL.clear();
					// Skipped if the initial query returned null, because no adapter was created
					// then.
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					// The activity closes after deleting, so the emptied list is not left on
					// screen.
					finish();
				}
			})
			.setNegativeButton(R.string.Cancel,
							   new DialogInterface.OnClickListener() {
				// Cancel does nothing beyond the dialog closing, so the table is left untouched.
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.create();

		dialog.show();
	}
		
	// ---------------------------------------------------------------------------------------------
	// Build the events into a list with ArrayAdapter.
	// ---------------------------------------------------------------------------------------------
	private class GimbalEventArrayAdapter extends ArrayAdapter<ContentValues> {
		private final Context mContext;
		private final ArrayList<ContentValues> mValuesAL;
	
		/**
		 * The same list is passed to the ArrayAdapter superclass and kept in mValuesAL, so
		 * getCount and getView read one shared list.
		 */
		public GimbalEventArrayAdapter(Context context, ArrayList<ContentValues> valuesAL) {
			super(context, R.layout.gimbal_event_list_row, valuesAL);
			mContext = context;
			mValuesAL = valuesAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every position and convertView is not reused.
			View rowView = inflator.inflate(R.layout.gimbal_event_list_row, parent, false);
			TextView eventView = (TextView) rowView.findViewById(R.id.gimbalList_event);
			TextView timeView = (TextView) rowView.findViewById(R.id.gimbalList_time);
			TextView sumView = (TextView) rowView.findViewById(R.id.gimbalList_summary);
			TextView msgView = (TextView) rowView.findViewById(R.id.gimbalList_message);
			
			ContentValues values = mValuesAL.get(position);
			String received = values.getAsString(GimbalEventTable.COL_RECEIVED);
			String name = values.getAsString(GimbalEventTable.COL_EV_NAME);
			String msg = values.getAsString(GimbalEventTable.COL_EV_MSG);
			String plId = values.getAsString(GimbalEventTable.COL_PL_ID);
			String plType = values.getAsString(GimbalEventTable.COL_PL_TYPE);
			String evType = values.getAsString(GimbalEventTable.COL_EV_TYPE);
			// Times are stored as text, so this string is parsed with Long.valueOf before it is
			// formatted.
			String time = values.getAsString(GimbalEventTable.COL_EV_TIME);
			
			eventView.setText(received);
			String dateTimeFmt = GimbalUtils.getDateTime(Long.valueOf(time));
			timeView.setText(dateTimeFmt);
			// Visit rows build the summary and message from place fields. Rows of any other kind,
			// such as SIGHTING, keep the layout's default text in both views.
			if (GimbalEventTable.RECEIVED_GIMBAL_VISIT.equals(received)) {
				sumView.setText(GimbalUtils.formPlaceSummary(name, evType));
				msgView.setText(GimbalUtils.formPlaceMessage(name, plId, plType, evType));
			}
			else if (GimbalEventTable.RECEIVED_GIMBAL_COMM.equals(received) ||
					 GimbalEventTable.RECEIVED_GIMBAL_PUSH.equals(received) ||
					 GimbalEventTable.RECEIVED_GIMBAL_REQUEST.equals(received)){
				// Comm, push and request rows show the stored name as the summary and the stored
				// message as the body.
				sumView.setText(name);
				msgView.setText(msg);
			}
			return (rowView);
		}
	}

    // ---------------------------------------------------------------------------------------------
    // Refresh the list by reading the latest events from the local database.
    // ---------------------------------------------------------------------------------------------
    private void refresh() {
        // If the query returns null, mValuesAL becomes null but the previous adapter stays on
        // screen.
        mValuesAL = mTable.getContentValues(null, null, null, GimbalEventTable.COL_EV_TIME + " DESC");
        if (mValuesAL != null) {
            // A new adapter is built for each refresh rather than notifying the old one, because
            // the query returns a new list object.
            mAdapter = new GimbalEventArrayAdapter(this, mValuesAL);
            setListAdapter(mAdapter);
        }
    }

}
