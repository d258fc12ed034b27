/*
 * Shows one row of a module's list data table in a canvas layout built from the module's view
 * config, or an empty-list layout when created by newInstanceEmptyList. The factory methods store
 * the ids and the content URL in the arguments. onCreate reads them, picks the view config, builds
 * the header/footer, and may start a content check. onResume rebuilds the layout while
 * mNeedsDataReset is set, loads the row into it, and registers a local receiver that reloads the
 * row on content-change broadcasts for mSelectedMboId. onPause unregisters that receiver. Clicks
 * gather the detail, header and footer views for the shared click handler.
 */
package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SmartDetailViewFragment extends DetailViewFragmentBase
{
	/**
	 * Only newInstanceEmptyList puts this key, so getBoolean in onCreate yields false for every
	 * other instance.
	 */
	private static final String KEY_USE_EMPTY_LIST = "key_empty_list";
	
	/**
	 * When true, onCreate does not set mNeedsDataReset, the empty-list view config is used, and
	 * the header/footer gets null values.
	 */
	private boolean mUseEmptyList;
	/**
	 * Rebuilt from each successfully loaded row in prepareContentValues. onResume passes it to the
	 * layout, while the receiver's refresh uses the two-argument setContentValues without it.
	 */
	protected ItemViewFolderDataMap mFolderDataMap;
	
	/**
	 * itemGuid may be null, in which case prepareContentValues queries with no guid argument. A
	 * null contentUrl makes onCreate skip checkContentForUpdate.
	 */
	public static SmartDetailViewFragment newInstance(String mboId, String itemGuid, String contentUrl)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","newInstance(String mboId, String itemGuid, String contentUrl)", mboId, itemGuid, contentUrl);
		
		Bundle args = new Bundle();
		args.putString(SmartFragmentConstants.KEY_MBOID, mboId);
		args.putString(SmartFragmentConstants.KEY_GUID, itemGuid);
		args.putString(SmartFragmentConstants.KEY_CONTENT_URL, contentUrl);
		
		SmartDetailViewFragment frag = new SmartDetailViewFragment();
		frag.setArguments(args);
		
		if (DebugLog.isInDebugMode())
			DebugLog.v("---",frag);
		return frag;
	}
	
	/**
	 * No guid or content URL is stored, so mContentUrl is null in onCreate and no content check
	 * starts.
	 */
	public static SmartDetailViewFragment newInstanceEmptyList(String mboId)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","newInstance(String mboId)",mboId);
		
		Bundle args = new Bundle();
		args.putString(SmartFragmentConstants.KEY_MBOID, mboId);
		args.putBoolean(KEY_USE_EMPTY_LIST, true);
		
		SmartDetailViewFragment frag = new SmartDetailViewFragment();
		frag.setArguments(args);
		
		if (DebugLog.isInDebugMode())
			DebugLog.v("---",frag);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","onCreate(Bundle savedInstanceState)",savedInstanceState,"---");
		
		super.onCreate(savedInstanceState);
		
		// With no arguments, mContentUrl keeps whatever value it already had and mUseEmptyList
		// stays false.
		Bundle b = this.getArguments();
		if (b!=null)
		{
			DebugLog.d(b);
			mContentUrl = b.getString(SmartFragmentConstants.KEY_CONTENT_URL);
			mUseEmptyList = b.getBoolean(KEY_USE_EMPTY_LIST);
		} 
		
		if (DebugLog.isInDebugMode())
		{
			DebugLog.d("mContentUrl", mContentUrl);
			DebugLog.d("mUseEmptyList", mUseEmptyList);
		}
		
		// Normal detail instances always ask the first onResume to build the layout.
		if (!mUseEmptyList)
			mNeedsDataReset = true;

		if (mModuleConfigJO == null)
			DebugLog.d("config json error");
		
		// This must run after mUseEmptyList is read, because it chooses the config by that flag.
		getConfigJsonViewData();
		
		// Built before any call to initializeHeaderFooter, which both prepareContentValues and
		// onResume invoke on this object.
		mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid, mModuleConfigJO, this);
		
		// Runs before the view exists. A local load fills mDetailViewContentValues now, while a
		// download only delivers values later through the receiver.
		if (mNeedsDataReset && mContentUrl!= null)
			checkContentForUpdate(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)",savedInstanceState);
		
		// onResume adds the canvas layout into this container, so the base view must be a
		// RelativeLayout.
		mDetailViewContainer = (RelativeLayout)super.onCreateView(inflater,container,savedInstanceState);
		return mDetailViewContainer;
	}
	
	@Override
	protected void getConfigJsonViewData()
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","getConfigJsonViewData()",mConfigJsonData, mUseEmptyList);
		
		if (mUseEmptyList)
			mViewConfigData = mConfigJsonData.views.mEmptyListViewConfigData;
		else 
			mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
		
		if (DebugLog.isInDebugMode())
			DebugLog.v("---",mViewConfigData);
	}
	
	/***
	 * Handle the different types of dataSets being passed into the header/footer.
	 * Can be overridden by specific fragments if needed.  e.g. when opening the 
	 * empty-list view, we cannot assume that there is content.  Otherwise, just use the
	 * content values object from the View.
	 * see {@link SmartInputViewFragment}
	 */
	@Override
	protected void initializeHeaderFooter()
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","initializeHeaderFooter()",mUseEmptyList, mHeaderFooter,"---");
		
		// The empty-list view cannot rely on a row being present, so no content values are passed.
		if (mUseEmptyList)
			mHeaderFooter.set("emptyListView", null);
		else
			mHeaderFooter.set("detailView", mDetailViewContentValues);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","onResume()",mDetailViewContainer, mNeedsDataReset, mViewConfigData, "---");
		
		if (mDetailViewContainer!=null)
		{
			// The flag is cleared in onPause and after a successful build, so a later resume keeps
			// the existing layout.
			if (mNeedsDataReset && mViewConfigData != null)
			{
				// Drops the previous layout so a rebuild does not stack a second copy.
				mDetailViewContainer.removeAllViews();
				
				initializeHeaderFooter();
				
				DebugLog.d("onResume:", "height="+AppConstants.USABLE_HEIGHT, "width="+AppConstants.USABLE_WIDTH, "themeHeight = "+mViewConfigData.theme.height);
				// The height is the usable height scaled by theme.height and truncated to int; for
				// example 1200 * 0.5 gives 600.
				mDetailViewLayout = CanvasViewFactory.getView(
					mSmartActivity, 
					mSelectedMboId, 
					mViewConfigData,
					AppConstants.USABLE_WIDTH,
					(int)(AppConstants.USABLE_HEIGHT * mViewConfigData.theme.height),
					new ColorDrawable(ColorUtils.parseMCDColor(mViewConfigData.theme.colorBg)),
					true);
				
				if (mDetailViewLayout != null)
				{
					mDetailViewContainer.addView(mDetailViewLayout.getView());
					
					// The row must be loaded first, because the next line reads
					// mDetailViewContentValues and mFolderDataMap. If the query finds nothing,
					// those fields keep their earlier values.
					prepareContentValues(mSelectedMboId, mSelectedItemGuid);
					mDetailViewLayout.setContentValues(mDetailViewContentValues, true, mFolderDataMap);
					mDetailViewLayout.setButtonListeners(this);
					mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
					
					// Cleared only when getView produced a layout, so a null result makes the next
					// resume try again.
					mNeedsDataReset = false;
					
					checkForSharableFields();
				}
			}
			
			if (mDetailViewLayout != null)
			{
				// The module id is appended to the action, so only broadcasts for this module
				// reach the receiver.
				IntentFilter filter = new IntentFilter("event_listdata_content_change" + mSelectedMboId);
				LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDetailViewContentUpdateReceiver, filter); // for content changes
			}
		}
	}
	
	@Override
	public void onPause()
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","onPause()",mDetailViewContentUpdateReceiver, "---");
		
		super.onPause();
		
		// Clearing the flag means a later resume keeps the built layout and only registers the
		// receiver again, after onPause has unregistered it.
		mNeedsDataReset = false;
		
		if (mDetailViewContentUpdateReceiver != null)
		{
			LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDetailViewContentUpdateReceiver);
		}
	}
	
	
	/**
	 * Loads a single row for the given module into mDetailViewContentValues and mFolderDataMap. It
	 * then refreshes the header/footer whether or not a row was found.
	 */
	public void prepareContentValues(String mboId, String dataTableGuid)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","prepareContentValues(String mboId, String dataTableGuid)",mboId, dataTableGuid,"---");
		
		ListDataTable table = new ListDataTable(mSmartActivity, mboId);
		if (!table.isEmptyOrNotExists())
		{
			Cursor c;
			
			// Getting the data from a specific row using the row's guid
			if (dataTableGuid == null)
			{
				String[] args = new String[]{};  // getting the first available row
				c = table.queryTableByColumn("guid", args, null);
			}
			else
			{
				String[] args = new String[]{dataTableGuid};
				c = table.queryTableByColumn("guid", args, null);
			}
			
			// Only the first row of the cursor is used.
			if (c!=null && c.moveToFirst())
			{
				mDetailViewContentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, mDetailViewContentValues);
				mFolderDataMap = new ItemViewFolderDataMap(mSmartActivity, mSelectedMboId, mDetailViewContentValues);
				c.close();
			}
			else
			{
				DebugLog.d("query failed");
			}
		}
		// Closed whether the table had data or not, after the cursor has been read.
		table.closeDatabase();
		initializeHeaderFooter();
	}
	
	/**
	 * Online with a valid content URL and the activity's update flag set, it starts a download.
	 * Online in any other case, it loads the local row. Offline, it loads the local row if the
	 * table has data, and otherwise shows a toast.
	 */
	public void checkContentForUpdate(boolean showWaitDialog)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","checkContentForUpdate()","---");
		
		if (AppUtility.isNetworkConnected(mSmartActivity))
		{
			if (AppUtility.isValidString(mContentUrl))
			{
				boolean needUpdate = mSmartActivity.getNeedsContentUpdate();
				DebugLog.d("needUpdate="+needUpdate);
				if (needUpdate)
					refreshContent(showWaitDialog);
				else
					prepareContentValues(mSelectedMboId, mSelectedItemGuid);	
			}
			else
			{
				prepareContentValues(mSelectedMboId, mSelectedItemGuid);
			}
		}
		else
		{
			ListDataTable dataTable = new ListDataTable(mSmartActivity, mSelectedMboId);
			if (!dataTable.isEmptyOrNotExists())
			{
				prepareContentValues(mSelectedMboId,mSelectedItemGuid);
			}
			else
				Toast.makeText(mSmartActivity, R.string.MSG_Need_network_connection, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void refreshContent(boolean showWaitDialog)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++","refreshContent()",mContentUrl, mSelectedMboId,"---");
		
		// The receiver dismisses this dialog whatever status it gets.
		if (showWaitDialog)
			mSmartActivity.showWaitDialog();
		
		// No values are loaded here. The receiver reloads the row once it handles a status.
		ContentDownloadService.downloadContentXml(mSmartActivity, mContentUrl, mSelectedMboId);
	}
	
	/**
	 * For every status it clears the activity's update flag, dismisses the wait dialog, and
	 * rechecks the sharable fields.
	 */
	private BroadcastReceiver mDetailViewContentUpdateReceiver = new BroadcastReceiver()
	{
		// Holds the previous status; it starts at -1.
		int mContentUpdateStatus = -1;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (DebugLog.isInDebugMode())
				DebugLog.v("+++","onReceive()",context, intent,"---");

			mSmartActivity.setNeedsContentUpdate(false);
			mSmartActivity.dismissWaitDialog();
			
			int status = intent.getIntExtra("key_list_content_status", -1);
			DebugLog.d("status="+status);
			
			switch(status)
			{
			case -1: // download error
				// The error is logged only when the previous status was not -1. For the sequence
				// -1, 5, -1, the first error is silent and the second is logged.
				if (mContentUpdateStatus!=-1)
					DebugLog.d("Error downloading content");
				break;
			case 0: // no content
				DebugLog.d("no content found");
				break;
			// Any other status, positive or below -1, reloads the row and pushes it into the
			// layout if one exists.
			default:
				mSmartActivity.setNeedsContentUpdate(false);
				prepareContentValues(mSelectedMboId, mSelectedItemGuid);
				if (mDetailViewLayout != null)
				{
					mDetailViewLayout.setContentValues(mDetailViewContentValues, true);
					mDetailViewLayout.setButtonListeners(SmartDetailViewFragment.this);
					mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
				}
				break;
			}
			
			checkForSharableFields();
			mContentUpdateStatus = status;
		}
	};
	
	//*************************************************************************
	// Abstract Class Methods to Override
	//*************************************************************************
	
	@Override
	public boolean onMenuItemClick(int menuItemId)
	{
		// Returning false leaves menu items unhandled here.
		return false;
	}

	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button)
	{
		return false;
	}
	
	@Override
	public void onClick(View view)
	{
		// Views that are not ViewInterface components are ignored.
		if (view instanceof ViewInterface)
		{
			ViewInterface component = (ViewInterface)view;
			
			// The list is ordered detail, header, footer, and each view is added only when
			// present.
			List<View> smartLayoutList = new ArrayList<View>();
			
			if (mDetailViewLayout != null)
				smartLayoutList.add(mDetailViewLayout.getView());
			
			CanvasViewInterface headerLayout = mHeaderFooter.getHeaderViewLayout();
			CanvasViewInterface footerLayout = mHeaderFooter.getFooterViewLayout();
			
			if (headerLayout != null)
				smartLayoutList.add(headerLayout.getView());
			
			if (footerLayout != null)
				smartLayoutList.add(footerLayout.getView());
			
			mButtonClickHandler.processClick(component, smartLayoutList, mSelectedItemGuid, false);
		}
	}
}
