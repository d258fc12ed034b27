/*
 * Abstract base for list-style modules, built on the shared module setup in SmartModuleBase.
 * onCreate makes a ModuleLoader that reports back to this class and reads the classes menu config
 * from the module's "views" object. onCreateView builds the container view unless a deep link to a
 * selected item is pending. The options menu handles refresh, refine and search. A refresh sets a
 * flag and restarts the loader, and the loader's completion callback reads that flag to choose how
 * the new container goes onto the back stack. Helper methods swap the folders view, the classes
 * menu list or an empty-list detail into R.id.view_content.
 */
package com.lormeno.mobileapp.modules.lists;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.RefineAlert;
import com.lormeno.mobileapp.dialogs.SearchAlert;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.lists.classesmenu.ClassesListFragment;
import com.lormeno.mobileapp.modules.lists.foldersview.FoldersViewFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Serves as the listener both for its search and refine dialogs and for its own ModuleLoader, so
 * the dialog OK button and the loader callbacks both come back to the methods below.
 */
public abstract class SmartListModuleBase extends SmartModuleBase implements
        SearchAlert.SearchRefineDialogListener, OnModuleLoaderStateChange {

    // **************** Constants **************
    public static final String KEY_CLASSIFICATION_ID = "key_classification_id";


    // *************** Variables ***************
    protected SearchAlert mSearchAlert;
    /**
     * Both dialogs are created the first time their menu item is picked and reused after that, so
     * each keeps one instance per module.
     */
    protected RefineAlert mRefineAlert;

    /**
     * Created in onCreate, so a refresh or any use of the loader needs onCreate to have run first.
     */
    protected ModuleLoader mModuleLoader;

    /**
     * Set by onOptionsItemRefreshSelected and cleared in onModuleLoaderComplete; it decides
     * whether the finished load replaces the current container on the back stack or is launched
     * without a back stack entry.
     */
    private boolean mIsRefresh;

    // Folders View
    private boolean mAllowFoldersView = true;
    /**
     * Holds the "views" object of the module config, or null when the config has no such object;
     * in that case no classes menu data is parsed.
     */
    protected JSONObject mViewsConfigJO;
    
    // SmartList classes menu
    protected ConfigJsonClassesMenuData mClassesMenuConfigData;
    /**
     * Classification id handed to ClassesListFragment when the classes menu list is launched.
     */
    protected String mSLClassificationId;
    
    public static boolean sBookMarksFound =false;

    

    /*********************************************************
     *            Override Base Class Methods
     *********************************************************/
	
    protected void setAllowFoldersView(final boolean state) {
        // Setting this to false makes isFoldersView return false whatever the general config says.
        mAllowFoldersView = state;
    }
    
	@Override
	public void onAttach(Activity activity) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onAttach()", activity, "---");
		}

		super.onAttach(activity);

        // SmartList guide linking supports "guid" value
        if (getArguments() != null) {
            // Deep links pass the item guid under "key_guid". Only a non-null value replaces the
            // selected guid, so an argument bundle without it leaves the current selection as it
            // is.
            String guid = getArguments().getString("key_guid");
            DebugLog.d("onAttach: guid=" + guid);
            if (guid != null) {
                setSelectedItemGuid(guid);
            }
        }
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (DebugLog.isInDebugMode()) {
    		DebugLog.v("+++", "onCreate()", savedInstanceState, "---");
    	}
    	
        super.onCreate(savedInstanceState);
        
        // Create ModuleLoader instance for this module
        mModuleLoader = new ModuleLoader(mSmartActivity);
        // Without this registration the loader callbacks further down would not reach this module.
        mModuleLoader.setStateChangeListener(SmartListModuleBase.this);

        // Parse folders view and class menu view config data
        if (mModuleConfigJO != null) {
            mViewsConfigJO = mModuleConfigJO.optJSONObject("views");
            if (mViewsConfigJO != null) {
                // Classes menu data exists only when both the module config and its "views" object
                // are present, and hasClassesMenu depends on that.
                mClassesMenuConfigData = ParseConfigDataUtils
                        .parseClassesMenu(mViewsConfigJO, "classesMenu", false);
            }
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        
        if (DebugLog.isInDebugMode()) {
        	DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
        }
        
        super.onCreateView(inflater, container, savedInstanceState);
        // A pending deep link leaves the container view uncreated
        if (TextUtils.isEmpty(mSelectedItemGuid) || !isDeepLink()) {
            // When a guid is selected and isDeepLink() is true this call is skipped, and the
            // method returns a null view.
            view = createContainerView(null);
        }
        return view;
    }

    @Override
    public void onResume() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onResume()", "---");
		}

		super.onResume();
		// With no arguments the selection is cleared on every resume, so the module shows its
		// list. When arguments are present, the guid set in onAttach stays in place.
		if(getArguments() == null)
		    setSelectedItemGuid(null);
    }
    
    @Override
    protected String analyticsTracker() {
        
        String moduleTracker = mModuleConfigData.displayName;
        // The label depends on whether an item is selected. For example, displayName "News" with a
        // selected guid gives analyticsFormatter("News", "DetailView"), and with no guid it gives
        // analyticsFormatter("News", "ListView").
        if (AppUtility.isValidString(mSelectedItemGuid)) {
            moduleTracker = analyticsFormatter(moduleTracker, "DetailView");
        }else{
            moduleTracker = analyticsFormatter(moduleTracker, "ListView");
        }
        
        return moduleTracker;
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

	/*********************************************************
	 * 				Handle Options Menu Items
	 *********************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = false;

        // Each of the three list items returns true to mark the event as handled, and any other id
        // is passed to the superclass.
        if (id == R.id.options_menu_item_list_refresh) {
            DebugLog.d("onOptionsItemSelected: refresh selected");
            onOptionsItemRefreshSelected();
            result = true;
        } else if (id == R.id.options_menu_item_list_refine) {
            if (mRefineAlert == null) {
                mRefineAlert = new RefineAlert(mSmartActivity, this, mModuleConfigData);
            }
            mRefineAlert.showAlert(true);
            result = true;
        } else if (id == R.id.options_menu_item_list_search) {
            if (mSearchAlert == null) {
                mSearchAlert = new SearchAlert(mSmartActivity, this, mModuleConfigData);
            }
            mSearchAlert.showAlert(true);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    

    /*********************************************************
     * 				Implement SearchRefineDialogListener
     *********************************************************/
    @Override
    public void handleOKClick() {
        // Pressing OK in either the search or the refine dialog rebuilds the container view with
        // the same call onCreateView uses.
        createContainerView(null);
    }

    /*********************************************************
     * 				Utility Methods - General
     *********************************************************/

    public void showEmptyList() {
    	if (DebugLog.isInDebugMode()) {
    		DebugLog.v("+++", "showEmptyList()", "---");
    	}
    	
        // The selection is cleared before the empty-list fragment replaces view_content. That
        // replacement adds no back stack entry.
        resetSelectedItemGuid();

        SmartDetailViewFragment fragment = SmartDetailViewFragment
				.newInstanceEmptyList(mSelectedMboId);

		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
				fragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
    }

    /*********************************************************
     *        Reload support 
     *********************************************************/
    
    public void onOptionsItemRefreshSelected() {
        String moduleId = mModuleConfigData.id;
        DebugLog.d("onOptionsItemRefreshSelected: moduleId=" + moduleId);
        // The flag is set before start so that onModuleLoaderComplete, called when the load
        // finishes, sees this load as a refresh.
        mIsRefresh = true;
        mModuleLoader.start(moduleId, true);
    }

    /*********************************************************
     *      Utility Methods - Folders View
     *********************************************************/
    /**
     * Determine if this SmartList module is in folders view mode
     * 
     * @return <b>true</b> if this module is in folders view mode, otherwise
     *         <b>false</b>
     */
    protected boolean isFoldersView() {
        // True only when all three hold: folders view is allowed, general config is loaded, and
        // that config asks for folders as navigation.
        return mAllowFoldersView && (mGeneralConfigJsonData != null)
                && mGeneralConfigJsonData.mUseFoldersAsNav;
    }


    /**
     * Determine if this SmartList module is in Classes Menu mode
     * 
     * @return <b>true</b> if this module has Classes Menu config data, otherwise
     *         <b>false</b>
     */
    protected boolean hasClassesMenu() {
        return (mClassesMenuConfigData != null);
    }
    
    /**
     * Launch Folders View fragment
     * 
     * @param addBackStack
     *            If <b>true</b>, add current fragment to back stack
     */
    protected void launchFoldersView(boolean addBackStack) {
        String mboId = mModuleConfigData.mboId;

        // The folders view opens at the root node given in the general config.
        String parentId = mGeneralConfigJsonData.mRootNodeId;
        DebugLog.d(String.format("launchFoldersView: Port: mboId=%s, parentId1=%s", mboId, parentId));

		ModuleUtilities
				.replaceFragment(
						mSmartActivity,
						R.id.view_content,
						FoldersViewFragment.newInstance(mboId, parentId),
						FragmentTransaction.TRANSIT_FRAGMENT_FADE,
						addBackStack);
    }

    
    /**
     * Launch Classes Menu List fragment
     */
    protected void launchClassesMenuList() {
    	String mboId = mModuleConfigData.mboId; 
    	String contentUrl = mConfigJsonData.generalData.mSourceURL; 
        Fragment fragment = null;
        // This static flag is set before the fragment is built and is shared by every
        // SmartListFragmentBase, not just this module's fragment.
        SmartListFragmentBase.sIsClassesMenu = true;
        DebugLog.d("launchClassesMenuList: mClassificationId=" + mSLClassificationId);
        // When an item guid is already selected, for example from a deep link, its detail view is
        // opened directly in place of the classes list.
        if(AppUtility.isValidString(mSelectedItemGuid)) {
        	fragment = SmartDetailViewFragment.newInstance(mboId, mSelectedItemGuid, null);
        } else {
        	fragment = ClassesListFragment.newInstance(mboId, contentUrl, mSLClassificationId);
		}
			
        ModuleUtilities
				.replaceFragment(
						mSmartActivity, R.id.view_content,
						fragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
    }

    /*********************************************************
     *          Implement OnModuleLoaderStateChange
     *********************************************************/

    @Override
    public void onModuleLoaderStart() {
        DebugLog.d("onModuleLoaderStart: ");
    }
    
    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {
        if (moduleConfigData != null) {
        	DebugLog.d("onModuleConfigDataReady: type=" + moduleConfigData.dataType);
        }
    }
    
    @Override
    public void onModuleContentTableReady() {
    	DebugLog.d("onModuleContentTableReady: ");
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {
        DebugLog.d("onModuleLoaderComplete: moduleContainer=" + moduleContainer);
        // Analytics event logging is switched back on before the loaded container is launched.
        ActivityBase.setLogAnalyticsEvent(true);
        // A refresh pops the old container's entry and then launches the new container onto the
        // back stack, so the old container is dropped and the back stack depth stays the same as
        // before the refresh.
        if (mIsRefresh) {
            mIsRefresh = false;
            mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
            mSmartActivity.launchModuleContainer(moduleContainer, true);
        } else {
            // A first load launches the container without adding it to the back stack.
            mSmartActivity.launchModuleContainer(moduleContainer, false);
        }
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));
        switch (errorCode) {
            // Only a missing-permission error produces feedback for the user; every other error
            // code is just logged by the line above.
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED: {
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
            }
                break;

            default: {
            }
                break;
        }
    }
    
}
