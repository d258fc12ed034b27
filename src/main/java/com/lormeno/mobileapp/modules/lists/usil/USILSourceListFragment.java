/*
 * Shows the source list of items that can be added to the USIL and draws a checkbox on each row,
 * ticked when the row's guid is already stored in USILDataTable for the current mboId. Row clicks
 * read the guid from the row view's tag and forward it to a static USILModule listener.
 * newInstance sets that listener when given one, and onAttach otherwise takes it from the fragment
 * in R.id.module_layout. onDetach clears USILModule's source-list-loaded flag, so the next USI
 * list display requests a content update.
 */
package com.lormeno.mobileapp.modules.lists.usil;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class USILSourceListFragment    extends SmartArrayListFragment
{
    private boolean 	 	mDetailViewHasMenu;
    /**
     * Static, so it outlives this fragment and every instance shares it; onAttach replaces it
     * whenever the module layout holds a USILModule.
     */
    private static USILModule sListClickListener;
    /**
     * Sets the check box's offset from the right edge: if 24 points maps to 48 px, the left margin
     * is the usable width minus 72 px.
     */
    private static final double SIZE_MULTIPLIER = 1.5; // multiply check box size by this value
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // callback interface
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    public interface OnUSILSourceListClickListener {
        /** Called by USILSourceListFragment when a list item is selected */
        void onUSILSourceListClick(int position,  String mboId, String dataTableGuid, boolean detailViewHasOptionsMenu);

    }

    public class USILSourceListContentAdapter extends SmartArrayAdapter
    {
        public USILSourceListContentAdapter( SmartModuleActivity smartActivity,
                                             ConfigJsonGeneralViewData generalViewData)
        {
            super( smartActivity, generalViewData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row may already hold a check box, found by its check_box tag, so each row
            // gets at most one; a new one is added only to rows that lack it.
            View rowView = super.getView (position, convertView, parent );
            if (rowView != null) {
                ListRowViewHolder retrievedReferences = (ListRowViewHolder) rowView.getTag();
                CanvasViewInterface rowLayout = retrievedReferences.mRowLayout;
                RelativeLayout childContainer = rowLayout.getChildContainer();
                ViewInterface checkBoxView = null;

                View view = childContainer.findViewWithTag("check_box");
                boolean checkBoxExist = false;
                if( view instanceof ViewInterface) {
                    checkBoxView = (ViewInterface) view;
                    checkBoxExist = true;
                }

                if (!checkBoxExist) {

                    checkBoxView = ViewFactory.getView(USILSourceListFragment.this.mSmartActivity, "check_box", false);
                    checkBoxView.setTag("check_box");

                    int desiredPointSize = 24;
                    int desiredPixelSize = ViewUtilities.adjustTextPxByRatio(desiredPointSize);
                    RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(desiredPixelSize, desiredPixelSize);

                    // The box is placed with a left margin rather than right alignment: x puts it
                    // half its own size in from the right edge of the usable width, centred
                    // vertically.
                    int x = AppConstants.USABLE_WIDTH - (int)(SIZE_MULTIPLIER*desiredPixelSize);
                    childParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    childParams.setMargins(x, 0, 0, 0);

                    if (checkBoxView != null)
                        childContainer.addView(checkBoxView.getView(), childParams);
                }

                // The toggle is set on every call, including reused rows, so a recycled view shows
                // the state of its new position; each row opens its own USILDataTable for the
                // lookup.
                String itemGuid = USILSourceListFragment.this.mListContentAL.get(position).getAsString("guid");
                USILDataTable usilDataTable = new USILDataTable(USILSourceListFragment.this.mSmartActivity, USILSourceListFragment.this.mMboId);
                if (checkBoxView != null)
                    checkBoxView.setToggled(usilDataTable.isItemExist (itemGuid));
            }

            return rowView;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // class
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private static void setClickListener(OnUSILSourceListClickListener listener)
    {
        // A listener that is not a USILModule fails this cast.
        sListClickListener = (USILModule) listener;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static USILSourceListFragment newInstance( String mboId,
                                                      String url,
                                                      String classificationId,
                                                      OnUSILSourceListClickListener listener)
    {
        // The arguments carry mboId, content URL and classification id; a null listener leaves the
        // static listener as it is, for onAttach to resolve.
        USILSourceListFragment self = new USILSourceListFragment ();
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "(String mboId, String url, String classificationId, OnUSILSourceListClickListener listener)", mboId, url, classificationId, listener, "---");

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", url);
        args.putString("key_classificationId", classificationId);

        self.setArguments(args);
        if (listener != null) {
            setClickListener(listener);
        }

        return self;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAttach(Activity activity)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "onAttach(Activity activity)", activity, "---");
        super.onAttach(activity);

        // use the current module in module_layout when there is one, else keep or find a callback
        {
            try {
                // The listener is replaced when none is set yet or the module layout holds a
                // USILModule. If none is set and the layout holds another fragment type, the cast
                // throws, the exception is only logged and the listener stays null.
                Object currentModule = mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
                if (sListClickListener == null || currentModule instanceof USILModule)
                    sListClickListener = (USILModule) currentModule;
            }
            catch (Exception e) {
                DebugLog.d("Exception: " + e);
            }
        }


        DebugLog.d("onAttach: mClickListener=" + sListClickListener);

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "onActivityCreated(Bundle savedInstanceState)", savedInstanceState, "---");
        // The header and footer are switched to the item select view before
        // super.onActivityCreated runs.
        if(mHeaderFooter != null)
           mHeaderFooter.set("itemSelectView",null);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach(){
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "onDetach()", "---");
        // Clearing the shared flag makes the next USI list display in
        // USILModule.createContainerView request a content update.
        USILModule.resetSourceListLoaded();
        super.onDetach();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "onListItemClick(ListView listView, View v, int position, long id)", listView, v, position, id, "---");
        // The guid comes from the Bundle stored as the row view's tag, under key_item_guid; a
        // click is dropped when no listener has been found.
        Bundle retrievedData = (Bundle) v.getTag();
        String itemGuid = retrievedData.getString("key_item_guid");
        DebugLog.d("onListItemClick: position=" + position + ", guid=" + itemGuid);
        if (sListClickListener != null) {
            sListClickListener.onUSILSourceListClick(position, mMboId, itemGuid, mDetailViewHasMenu);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void setSmartArrayAdapter()
    {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setSmartArrayAdapter()", "---");
            DebugLog.d(mConfigJsonData.views.mSourceListConfigData);
        }
        // The adapter is installed only when list view config exists; otherwise the list gets no
        // adapter and only a debug message is logged.
        if(mConfigJsonData.views.mListViewConfigData != null) {
            mArrayAdapter = new USILSourceListContentAdapter(mSmartActivity, mConfigJsonData.views.mSourceListConfigData);
            DebugLog.d("setSmartArrayAdapter: mArrayAdapter=" + mArrayAdapter);
            setListAdapter(mArrayAdapter);
        }
        else
            DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
    }
}
