/*
 * A fragment module that shows locally stored content records in one of several views (list,
 * detail, folders, item select, empty list or map), chosen from its arguments or from the result
 * of a content download. When no view type is given, it asks a download service for the content. A
 * local broadcast keyed by the mboId, registered in onResume and unregistered in onPause, returns
 * the download status, and the receiver picks a view type and passes it to the view launcher.
 * Child views open as new instances from the newInstance factories, which turn off the startup
 * sync. List, detail and folder fragments call back here to open items and to save, delete or mark
 * rows in the module's data table; inserts, updates and deletes that succeed start the remote sync
 * service.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.dialogs.ListContentWaitDialog;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexMenuItems;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;
import com.lormeno.mobileapp.modules.dcm.views.DCMDetailViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.lists.DCMListViewFragment;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.sync_svr.DCMContentDownloadService;
import com.lormeno.mobileapp.services.sync_svr.DCMSyncRemoteSvrService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * FlexModule is a Factory producing multiple views
 * but it references the same table
 */
public class FlexModule extends SmartModuleBase implements FlexLocationSettingsAlert.FlexLocationAlertListener, OnModuleLoaderStateChange,
	DCMDetailViewFragment.OnDCMDetailViewClickListener, DCMListViewFragment.OnDCMListContentClickListener, FoldersListFragmentBase.OnFoldersViewClickListener {

	/**
	 * Value matched against the MAF_IsActive column to select active rows when choosing a view or
	 * a guid.
	 */
	private static final String IS_ACTIVE_TRUE = "1";
    private static final String KEY_SHOWN_FRAGMENT = "mShownFragment=";
    /**
     * Request code for the system location settings screen; onActivityResult reacts only to this
     * code.
     */
    private static final int UNIQUE_ACTIVITY_REQUEST_CODE = 3141;
    public static final String KEY_SHOW_MAP_VIEW = "key_show_map_view";
    public static final String KEY_MAP_VIEW_ARRAY_LIST = "key_map_array_list";
    public static final String KEY_SHOULD_NOT_SYNC = "key_should_not_sync";
    public static final String KEY_SHOWN_FRAGMENT_ANIM_START = "key_anim_start";
    public static final String KEY_SHOWN_FRAGMENT_ANIM_END = "key_anim_end";
    public static final String KEY_BACKSTACK_COUNT = "key_backstack_count";
    /**
     * Only a prefix: the receiver's action is this plus the mboId, so each module listens only to
     * its own content changes.
     */
    public static final String EVENT_DCM_CONTENT_CHANGE = "event_dcm_content_change";

    /**
     * Copied from the config in onCreate; the value "LocationsList" decides whether the location
     * settings item is shown.
     */
    protected String mDCMType;
    /**
     * View type shown when content exists; onDCMMenuItemClick can replace it with another view
     * name.
     */
    protected String mRootView;
    /**
     * Passed in through the arguments and forwarded unchanged to every launchView call; null when
     * the arguments lack the key.
     */
    protected ArrayList<ContentValues> mMapValuesAL;
    protected FlexMenuItems mFlexMenu;
    protected FlexViewLauncher mViewLauncher;
    protected FlexLocationSettingsAlert mFlexLocationSettingsAlert;
    protected ListContentWaitDialog mDownloadDCMContentWaitDlg;

    private OnMapNavButtonPressed mMapNavListener;
    private FlexButtonHandler mButtonClickHandler;
    private FlexModuleDataTable mFlexModuleDataTable;
    /**
     * While true, onOptionsItemSelected ignores presses and returns true; onPrepareOptionsMenu
     * recomputes it from overlay fragments, and the button handler's result can also set it.
     */
    private boolean mBlockPress;
    /**
     * Starts from the config's showMapFirst and is overridden only when the arguments contain the
     * key.
     */
    private boolean mShowMapView;
    /**
     * True for instances built by newInstance, which stops onCreate from starting the sync
     * service.
     */
    private boolean mNoSyncService;
    /**
     * Last "sync_service" extra from a content broadcast, passed on to the container that the
     * module loader produces.
     */
    private boolean mSyncService;
    /**
     * Animation resources from the arguments; both are 0 when the keys are absent, since getInt
     * defaults to 0.
     */
    protected int mAnimStart, mAnimEnd;

    /**
     * Must be set before the list view or directions items are pressed, because
     * onOptionsItemSelected calls this listener directly.
     */
    public void setMapNavListener(OnMapNavButtonPressed listener) {
        mMapNavListener = listener;
    }
    
	public void setShowMapView(boolean showMapView) {
        this.mShowMapView = showMapView;
    }

    /**
     * Receives the list view and directions action bar items before the base class handles them.
     */
    public interface OnMapNavButtonPressed {
        void handleNavButtonClick(MenuItem item);
    }

    /**
     * Do not sync when launching detail views, folder list view, etc from module
     */
    public static FlexModule newInstance(final String viewName, final String mboId, final String guid, final String classificationId) {
    	final Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        // Read in onCreate as mNoSyncService, so a child view does not start another sync when it
        // opens.
        args.putBoolean(KEY_SHOULD_NOT_SYNC, true);

        final FlexModule frag = new FlexModule();
        frag.setArguments(args);

        return frag;
    }

    /**
     * do not sync when launching new views (e.g. detail view) from map view 
     */
    public static FlexModule newInstance(final String viewName, final String mboId, final String guid, final String classificationId,
    		int animStart, int animEnd, boolean showMapView) {
        final Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        args.putInt(KEY_SHOWN_FRAGMENT_ANIM_START, animStart);
        args.putInt(KEY_SHOWN_FRAGMENT_ANIM_END, animEnd);
        args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
        // Overrides the config's showMapFirst in onCreate, because the key is present.
        args.putBoolean(KEY_SHOW_MAP_VIEW, showMapView);

        final FlexModule frag = new FlexModule();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Same as above, also passing the map values to show
     */
    public static FlexModule newInstance(final String viewName, final String mboId, final String guid, final String classificationId,
    		final ArrayList<ContentValues> mapValuesAL, int animStart, int animEnd, boolean showMapView) {
        final Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        // ContentValues is Parcelable, so the list travels in the arguments and is read back in
        // onCreate.
        args.putParcelableArrayList(KEY_MAP_VIEW_ARRAY_LIST, mapValuesAL);
        args.putInt(KEY_SHOWN_FRAGMENT_ANIM_START, animStart);
        args.putInt(KEY_SHOWN_FRAGMENT_ANIM_END, animEnd);
        args.putBoolean(KEY_SHOULD_NOT_SYNC, true);
        args.putBoolean(KEY_SHOW_MAP_VIEW, showMapView);

        final FlexModule frag = new FlexModule();
        frag.setArguments(args);

        return frag;
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityBase.setLogAnalyticsEvent(false);
        DebugLog.d("mConfigJsonData=" + mConfigJsonData);

        // Without config data, none of the helpers, the menu or the table are built, and the sync
        // service is not started.
        if(mConfigJsonData != null) {
	        mShowMapView = mConfigJsonData.generalData.showMapFirst;

	        final Bundle args = getArguments();
	        if(null != args) {
	            mShownFragmentType = args.getString("key_shown_fragment_type");
	            // getBoolean defaults to false, so an instance whose arguments lack this key still
	            // starts the sync below.
	            mNoSyncService = args.getBoolean(KEY_SHOULD_NOT_SYNC);
	        	if(args.containsKey(KEY_SHOW_MAP_VIEW)) {
	        		mShowMapView = args.getBoolean(KEY_SHOW_MAP_VIEW);
	        	}
	        	mMapValuesAL = args.getParcelableArrayList(KEY_MAP_VIEW_ARRAY_LIST);
	        	mAnimStart = args.getInt(KEY_SHOWN_FRAGMENT_ANIM_START);
	        	mAnimEnd = args.getInt(KEY_SHOWN_FRAGMENT_ANIM_END);
	        }

	        // Created here so the location settings menu item and the dialog callbacks share one
	        // alert.
	        mFlexLocationSettingsAlert = new FlexLocationSettingsAlert(mSmartActivity, this);

	        mDCMType = mConfigJsonData.dcmOptions.mDCMType;
	        mViewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mSelectedMboId, this);
	        mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
	        mFlexMenu = new FlexMenuItems(mSmartActivity, mSmartOptionsMenu, mConfigJsonData, mModuleConfigJO,
	        		mSelectedMboId, mClassificationId);
	        mRootView = mGeneralConfigJsonData.mRootView;
	        mFlexModule = true;
	        mFlexModuleDataTable = new FlexModuleDataTable(mSmartActivity, mSelectedMboId);

	        // Only top-level instances sync at startup; instances from newInstance skip it.
	        if(mNoSyncService == false) {
	        	DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
	        }
        }
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Cleared first so items from a previously shown view do not pile up with this view's
		// items.
		menu.clear();

		// Until a view type is known (before the first download result), only the base class items
		// are added.
		if (AppUtility.isValidString(mShownFragmentType)) {
			mFlexMenu.populateActionBarWithItems(menu, mShownFragmentType, mSelectedItemGuid);

			//for locations lists, hide the location settings item while a single item is shown
	        if("LocationsList".equals(mDCMType)) {
		        // For locations content, the location settings item is removed while a single item
		        // guid is selected and added back otherwise.
		        if(AppUtility.isValidString(mSelectedItemGuid)) {
		        	DebugLog.d("Remove mDCMType=" + mDCMType, "guid=" + mSelectedItemGuid);
		        	mFlexMenu.removeFlexLocationSettings();
		        } else {
		        	DebugLog.d("Append mDCMType=" + mDCMType, "guid=" + mSelectedItemGuid);
		        	mFlexMenu.appendFlexLocationSettings();
		        }
	        }
        }

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        // Forces the location settings item, when present, onto the action bar instead of the
        // overflow menu.
        MenuItem menuItem = menu.findItem(R.id.options_menu_item_flex_loc_settings);
        DebugLog.d("menuItem="+ menuItem);
        if(menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        FragmentManager fm = mSmartActivity.getSupportFragmentManager();
        Fragment optIn = fm.findFragmentByTag("gimbal_opt_in");
        Fragment instruction = fm.findFragmentByTag("InstructionalFragment");
        // Presses are blocked while an opt-in or instructional fragment, found by its tag, is on
        // screen.
        mBlockPress = optIn != null || instruction != null;

        //Check if there are any alerts saved in the CustomAlertPrefs file to toggle alert icon
        CustomAlertPrefs customAlertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
        // The alert icon is shown as on when at least one alert time is saved for this mboId, and
        // off otherwise.
        if (menu.findItem(R.id.options_menu_item_alert_prefs) != null) {
            if (customAlertPrefs.getAlertTimesInSecs().size() > 0) {
                menuItem = menu.findItem(R.id.options_menu_item_alert_prefs);
                if (menuItem != null) {
                    menuItem.setIcon(R.drawable.ic_alert_on);
                }
            } else {
                menuItem = menu.findItem(R.id.options_menu_item_alert_prefs);
                if (menuItem != null) {
                    menuItem.setIcon(R.drawable.ic_alert_off);
                }
            }
        }
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true, so a blocked press is reported as handled and goes no further.
		boolean isHandled = true;

		if (!mBlockPress) {
			switch(item.getItemId()) {

			case android.R.id.home:
				isHandled = super.onOptionsItemSelected(item);
				break;
			case R.id.options_menu_item_flex_loc_settings:
				mFlexLocationSettingsAlert.showAlert(false);
				isHandled = true;
				break;
			case R.id.options_menu_item_more:
				SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
				navigationView.toggleVisibility();
				isHandled = true;
				break;
			// Both items go to the map navigation listener first, then to the base class for its
			// own handling.
			case R.id.action_list_view:
			case R.id.action_directions:
				mMapNavListener.handleNavButtonClick(item);
				isHandled = super.onOptionsItemSelected(item);
				break;
			case R.id.options_menu_item_alert_prefs:
				isHandled = super.onOptionsItemSelected(item);
				break;
			default:
				// The rest of our options are handled by the button handler
				if (!mBlockPress) {
					DebugLog.d("onOptionsItemSelected:", mSelectedItemGuid);
					// The handler's return value becomes the new block flag, so a press that
					// starts an action can hold off further presses until the menu is prepared
					// again.
					mBlockPress = mButtonClickHandler.processMenuItemClick(item, mSelectedItemGuid);
					isHandled = true;
				} else {
					isHandled = super.onOptionsItemSelected(item);
				}
				break;
			}
		}
		return isHandled;
	}



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);

    	// createContainerView always returns null, so this fragment returns no view of its own;
    	// content appears through the view launcher, either now or after the download broadcast.
    	mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid, mModuleConfigJO, null);

        // determine how to create the main section of the view
    	return createContainerView(null);
	}

	/**
	 * Downloads the content when no view is chosen yet, otherwise launches the chosen view.
	 */
	@Override
	protected View createContainerView(final View container) {
		DebugLog.d("mShownFragment=" + mShownFragmentType);
		// With no view type, a download is requested and the broadcast receiver later chooses the
		// view; otherwise the chosen view is launched at once with the stored guid,
		// classification, map values and animations.
		if(mShownFragmentType == null) { //app incomplete or first instantiation
			downloadDCMContent(true, false);
		} else {
	        mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
	    }

		return null;
	}

	@Override
	protected FragmentBase constructModuleContainer(final String mboId, final String itemGuid) {
		//detail view for a valid guid, otherwise no container
		ListContentWaitDialog.dismissDownloadWaitDlg(false);

		// Returns a detail view instance only for a valid guid; otherwise there is no container,
		// and any download wait dialog is dismissed in either case.
		return AppUtility.isValidString(itemGuid) ? FlexModule.newInstance(FlexViewLauncher.ViewType.detailView.toString(),
				mboId, itemGuid, null) : null;
	}

	/**
	 * Fragments within multiple views use same menu, but need to track events differently, so do so at module
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Analytics are tracked only once a view type is known, combining the display name with
		// that type.
		if(mShownFragmentType != null) {
			final String analyticsString = analyticsFormatter(mModuleConfigData.displayName, mShownFragmentType);
			mSmartActivity.trackModule(analyticsString);
		}

        DebugLog.d("onResume:", "Register Broadcast Receiver");
        // For example, mboId "42" gives the action "event_dcm_content_change42". Results sent
        // while the fragment is paused are not received, because the receiver is unregistered in
        // onPause.
        IntentFilter filter = new IntentFilter(EVENT_DCM_CONTENT_CHANGE + mSelectedMboId);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mContentUpdateReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();

		if(mContentUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentUpdateReceiver);
		}
	}

	@Override
	public void onDestroy() {
		DebugLog.d();
		super.onDestroy();
	}

    @Override
    protected String analyticsTracker() {
    	// The display name alone is used until a view type is known.
    	String moduleTracker = mModuleConfigData.displayName;

    	if(mShownFragmentType != null) {
    		moduleTracker = analyticsFormatter(moduleTracker, mShownFragmentType);
    	}

        return moduleTracker;
    }

	/**
	 * Ask the download service for the DCM content
	 */
	protected void downloadDCMContent(boolean displayWaitDialog, boolean forceDownload) {
		DebugLog.d("forceDnload=" + forceDownload);
		// Nothing is requested without retrieve options; the last argument is true only for
		// "LocationsList" content.
		if(mConfigJsonData != null && mConfigJsonData.dcmOptions != null && mConfigJsonData.dcmOptions.mRetrieve != null) {
			DCMContentDownloadService.downloadDCMContentXml(mSmartActivity, mConfigJsonData.dcmOptions.mRetrieve.url, mSelectedMboId,
					forceDownload, "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType));
		}
	}

	/**
	 * Pick the view to show from the active records in the local table.
	 */
	protected void checkForContentToShow() {
		// Chooses a view type: if at least one active row exists, the detail view when a guid is
		// selected, otherwise the root view; if no active row exists, the empty list view when the
		// general config's root is listView, otherwise the root view. A null cursor gives the
		// empty list view, and a missing table leaves the type unchanged.
		String[] values = {IS_ACTIVE_TRUE};

		if(mFlexModuleDataTable.exists()) {
			Cursor c = mFlexModuleDataTable.queryTableByColumn("MAF_IsActive", values, null);
			if(c != null) {
				// moveToFirst is true only when the cursor has at least one row, so both checks
				// together mean at least one active row.
				if(c.moveToFirst() && c.getCount() > 0) {
					//detail view for 1 or more
					if(mSelectedItemGuid != null)
						mShownFragmentType = "detailView";
					else
						mShownFragmentType = mRootView;
				} else {

					//if generalData rootView is listView, show the empty list view
					if("listView".equals(mGeneralConfigJsonData.mRootView))
						mShownFragmentType = "emptyListView";
					else
						mShownFragmentType = mRootView;
				}

				c.close();
			} else {
				mShownFragmentType = "emptyListView";
			}

			DebugLog.d(KEY_SHOWN_FRAGMENT + mShownFragmentType);
		}
	}

	/**
	 * Select the guid of the first active record in the table.
	 */
	private void retrieveGuidFromTable() {
		// Selects the GUID of the first active row returned; with no active rows, the selected
		// guid stays as it was.
		String[] selectionArgs = {IS_ACTIVE_TRUE};
		ArrayList<ContentValues> dataTableValuesAL = mFlexModuleDataTable.getContentValuesByColumn("MAF_IsActive", selectionArgs, null);
		if(dataTableValuesAL != null && dataTableValuesAL.size() > 0) {
			final String guid = dataTableValuesAL.get(0).getAsString("GUID");
			setSelectedItemGuid(guid);
		}
	}

    @Override
	public void onDCMListContentItemClick(int position, final String mboId, final String dataTableGuid) {
		DebugLog.d("onDCMListContentItemClick:", "mboid=" + mboId, "guid=" + dataTableGuid);

		//launch module container
		FlexModule dcmModule = newInstance("detailView", mboId, dataTableGuid, null);
		mSmartActivity.launchModuleContainer(dcmModule, true);
	}

	@Override
	public void onDCMListContentItemLongClick(final String dataTableGuid, boolean hasMark) {
		DebugLog.d("onDCMListContentItemLongClick:", "dataTableGuid=" + dataTableGuid);

		// A marked item has its mark toggled and the view relaunched; an unmarked item is deleted
		// and the current view relaunched instead of popping the back stack.
		if(hasMark) {
			deselectItemFromDataTable(dataTableGuid);
		} else {
			deleteItemFromDataTable(dataTableGuid, false);
		}
	}

	@Override
	public void onDCMClassesMenuItemClick(final String classificationId) {
		// Stored for later saves, deletes and relaunches, which read mClassificationId.
		mClassificationId = classificationId;
	}
	
	@Override
	public void onDCMMenuItemClick(final String viewName) {
		if(viewName != null) {
			// Clearing the view type and replacing the root view lets the broadcast after the
			// forced download choose the new view; nothing is downloaded when the retrieve URL is
			// not valid.
			mShownFragmentType = null;
			mRootView = viewName;

			//refresh the content from the server
			DebugLog.d("Process Refresh menu click");
			if(AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
				DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);
				downloadDCMContent(true, true);
			}
		}
	}

	@Override
	public void onEmptyListViewLaunch() {
		// Called by the launcher so that later deletes and relaunches reuse the view that is
		// actually shown.
		mShownFragmentType = "emptyListView";
	}

	@Override
	public void onListViewLaunch() {
		mShownFragmentType = "listView";
	}

	/** FoldersListFragmentBase.OnFoldersViewClickListener */
	@Override
	public void onFoldersViewItemClick(int position, final String classificationId, final String parentId) {
		processFolderClick(classificationId);
	}

	private void processFolderClick(final String classificationId) {
		FlexModule dcmModule;
		ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
		// A classification with child rows opens another folders view; one with none is a leaf and
		// opens a list.
		ArrayList<ContentValues> al = ct.rawQueryClassification(classificationId, true);
		ActivityBase.setLogAnalyticsEvent(true);

		if(al != null && al.size() > 0) {
			DebugLog.d("folders: " + al.size());
			dcmModule = newInstance("foldersView", mSelectedMboId, null, classificationId);
		} else {
			DebugLog.d("Leaf: ");
			dcmModule = processLeafFolderClick(classificationId);
		}

		mSmartActivity.launchModuleContainer(dcmModule, true);
	}

	private FlexModule processLeafFolderClick(final String classificationId) {
		FlexModule dcmModule;
		// A mHasMark of exactly 1 opens the item select view; any other value opens a plain list
		// view.
		if(mConfigJsonData.dcmOptions.mHasMark == 1) {
			dcmModule = newInstance("itemSelectView", mSelectedMboId, null, classificationId);
		} else {
			dcmModule = newInstance("listView", mSelectedMboId, null, classificationId);
		}

		return dcmModule;
	}

	/** DCMDetailViewFragment.OnDCMDetailViewClickListener */
	@Override
	public void onDCMDeleteClick(final String dataTableGuid) {
		deleteItemFromDataTable(dataTableGuid, true);
	}

	/** DCMDetailViewFragment.OnDCMDetailViewClickListener */
	@Override
	public void onDCMMarkClick(final String dataTableGuid) {
		markItemFromDataTable(dataTableGuid);
	}

	/**
	 * Insert a new item or update an existing one, then finish
	 */
	@Override
	public void onDCMSaveClick(final String dataTableGuid, final ContentValues values, final int backStackCount) {
		//handle brand new item or continued editing of item
		final int sendToSvr = mConfigJsonData.dcmOptions.mSendToServer;
		// A null guid means a new item, inserted with a fresh GUID; otherwise the row with that
		// GUID is updated. Both pass isActive 1 and the config's send-to-server value.
		if(dataTableGuid == null)
			saveItemInDataTable(values, sendToSvr, 1);
		else
			updateItemInDataTable(values, sendToSvr, 1, dataTableGuid);

		//provide a hook so that derived classes can handle differently...
		onSaveFinished(backStackCount);
	}

	/**
	 * Derived classes should override this method when finished saving modifications to data table items
	 */
	protected void onSaveFinished(int backStackCount) {
		// The default ignores backStackCount and pops one entry; subclasses can use the count to
		// pop further.
		mSmartActivity.smartPopBackStackImmediate(false);
	}

	/**
	 * @param popBackStack true = pop back stack, false = relaunch the current view
	 */
	private void deleteItemFromDataTable(final String dataTableGuid, boolean popBackStack) {
		// Any result of 0 or more starts the sync service, so the deletion reaches the server.
		final long isDeleted = mFlexModuleDataTable.deleteDCMRow(mConfigJsonData.dcmOptions.mSendToServer, dataTableGuid);
		if(isDeleted >= 0)
			DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");

		if(popBackStack) {
			mSmartActivity.smartPopBackStackImmediate(false);
		} else {
        	// The relaunch passes a null guid, so no item stays selected in the refreshed view.
        	mViewLauncher.launchView(mShownFragmentType, null, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
		}
	}

	/**
	 * Toggle the item's mark instead of deleting it, then relaunch the current view.
	 */
	public void deselectItemFromDataTable(final String dataTableGuid) {
		markItemFromDataTable(dataTableGuid);

    	mViewLauncher.launchView(mShownFragmentType, null, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
	}

	private void markItemFromDataTable(final String dataTableGuid) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "markItemFromDataTable()", dataTableGuid, "---");
		}

		// Toggles visibility: a stored 1 becomes 0, and any other value becomes 1.
		int visible = ModuleUtilities.getVisibilityOfDatabaseItem(mSmartActivity, mSelectedMboId, dataTableGuid);
		if(visible == 1)
			visible = 0;
		else
			visible = 1;

		DebugLog.d("handleItemMark:", "visible=" + visible);

		ContentValues values = new ContentValues();
		values.putAll(mFlexModuleDataTable.addStaticColsForUpdate(values, true, visible, 0, 1, 0, 0, dataTableGuid));
		DebugLog.d(values);
		// The row is updated by GUID; unlike insert, update and delete, marking does not start the
		// sync service here.
		mFlexModuleDataTable.updateRow(values, "GUID", dataTableGuid);
	}

	/**
	 * Save when insert mode
	 */
	private void saveItemInDataTable(final ContentValues values, final int sendToSvr, final int isActive) {
		// newValues refers to the caller's object, so the classification name is also added to the
		// ContentValues the caller passed in.
		ContentValues newValues = values;
		if (AppUtility.isValidString(mClassificationId)) {
			ClassificationsTable t = new ClassificationsTable(mSmartActivity, mSelectedMboId);
			final String className = t.rawQueryCategoryName(mClassificationId);
			newValues.put("classification", className);
		}

		// Each insert gets a new GUID from AppUtility, and the row is inserted as active.
		newValues = mFlexModuleDataTable.addStaticColsForInsert(newValues, sendToSvr, 1, isActive, AppUtility.getGUIDAsString());
		final long id = mFlexModuleDataTable.insertRow(newValues);

		if(id >= 0)
        	DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
	}

	/**
	 * Update when editing mode
	 */
	private void updateItemInDataTable(final ContentValues values, final int sendToSvr, final int isActive, final String dataTableGuid) {
		ContentValues updateValues = values;
		updateValues = mFlexModuleDataTable.addStaticColsForUpdate(updateValues, false, 0, 1, isActive, sendToSvr, 0, dataTableGuid);
		final long id = mFlexModuleDataTable.updateRow(updateValues, "GUID", dataTableGuid);
		// The sync starts only when updateRow returns 0 or more.
		if(id >= 0)
        	DCMSyncRemoteSvrService.startSyncServerService(mSmartActivity, "dcm_sync_remote_server");
	}

	/**
	 * Handles the results of content downloads and launches the matching view.
	 */
	private BroadcastReceiver mContentUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The wait dialog and the needs-update flag are cleared first, whatever the status or
			// response code.
			mSmartActivity.dismissWaitDialog();
			mSmartActivity.setNeedsContentUpdate(false);

	        // Both extras default to -1 when absent, and a status of -1 is handled the same way as
	        // "no records".
	        int status = intent.getIntExtra("key_list_content_status", -1);
	        int responseCode = intent.getIntExtra("HTTP_Response", -1);
	        mSyncService = intent.getBooleanExtra("sync_service", false);

	        if(mDownloadDCMContentWaitDlg != null)
	        	ListContentWaitDialog.dismissDownloadWaitDlg(false);

	        // The status chooses a view only when the response code helper returns false.
	        if(HttpUtils.handleServerResponseCode(mSmartActivity, FlexModule.this, mSelectedMboId, responseCode) == false) {
		        // Example: status 3 with no selected guid chooses mRootView; status 3 with a
		        // selected guid chooses detailView; status 1 first selects the first active row's
		        // guid. A negative status other than -1 falls into the default case.
		        switch(status) {
		        case -1: // no status sent
		        case 0: // no records
		        	checkForContentToShow();
		        	break;
		        case 1: // single record
		        	DebugLog.d("downloaded single record");
		        	retrieveGuidFromTable();
		        	mShownFragmentType = mRootView;
		        	break;
		        default: // several records
		        	DebugLog.d("downloaded multiple records");
		        	if(mSelectedItemGuid != null) {
		        		mShownFragmentType = "detailView";
		        	}
		        	else
		        		mShownFragmentType = mRootView;
		        	break;
		        }
	        	DebugLog.d("status=" + status, KEY_SHOWN_FRAGMENT + mShownFragmentType);

	        	// Nothing is launched when no type was chosen, for example when the table does not
	        	// exist and the type was still null.
	        	if(mShownFragmentType != null)
		        	mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId, mMapValuesAL, mAnimStart, mAnimEnd, mShowMapView);
	        }
		}
	};



	/* OnModuleLoaderStateChange */
	@Override
	public void onModuleLoaderStart() {
	}

	@Override
	public void onModulePermissionsGranted() { }

	@Override
	public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
	}

	@Override
	public void onModuleContentTableReady() {
	}


	@Override
	public void onModuleLoaderComplete(Fragment moduleContainer) {

		// The container's arguments are replaced by a new bundle that holds only the last sync
		// flag from a broadcast.
		final Bundle args = new Bundle();
		args.putBoolean("sync_service", mSyncService);

		moduleContainer.setArguments(args);
		mSmartActivity.launchModuleContainer(moduleContainer, true);
	}

	@Override
	public void onModuleLoaderError(int errorCode) {
		DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
		// Only a permissions error shows the user a message; other error codes are only logged.
		switch(errorCode) {
		case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
			PermissionUtils.toastPermissionNotGranted(mSmartActivity);
			break;

		default:
			break;
		}
	}



	/* FlexLocationSettingsAlertListener interface implementation */
	@Override
	public void onFlexLocationSettingsCancel() {
		//no location yet, so go back to previous screen
		if(!mLocationManager.hasLocationUpdated()) {
			// Cancelling before any location is known leaves the screen, since the content depends
			// on a location.
			mSmartActivity.smartPopBackStackImmediate(true);
		}
	}

	@Override
	public void onFlexLocationSettingsOK(final String cityOrZip) {
		DebugLog.d("cityOrZip=" + cityOrZip);

		// An empty input selects GPS and opens the system location settings.
		if(TextUtils.isEmpty(cityOrZip)) { //GPS selected or exited
			SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);

			// From the list view the fragment starts the settings screen, so the result comes to
			// this fragment's onActivityResult; otherwise the activity starts it and receives the
			// result.
			if("listView".equals(mShownFragmentType)) {
				Intent onceWillBeDestroyed = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(onceWillBeDestroyed, UNIQUE_ACTIVITY_REQUEST_CODE);
			} else {
				Intent onceWillBeDestroyed = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mSmartActivity.startActivityForResult(onceWillBeDestroyed, UNIQUE_ACTIVITY_REQUEST_CODE);
			}
		} else {
			// This token asks to use the current location again: the stored location is cleared
			// and a new update is requested.
			if("com.mobilesmith.LOCATION_SETTINGS_USE_CURRENT_SELECTED".equals(cityOrZip)) { //re-new use current location
				SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);
				mLocationManager.updateLocation(false);
				mLocationManager.setLocation(null);
			} else if(LocationUtilities.isValidZipCode(cityOrZip)) {
				SettingsPrefs.setFlexLocationUseZIP(mSmartActivity, cityOrZip);

				Address addr = LocationUtilities.getAddress(mSmartActivity, cityOrZip);
				if(addr != null) {
					DebugLog.d(addr, "LL=" + addr.getLatitude() + ", " + addr.getLongitude());
					mLocationManager.setLocation(addr);
				}
			} else if(LocationUtilities.isValidCityAddress(cityOrZip)) {
				SettingsPrefs.setFlexLocationUseCity(mSmartActivity, cityOrZip);

				Address addr = LocationUtilities.getAddress(mSmartActivity, cityOrZip);
				if(addr != null) {
					DebugLog.d(addr, "LL=" + addr.getLatitude() + ", " + addr.getLongitude());
					mLocationManager.setLocation(addr);
				}
			}

			// A forced download with a wait dialog runs only when the location manager reports an
			// updated location.
			if(mLocationManager.hasLocationUpdated())
				downloadDCMContent(true, true);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == UNIQUE_ACTIVITY_REQUEST_CODE) {
			// The location is refreshed after the settings screen closes, and content is
			// downloaded again only if the location changed.
			mLocationManager.updateLocation(true); //user may have turned location on or off in the settings
			if(mLocationManager.hasLocationUpdated())
				downloadDCMContent(true, true);
		}
	}
}
