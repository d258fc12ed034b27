package com.lormeno.mobileapp.modules.lists.listcontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Plain list of content items. A click forwards the item's guid to the hosting ListContentModule.
 */
public class ListContentFragment extends SmartArrayListFragment {
    
    // The module that implements OnListContentClickListener, currently the ListContentModule.
    private OnListContentClickListener mListClickListener;
    
    public static ListContentFragment newInstance(String mboId, String contentUrl, String classificationId) {
    	ListContentFragment fragment = new ListContentFragment();
    	DebugLog.d("newInstance: mboId=" +mboId + ", url=" + contentUrl + ", classificationId=" + classificationId);
        Bundle args = new Bundle();
        // Set arguments
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", contentUrl);
        args.putString("key_classificationId", classificationId);
        fragment.setArguments(args);
        return fragment;
    }

    // Mandatory default constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).  
    public ListContentFragment() { }

    @Override
    public void onAttach(Activity activity) {
        // mSmartActivity is used after super.onAttach, which is presumably where it is set.
        super.onAttach(activity);
        // Notify the SmartModuleActivity to update the options menu.
        mSmartActivity.supportInvalidateOptionsMenu();
        // The fragment in R.id.module_layout is expected to be a ListContentModule; otherwise no listener is set.
        try {
            // The cast targets ListContentModule specifically. Any other fragment in
            // R.id.module_layout throws, the exception is logged, and clicks are ignored while the
            // listener is null.
            mListClickListener = (ListContentModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        }
        catch (Exception e) {
        	DebugLog.d("Exception: " + e);
        }
        DebugLog.d("onAttach: mClickListener=" + mListClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Clears the "listView" header/footer entry once the activity exists.
    	mHeaderFooter.set("listView", null);
    }

    /**
     * This method will be called when an item in the list is selected.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        DebugLog.d("onListItemClick: position=" + position + ", mClickListener=" + mListClickListener);

        if (mListClickListener != null) {
            // Each row view carries a Bundle tag holding the item guid. A missing tag here would
            // throw.
            Bundle args = (Bundle) view.getTag();
            String clickedItemGuid = args.getString("key_item_guid");
            DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);
            // Rows without a guid are not forwarded.
            if (clickedItemGuid != null) {
            	mListClickListener.onListContentItemClick(position, mMboId, clickedItemGuid);
            }
        }
    }

    /**
     * A callback interface implemented by the module hosting this fragment.
     */
    public interface OnListContentClickListener {
        public void onListContentItemClick(int pos, String mboId, String guid);
    }

}
