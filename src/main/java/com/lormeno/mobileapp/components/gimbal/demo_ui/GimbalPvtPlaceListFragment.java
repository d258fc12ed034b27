package com.lormeno.mobileapp.components.gimbal.demo_ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.data.GimbalLocationData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

/**
 * This class implements the fragment containing the list of established
 * locations being monitored by Gimbal's BLE beacons.
 */
public class GimbalPvtPlaceListFragment extends ListFragment {

    /**
     * Interface to be implemented by our hosting activity
     */
    public interface GimbalPvtPlaceEvents {

        /**
         * Show detailed information about the Gimbal private place at the
         * specified slot in the private places list.
         *
         * @param listIndex index into the array of private places
         */
        public void showPvtPlaceDetails(int listIndex);

        /**
         * Show all Gimbal private places using latitude, longitude and radius of the
         * circle.
         */
        public void showAllPvtPlacesInMap();

        /**
         * Show specified private place using newly, established latitude, longitude and radius of the
         * circle.
         * @param placeData the place of interest
         */
        public void showPvtPlaceInMap(GimbalPvtPlaceData placeData);
    }

    // Data members
    private GimbalPvtPlaceListActivity mParentActivity;
    /**
     * Holds the list produced once in onActivityCreated; refresh does not reload it from the activity.
     */
    private GimbalPvtPlaceAdapter mAdapter;

    /**
    * @return reference to newly created fragment
    */
    public static GimbalPvtPlaceListFragment newInstance() {
        GimbalPvtPlaceListFragment fragment = new GimbalPvtPlaceListFragment();

        return fragment;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // The cast throws ClassCastException if hosted by any other activity, so this fragment
        // works only inside GimbalPvtPlaceListActivity.
        mParentActivity = (GimbalPvtPlaceListActivity)activity;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onActivityCreated: after a restore this runs inside the
        // activity's super.onCreate, before the activity has read its places.
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's place list is assigned by now, including after a restore.
        // getGimbalLocationAL returns null when there are no places; the activity adds this
        // fragment only when places exist.
        mAdapter = new GimbalPvtPlaceAdapter(mParentActivity,
                mParentActivity.getGimbalLocationAL());
        setListAdapter(mAdapter);

        // Only notifies the adapter of the same list; it does not fetch new places.
        refresh();
    }

    /*
     * (non-Javadoc)
     * @see android.app.ListFragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.gimbal_place_list_menu, menu);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Stays false for the map item so the event also reaches super and any other handlers.
        boolean ack = false;
        switch (item.getItemId()) {
        case R.id.gimbal_menu_placelist_refresh:
            // Redraws the current rows only; the data is not re-read from Gimbal.
            this.refresh();
            ack = true;
            break;

        case R.id.gimbal_menu_placelist_placesInMap:
            // Shows the map but leaves ack false, so the selection is still passed on.
            mParentActivity.showAllPvtPlacesInMap();
            // Don't consume the action
            break;

        default:
            break;
        }

        // Done
        return ack || super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // Forwards the row position as an index into the activity's place list; the activity's
        // handler does nothing with it.
        mParentActivity.showPvtPlaceDetails(position);
    }

    /**
     * Refresh the list of private places.
     */
    public void refresh() {

        // Without notifyDataSetChanged the ListView would not redraw after changes to the list.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This class is our custom extended array adapter for table of established locations
     */
    private class GimbalPvtPlaceAdapter extends ArrayAdapter<GimbalLocationData> {
        private final Context mContext;
        private final List<GimbalLocationData> mPlaceList;

        /**
         * Constructor.
         *
         * @param context context used to inflate the rows
         * @param placeList private places to show
         */
        public GimbalPvtPlaceAdapter(final Context context, final List<GimbalLocationData> placeList) {
            // Passes the same list to the base adapter, so getCount and the rows read one shared
            // list.
            super(context, R.layout.gimbal_place_list_row, placeList);
            mContext = context;
            mPlaceList = placeList;

        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getCount()
         */
        @Override
        public int getCount() {
            // Logs every count request; the ListView calls this often while laying out.
            int count = super.getCount();

            DebugLog.d("count=" + count);
            return count;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated every time; convertView is never reused.
            View rowView = inflater.inflate(R.layout.gimbal_place_list_row, parent, false);

            // Initialize views for this row
            TextView sumView = (TextView) rowView.findViewById(R.id.gimbalPlaceList_summary);
            TextView msgView = (TextView) rowView.findViewById(R.id.gimbalPlaceList_message);

            ImageView pvtPointImg =
                    (ImageView) rowView.findViewById(R.id.gimbalPlaceList_pvtInterest);
            // The image is always shown, since every row is a private place.
            pvtPointImg.setVisibility(View.VISIBLE);
            // Populate private place information.
            GimbalLocationData location = mPlaceList.get(position);
            // Summary reads like "(12.5, -3.25)", latitude then longitude.
            String sum = "(" + location.mLatitude + ", "
                    + location.mLongitude + ")";

            sumView.setText(sum);
            msgView.setText("Radius : " + location.mRadius);

            // Done
            return rowView;
        }
    }
}
