/*
 * Lists the menu entries from the loaded config JSON and forwards taps to the enclosing module.
 * newInstance stores the mboId argument. onAttach looks up the fragment in module_layout as the
 * click listener. onActivityCreated fills an ArrayAdapter with the config's child entries. Each
 * row the adapter builds stacks a transparent overlay on top of a canvas view. The overlay draws
 * the pressed highlight and turns a click into onListItemClick, which passes the row's child data
 * to the listener.
 */
package com.lormeno.mobileapp.modules.lists.menulist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuListFragment extends SmartListFragmentBase
{
    public interface OnMenuListClickListener
    {
        public void onMenuListItemClick(int position, ConfigJsonChildData childData);
    }

    /**
     * Null until configureMenuList finds menu list config data; onListItemClick checks for null.
     */
    private MenuListArrayAdapter mAdapter;
    /**
     * Stays null if the lookup in onAttach fails, and clicks are then ignored.
     */
    private OnMenuListClickListener mMenuListClickListener;

    /**
     * The mboId goes into the arguments under key_mboId, so it is kept when the fragment is
     * recreated.
     */
    public static MenuListFragment newInstance(String mboId)
    {
        MenuListFragment mMenuListFragment = new MenuListFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        mMenuListFragment.setArguments(args);
        return mMenuListFragment;
    }

    /*
    * *********************************************************************************************
    * ************************************ Lifecycle Callbacks ************************************
    * *********************************************************************************************
    */

    @Override
    public void onAttach(Activity activity)
    {
        if(DebugLog.isInDebugMode()) { DebugLog.v("+++", "onAttach(activity)", activity, "---"); }

        super.onAttach(activity);

        try
        {
            // The containing module receives the list item clicks.
            mMenuListClickListener = (MenuListModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        }
        catch (Exception ex)
        {
            DebugLog.ex(ex);
        }

        DebugLog.d("onAttach: mMenuListClickListener=" + mMenuListClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        if(DebugLog.isInDebugMode()) { DebugLog.v("+++", "onActivityCreated(savedInstanceState)", savedInstanceState, "---"); }

        super.onActivityCreated(savedInstanceState);

        configureMenuList();

        mHeaderFooter.set("menuListView", null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if(DebugLog.isInDebugMode()) { DebugLog.v("+++", "onListItemClick(l, v, position, id)", l, v, position, id, "---"); }

        // Rejects negative positions and clicks that arrive before an adapter exists.
        if(position >= 0 && mAdapter != null)
        {
            try
            {
                ConfigJsonChildData childData = mAdapter.getItem(position);

                if (DebugLog.isInDebugMode()) { DebugLog.d("ConfigJsonChildData", childData); }

                if(mMenuListClickListener != null)
                {
                    mMenuListClickListener.onMenuListItemClick(position, childData);
                }
            }
            catch (ClassCastException ex)
            {
                DebugLog.ex(ex);
            }
        }
    }

    /*
    * *********************************************************************************************
    * *************************************** ListView Adapter ************************************
    * *********************************************************************************************
    */

    private void configureMenuList()
    {
        if(DebugLog.isInDebugMode()) { DebugLog.v("+++", "configureMenuList()", "---"); }

        // Without config data or menu list view data, no adapter is set and the list stays empty.
        if(mConfigJsonData != null && mConfigJsonData.views.mMenuListViewConfigData != null)
        {
            ArrayList<ConfigJsonChildData> adapterArrayList = getMenuListViewItems(mConfigJsonData);
            mAdapter = new MenuListArrayAdapter(mSmartActivity, adapterArrayList);

            // Set the list adapter on the ListFragment.
            setListAdapter(mAdapter);
        }
    }

    /*
     * *********************************************************************************************
     * **************************************** Class Methods **************************************
     * *********************************************************************************************
     */

    private static ArrayList<ConfigJsonChildData> getMenuListViewItems(ConfigJsonDCMData configJsonData)
    {
        if(DebugLog.isInDebugMode()) { DebugLog.v("+++", "getMenuListViewItems(configJsonData)", configJsonData); }

        ArrayList<ConfigJsonChildData> arrayList = new ArrayList<ConfigJsonChildData>();

        // Copies the fixed-size list from Arrays.asList into a new ArrayList, so the adapter owns
        // a list it can change.
        arrayList.addAll(Arrays.asList(configJsonData.views.mMenuListViewConfigData.mChildDataArr));

        if(DebugLog.isInDebugMode()) { DebugLog.v("---", arrayList); }
        return arrayList;
    }

    /*
    * *********************************************************************************************
    * ********************************* Menu List (Adapter) Class *********************************
    * *********************************************************************************************
    */

    public class MenuListArrayAdapter extends ArrayAdapter<ConfigJsonChildData>
    {
        /**
         * Resource id 0 is passed because getView builds every row in code and never inflates a
         * layout.
         */
        MenuListArrayAdapter(Context context, ArrayList<ConfigJsonChildData> objects)
        {
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View rowView, final ViewGroup parent)
        {
            if(DebugLog.isInDebugMode()) { DebugLog.v("+++", "getView(position, rowView, parent)", position, rowView, parent, "---"); }

            final ConfigJsonChildData childData = getItem(position);

            if(DebugLog.isInDebugMode()) { DebugLog.d("childData", childData); }

            // Both values come from the item's theme; the height is scaled by ViewUtilities before
            // it sizes the row and its parts.
            final int rowBackgroundColor = ColorUtils.parseMCDColor(childData.theme.colorBg);
            final int rowHeight          = ViewUtilities.adjustPxByRatio(childData.theme.rowHeight);

            if(DebugLog.isInDebugMode()) { DebugLog.d("backgroundColor=" + rowBackgroundColor, "rowHeight=" + rowHeight); }

            final AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, rowHeight);

            RelativeLayout resultRow;
            CanvasViewInterface rowLayout;
            RelativeLayout rowOverlay;

            // A row is built only when the ListView has none to recycle. A recycled row gets its
            // parts back from the ListRowViewHolder in its tag, so every recycled view must be one
            // this adapter built.
            if(rowView == null)
            {
                resultRow = new RelativeLayout(mSmartActivity);
                resultRow.setLayoutParams(rowParams);
                resultRow.setBackgroundColor(rowBackgroundColor);

                // The canvas view gets a fully transparent background so the row colour shows
                // through. If it is null, the row holds only the overlay.
                rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, AppConstants.USABLE_WIDTH, rowHeight, new ColorDrawable(0x00000000), false);
                if (rowLayout != null)
                {
                    resultRow.addView(rowLayout.getView());
                }

                // Added after the canvas view, so it sits on top and receives every touch and
                // click for the row.
                rowOverlay = new RelativeLayout(mSmartActivity);
                rowOverlay.setLayoutParams(rowParams);
                resultRow.addView(rowOverlay);

                rowOverlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        // Down and move show the pressed gradient, but only for entries with an
                        // mAppBlockTarget. Any other action, such as up or cancel, clears it.
                        switch (motionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                {
                                    if (childData.mAppBlockTarget != null)
                                    {
                                        view.setBackgroundResource(R.drawable.subtlepressedgradient);
                                    }

                                    break;
                                }

                            default:
                            {
                                view.setBackgroundResource(0);

                                break;
                            }
                        }

                        // Returning false leaves the event unconsumed, so the click listener set
                        // below still fires.
                        return false;
                    }
                });

                ListRowViewHolder referenceHolder = new ListRowViewHolder();
                referenceHolder.mResultRow = resultRow;
                referenceHolder.mRowLayout = rowLayout;
                referenceHolder.mRowOverlay = rowOverlay;
                // The holder in the tag is what lets the else branch reuse this row's parts.
                resultRow.setTag(referenceHolder);
            }
            else
            {
                ListRowViewHolder retrievedReferences = (ListRowViewHolder) rowView.getTag();
                resultRow = retrievedReferences.mResultRow;
                rowLayout = retrievedReferences.mRowLayout;
                rowOverlay = retrievedReferences.mRowOverlay;
            }

            // Data is bound on every call, new or recycled, so a reused row shows the entry at its
            // current position.
            if(rowLayout != null)
            {
                rowLayout.setData(childData);
                rowLayout.setDefaultValues(null);

                if(rowOverlay != null)
                {
                    final ListView parentList = (ListView)parent;
                    final int itemPosition = position;

                    // The listener is replaced on each call so it reports the row's current
                    // position after recycling.
                    rowOverlay.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Sends the click through the fragment's own onListItemClick, which
                            // looks up the child data and passes it to the listener; the view id
                            // stands in for the row id.
                            MenuListFragment.this.onListItemClick(parentList, view, itemPosition, view.getId());
                            view.setBackgroundResource (R.drawable.subtlepressedgradient);
                        }
                    });
                }
            }

            if(resultRow != null)
            {
                // Set again on every call because a recycled row still carries the previous
                // entry's colour.
                resultRow.setBackgroundColor(rowBackgroundColor);
            }

            return resultRow;
        }
    }
}
