package com.lormeno.mobileapp.modules.lists.photogallery;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.lists.foldersview.FoldersViewModule;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.Subscriber;

//--------------------------------------------------------------
//- Module type: PhotoGallery
//--------------------------------------------------------------
public class PhotoGalleryModule extends SmartListModuleBase
	implements FoldersListFragmentBase.OnFoldersViewClickListener,
			PGListFragment.OnPhotoGalleryContentClickListener
{
	/**
	 * Fragment tags used when swapping the detail or list view into view_content.
	 */
	public static final String PGListFragmentTag = "PGListFragment";
	public static final String PGDetailFragmentTag = "PGDetailFragment";
	
	private ConfigJsonGeneralViewData mGeneralViewConfigData;
	private String mClassificationId;			// Specific category selected
	/**
	 * Cleared for folder branches and kept for leaf lists; onPrepareOptionsMenu() reads it to hide
	 * the camera in folders view.
	 */
	private boolean mShowCameraIcon = true;
	
	//--------------------------------------
	// Factory-driven initialization
	//--------------------------------------
	public static PhotoGalleryModule newInstance()
	{
		return new PhotoGalleryModule();
	}
	
	/**
	 * Used by constructModuleContainer() to relaunch the module on a chosen item; onCreate() reads
	 * these keys back, and "key_guid" also hides refresh and camera.
	 */
	public static PhotoGalleryModule newInstance(String mboId, String selItemGuid, String classificationId)
	{
		Bundle bundle = new Bundle();
		bundle.putString("key_mboId", mboId);
		bundle.putString("key_guid", selItemGuid);
		bundle.putString("key_classification_id", classificationId);
		PhotoGalleryModule modFragment = new PhotoGalleryModule();
		modFragment.setArguments(bundle);
		
		return modFragment;
	}
	
	
	// Special ctor with module configuration data
	public static PhotoGalleryModule newInstance(ConfigJsonModuleData jsonData,	String classificationId)
	{
		PhotoGalleryModule modFragment = new PhotoGalleryModule();	
		modFragment.init(jsonData, classificationId);
		
		return modFragment;
	}
	
	 // Common ctor initialization
	private void init(ConfigJsonModuleData jsonData, String classesListId)
    {
		// Config and classification are set directly on the instance rather than in arguments, so
		// they are not restored if the framework recreates the fragment.
		mModuleConfigData = jsonData;
		
		// Used to filter list table query on select categories
		mClassificationId = classesListId;
		
    	// Folders menu does not apply to PhotoGallery at this time
    	setAllowFoldersView(false);
    }
	
	
	//------------------------------------------------------
	// Override to request location permissions
	//------------------------------------------------------
	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);    
		
        // Clean up at each onAttach()
        resetSelectedItemGuid();
        
        DebugLog.d("PhotoGallery: Ask location permission. isAsking=" + LocationManager.isCheckingPermissions());
        // The shared flag keeps a second attach from starting another request while one is
        // pending; every callback clears it so a later attach can ask again.
        if(!LocationManager.isCheckingPermissions())
        {
        	LocationManager.setCheckingPermissions(true);
        	RxPermissions.getInstance(mSmartActivity)
        			.request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
        			.subscribe(new Subscriber<Boolean>()
        	{
        		@Override
        		public void onCompleted()
        		{
        			LocationManager.setCheckingPermissions(false);
        		}
        		
        		@Override
        		public void onError(Throwable e)
        		{
        			LocationManager.setCheckingPermissions(false);
        		}
        		
        		@Override
        		public void onNext(Boolean granted)
        		{
        			LocationManager.setCheckingPermissions(false);
        			// Location is refreshed only when the permissions are granted; a denial just
        			// ends the request.
        			if(granted)
        				PhotoGalleryModule.this.mLocationManager.updateLocation(true);
        		}
        	});
        }
	}
	
	
	//--------------------------------------
	// Class-specific onCreate()
	//--------------------------------------
	@Override 
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
    	if(arguments != null)
    	{
    		if(arguments.containsKey("key_guid"))
    			setSelectedItemGuid(arguments.getString("key_guid"));
    		
    		if(arguments.containsKey("key_classification_id"))
    			mClassificationId = arguments.getString("key_classification_id");
    	}
    	
    	// Detail view config; createContainerView() reads its first child's column name, so it
    	// must have at least one child.
    	mGeneralViewConfigData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, "photoGalleryDetailView");
	}
    
	
	//--------------------------------------
	// SmartModuleFragment Override
	//--------------------------------------
	@Override
	protected View createContainerView(View container)
	{
		String contentUrl = mGeneralConfigJsonData.mSourceURL;
		String configUrl = mModuleConfigData.configUrl;
		// Image URL column comes from the first child of the detail view config and is passed on
		// to both detail and list fragments.
		String imgUrlCol = mGeneralViewConfigData.mChildDataArr[0].base.mColName;
		
		// Order matters: a selected item wins over folders view, which wins over the classes menu,
		// before falling back to the plain list.
		if(AppUtility.isValidString(mSelectedItemGuid))
		{
			// Create detail view if GUID selected
			PGDetailFragment galleryDetailFrag = 
					PGDetailFragment.newInstance(mSelectedMboId, contentUrl, mSelectedItemGuid, imgUrlCol, mClassificationId);
			ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, 
					galleryDetailFrag, PGDetailFragmentTag, 4099, false, false);
		}
		else if(isFoldersView())
		{
			DebugLog.d("Folder: mSelListItemGuid=" + mSelectedItemGuid);
			// Set before launching so onPrepareOptionsMenu() hides the camera in folders view.
			mShowCameraIcon = false;
			launchFoldersView(false);
		}
		else if(hasClassesMenu())
		{
			// Category view, select category to proceed to data view
			DebugLog.d("ClassMenu: mSelListItemGuid=" + mSelectedItemGuid);
			launchClassesMenuList();
		}
		else
		{
			// Created list table if no GUID is selected, just idle until item selected
			DebugLog.d("mSelListItemGuid=" + mSelectedItemGuid, "mClassificationId=" + mClassificationId);
			PGListFragment listFragment = 
					PGListFragment.newInstance(mSelectedMboId, contentUrl, configUrl, mClassificationId, imgUrlCol);
			ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, 
					listFragment, PGListFragmentTag, 4099, false, false);
		}
		
		return container;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		DebugLog.d();
		
		mSmartOptionsMenu.clearMenu();
		
		// Dynamic setup of options menu with list and pg camera icons
		if(mGeneralConfigJsonData != null && mGeneralConfigJsonData.mUploadDisabled == 0)
			mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.PGCamera);
		
		mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);
		
		// Parent invisibly inserts menu items contextually
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
    public void onPrepareOptionsMenu(Menu menu)
    {
		DebugLog.d();
		
		super.onPrepareOptionsMenu(menu);
		
		//------------------------------------------------
		// Make hidden camera for menu for folders view
		//------------------------------------------------
		if(isFoldersView() && !mShowCameraIcon)
			AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_pg_camera, false);
		
		//--------------------------------------------------
		//- Do not display refresh on item detail display
		//--------------------------------------------------
		Bundle args = getArguments();
		// Arguments with "key_guid" mean this instance shows one item's detail, where refresh and
		// camera do not apply.
		if(args != null && args.containsKey("key_guid"))
		{
			AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_list_refresh, false);
			AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_pg_camera, false);
		}
    }
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;    
    	int itemId = item.getItemId();
      
    	if(itemId == R.id.options_menu_item_pg_camera)
    	{
    		// Camera Fragment constructed with module data, upload URL and classification
    		mSmartActivity.trackModule(analyticsFormatter(mModuleConfigData.displayName, "PhotoCaptureView"));
    		PGCameraFragment cameraFrag =
    				PGCameraFragment.newInstance(mModuleConfigData.mboId, mModuleConfigJO.toString(),
    				mGeneralConfigJsonData.mUploadURL, mClassificationId);
    		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, cameraFrag, 4099, true);
    	}
        else
        {
            result = super.onOptionsItemSelected(item);
        }
    	
		return result;
    }
	
	
	//------------------------------------------------------
	// PGListFragment.OnPhotoGalleryContentClickListener
	//------------------------------------------------------
	@Override
	public void onPhotoGalleryItemClick(int position, String mboId, String guid, String columnName)
	{
		DebugLog.d("position=" + position, "mboId=" + mboId, "guid=" + guid);
		
		// Clicking the already selected item does nothing; guid is non-null because PGListFragment
		// checks it first.
		if(!guid.equals(mSelectedItemGuid))
		{
			ActivityBase.setLogAnalyticsEvent(true);
			
			// In landscape mode, add to back stack only if no item has been selected yet
			boolean addToBack = true;
			// In landscape only the first selection is pushed on the back stack, so Back leaves
			// the module instead of stepping through every viewed item.
			if(AppUtility.isLandscapeMode(mSmartActivity))
				addToBack = (mSelectedItemGuid == null);

			relaunchModuleContainer(mboId, guid, addToBack);
		}
	}
	
	
	//-------------------------------------------------------
	// SmartListModuleBase Override to assign guid to new list
	//--------------------------------------------------------
	@Override
	protected FragmentBase constructModuleContainer(String mboId, String guid)
	{
		return  PhotoGalleryModule.newInstance(mboId, guid, mClassificationId);
	}
	
	
	//-------------------------------------
	// Options menu selected
	// @Override SmartModuleFragmentBase
	//-------------------------------------
	@Override
	public void onOptionsItemRefreshSelected()
	{
		// A bit brutal to simply recreate the module, but it does force 
		// and clean refresh from json download on this and subsequent
		// edits.
		mSmartActivity.setNeedsContentUpdate(true);
		// The new instance has no arguments, so selection and classification are dropped; popping
		// first removes the old entry so Back does not return to stale content.
		mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
		mSmartActivity.launchModuleContainer(newInstance(), true);
	}
	
	
    //------------------------------------------------
	// Folders menu nav, launch and select browse item
	//------------------------------------------------
	@Override
	public void onFoldersViewItemClick(int pos, String id, String label)
	{
		DebugLog.d("pos=" + pos, "id=" + id, "parentId=" + label);
	
		ClassificationsTable cTable = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
		ArrayList<ContentValues> values;
		
		// Child classifications of the clicked id decide the branch: any children mean another
		// folders level, none means a leaf list.
		values = cTable.rawQueryClassification(id, true);
		
		ActivityBase.setLogAnalyticsEvent(true);
		
		// Select and launch in the following order:
		// 1st, another folders list, 2nd, a list table, 
		if(values != null && values.size() > 0)
		{
			DebugLog.d("folders: " + values.size());
			
        	// Folders menu branches to next level
			// -- no camera icon for this view
			mShowCameraIcon = false;
			
        	FoldersViewModule folders = FoldersViewModule.newInstance(mModuleConfigData, id, null);
        	mSmartActivity.launchModuleContainer(folders, true);
		}
		else
		{
			DebugLog.d("PG Leaf: ");
			mShowCameraIcon = true;
			
			// Folder leaf point reached, launch pg list
    		PhotoGalleryModule listModule = PhotoGalleryModule.newInstance(mModuleConfigData, id);
        	mSmartActivity.launchModuleContainer(listModule, true);
		}
	}

	
	
	//----------------------------------------------------
	// Override to handle post-permissions results
	//----------------------------------------------------
	@Override
	public void onModulePermissionsGranted()
	{
		// Nothing to do here
	}
}
