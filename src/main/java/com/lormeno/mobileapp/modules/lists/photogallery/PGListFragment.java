/*
 * Shows a photo gallery list inside a parent module fragment. newInstance packs the module id,
 * content and config URLs, classification and image column into arguments, and onCreate reads the
 * column and config URL back. setSmartArrayAdapter builds the adapter from the parsed photo
 * gallery view config. onAttach finds the fragment in module_layout to act as click listener, and
 * onListItemClick passes the tapped item's GUID, with the mbo id and column name, up to it.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**=================================================
 * PhotoGallery List, displays rows of
 * photo items thumbnails.
 ==================================================*/
public class PGListFragment extends SmartArrayListFragment
{
	/**
	 * Keys for the two arguments this class reads back itself in onCreate; the other keys written
	 * by newInstance are not read anywhere in this class.
	 */
	private static final String KEY_COLNAME = "colName";
	private static final String KEY_CONFIGURL = "configUrl";
	
	/**
	 * Passed unchanged to the listener on each item click.
	 */
	private String mColumnName;					// Image data column name in table
	private String mConfigUrl;					// Layout config file
	/**
	 * Stays null if the lookup in onAttach fails, and then item clicks are ignored.
	 */
	private OnPhotoGalleryContentClickListener mListClickListener;
	

	//-----------------------------------------------
	// Factory-driven initialization and Arguments
	//-----------------------------------------------
	public static PGListFragment newInstance(String mboId, String contentUrl, String configUrl, 
									  String classificationId, String colName)
	{
		PGListFragment listFragment = new PGListFragment();
		
		DebugLog.d("newInstance: mboId=", mboId, "url=", contentUrl, "classificationId=", classificationId);
		
     	Bundle bundle = new Bundle();
     	bundle.putString("key_mboId", mboId);
     	bundle.putString(KEY_COLNAME, colName);
		bundle.putString("key_contentUrl", contentUrl);
		bundle.putString(KEY_CONFIGURL, configUrl);
		bundle.putString("key_classificationId", classificationId);
		// onCreate reads these arguments without a null check, so the fragment must be created
		// through newInstance.
		listFragment.setArguments(bundle);
		
		return listFragment;
	}
	
	@Override 
	public void onAttach(Activity activity)     
    {        
        super.onAttach(activity);
        
        // The cast throws if the fragment in module_layout is not a PhotoGalleryModule; the catch
        // only logs it and leaves the listener null.
        try
        {
        	// This is a second-level fragment, so the reference is to a listener found
        	// in the parent fragment, not activity, which is the ModuleContainer itself.
            mListClickListener = 
            		(PhotoGalleryModule)mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        }
        catch(Exception e)
        {
        	DebugLog.d("Exception: " + e);
	    }
        
        DebugLog.d("onAttach: mListClickListener=" + mListClickListener);
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        mColumnName = bundle.getString(KEY_COLNAME);
        mConfigUrl = bundle.getString(KEY_CONFIGURL);
        DebugLog.d("onCreate: mColumnName=" + mColumnName + ", mConfigUrl=" + mConfigUrl);
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Set static view headers
		mHeaderFooter.set("photoGalleryListView", null);
	}
	
	
	//------------------------------------------
	// setSmartArrayAdapter()
	// -- Configure an instance of ArrayAdapter
	// and assign it to the ListView
	//-------------------------------------------
	@Override
	protected void setSmartArrayAdapter()
    {
		DebugLog.d("setSmartArrayAdapter: ");
		
		// Without photo gallery view data in the config, no adapter is set and the list stays
		// empty.
		if(mConfigJsonData.views.mPhotoGalleryViewData != null)
		{
			mArrayAdapter = new SmartArrayAdapter(
					mSmartActivity, mConfigJsonData.views.mPhotoGalleryViewData);
			
			DebugLog.d("setSmartArrayAdapter: mArrayAdapter=" + mArrayAdapter);
			setListAdapter(mArrayAdapter);
		}
		else
		{
			DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
		}
    }
	
	
	//---------------------------------------------
	// Respond to a list item click
	//---------------------------------------------
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
    	if(mListClickListener != null)
    	{
	    	// Each row view must carry a Bundle tag holding key_item_guid.
	    	String clickedItemGuid = ((Bundle)v.getTag()).getString("key_item_guid");
	    	
	    	DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);
	    	
	    	// Rows whose tag has no GUID do nothing, and the selection stays unchanged.
	    	if(clickedItemGuid != null)
	    	{
	    		// Set new selected GUID and convey back up to module
				setSelectedItemGuid(clickedItemGuid);
				mListClickListener.onPhotoGalleryItemClick(position, mMboId, clickedItemGuid, mColumnName);
	    	}	
    	}
	}
	
	
	//--------------------------------------------
	// OnPhotoGalleryContentClickListener
	//--------------------------------------------
	public interface OnPhotoGalleryContentClickListener
    {
		/**
		 * position is the row index in the ListView, and listItemId is the clicked item's GUID.
		 */
		public void onPhotoGalleryItemClick(int position, String mboId, String listItemId, String colName);
    }
}
