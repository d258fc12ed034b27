/*
 * Shows the saved bookmarks inside a list module and opens the module a bookmark belongs to. The
 * factories either store a guid and mbo id as fragment arguments or store config data directly,
 * and onCreate copies those arguments into fields. The container view swaps a
 * BookmarksListFragment into R.id.view_content. A click looks up the owning module by mbo id in
 * the config modules table and starts the module loader. When loading finishes,
 * onModuleLoaderComplete hands the selected guid to the loaded fragment and launches it. A long
 * click deletes a bookmark or a whole group and then rebuilds the list.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class BookmarksModule extends SmartListModuleBase
implements BookmarksListFragment.OnBookmarksListClickListener {
	/**
	 * Named flag for deleting a whole bookmark group, to make calling code read easier
	 * than a bare true or false.
	 */
	public static final boolean DELETE_GROUP = true;
    /**
     * Bookmark group id. onCreate fills it from the "key_mboId" argument; if it is still not a
     * valid string at layout time, it falls back to mModuleConfigData.mboId.
     */
    private String mMboId = null;



    /**
     * Create a bookmarks module using an itemGuid
     *
     * @param itemGuid
     * @return
     */
    public static BookmarksModule newInstance(String itemGuid) {
        DebugLog.d("itemGuid=" + itemGuid);
        Bundle bundle = new Bundle();
        bundle.putString("key_guid", itemGuid);

		BookmarksModule self = new BookmarksModule();
        self.setArguments(bundle);

		// Folder view is turned off in each of the three factories.
		self.setAllowFoldersView(false);

        return self;
    }



    /**
     * Create a bookmarks module using an mboId
     *
     * @param mboId
     * @param itemGuid
     * @return
     */
    public static BookmarksModule newInstance(String mboId, String itemGuid) {
		DebugLog.d("mboId=" + mboId, "itemGuid=" + itemGuid);
        Bundle bundle = new Bundle();
        bundle.putString("key_mboId", mboId);
        bundle.putString("key_guid", itemGuid);

        BookmarksModule self = new BookmarksModule();
        self.setArguments(bundle);

		self.setAllowFoldersView(false);

        return self;
    }



    /**
     * This factory never calls setArguments, so onCreate reads nothing, and onResume clears the
     * selection every time the module resumes.
     */
    public static BookmarksModule newInstance(ConfigJsonModuleData configData, String classificationId) {
		DebugLog.d("configData=" + configData, "classificationId=" + classificationId);

        BookmarksModule self = new BookmarksModule();
		self.init(configData, classificationId);

		self.setAllowFoldersView(false);

        return self;
    }



	private void init(ConfigJsonModuleData configData, String classificationId) {
		mModuleConfigData = configData;
		mSLClassificationId = classificationId;
	}



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are null when the module was built by the config-data factory.
        if (args != null) {
            mSelectedItemGuid = args.getString("key_guid");
            mMboId = args.getString("key_mboId");
        }
    }



	@Override
	protected View createContainerView(View rootView) {
		layoutBookmarksContainerView(false);
		return rootView;
	}



    /**
     * Reads mModuleConfigData for the content URL and the mbo id fallback, so config data must be
     * set before this runs. The same call rebuilds the list after a delete.
     */
    public void layoutBookmarksContainerView(boolean addToBackStack) {
        if (!AppUtility.isValidString(mMboId)) {
            mMboId = mModuleConfigData.mboId;
        }

        String contentUrl = mModuleConfigData.contentUrl;

        Fragment frag = BookmarksListFragment.newInstance(mMboId, contentUrl,
                mSLClassificationId);

        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, frag, FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);
    }



	@Override
	protected String analyticsTracker() {
		String moduleTracker = mModuleConfigData.displayName;

		// For example, with display name "Saved" and a selected guid, the tracker is formatted
		// with "DetailView"; with no valid guid, it uses "ListView".
		if (AppUtility.isValidString(mSelectedItemGuid)) {
			moduleTracker = analyticsFormatter(moduleTracker, "DetailView");
		} else {
			moduleTracker = analyticsFormatter(moduleTracker, "ListView");
		}

		return moduleTracker;
	}



	@Override
	public void onResume() {
		super.onResume();

		// Only modules with no arguments drop their selection on resume; ones opened with a guid
		// keep it.
		if (getArguments() == null) {
			resetSelectedItemGuid();
		}
	}



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mSmartOptionsMenu.clearMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }



	@Override
	public void onModulePermissionsGranted() {
	}



	@Override
	public void onBookmarksListClick(int listPosition, String mboId, String bookmarkGuid) {
		// bookmarkGuid must not be null, because equals is called on it. Clicking the bookmark
		// that is already selected does nothing.
		if (!bookmarkGuid.equals(mSelectedItemGuid)) {
			setSelectedItemGuid(bookmarkGuid);
			mSmartActivity.invalidateOptionsMenu();

			if (AppUtility.isLandscapeMode(mSmartActivity) && mSelectedItemGuid != null) {
			}

            // Look up the module that owns this bookmark's mboId and load it
            ConfigJsonModulesTable configJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);
            // The query takes an array of values, so the single mbo id is wrapped. Only the "id"
            // of the first matching row is used.
            String[] mboIds = new String[1];
            mboIds[0] = mboId;
            ArrayList<ContentValues> valuesAL = configJsonModulesTable.getContentValuesByColumn("mboid", mboIds, null);

            if (valuesAL != null && valuesAL.size() > 0) {
                String targetModuleId = valuesAL.get(0).getAsString("id");
                if (AppUtility.isValidString(targetModuleId)) {
                    // The result of this load arrives later in onModuleLoaderComplete.
                    mModuleLoader.start(targetModuleId, false);
                }
            }
		}
	}



	@Override
	public void onBookmarksListLongClick(int listPosition, String mboId, String bookmarkGuid) {
		// -1 means nothing was deleted. It stays -1 when neither the guid nor the mbo id is a
		// valid string.
		int deleteIndicator = -1;

		// A valid guid deletes just that bookmark. The whole group is deleted only when the guid
		// is empty and the mbo id is valid.
		if (AppUtility.isValidString(bookmarkGuid)) {
			deleteIndicator = mSmartBookmarks.deleteBookmark(mboId, bookmarkGuid);
		} else if (AppUtility.isValidString(mboId)) {
			deleteIndicator = mSmartBookmarks.deleteGroup(mboId);
		}

		// Any non-negative result counts as a deletion: the selection is cleared and the list
		// fragment is replaced so it reloads.
		if (deleteIndicator >= 0) {
			resetSelectedItemGuid();
			layoutBookmarksContainerView(false);
		}
	}

    @Override
    public void onModuleLoaderComplete(Fragment fragment) {
        // A new Bundle replaces any arguments on the loaded fragment. It carries the guid set in
        // onBookmarksListClick under "key_guid".
        Bundle args = new Bundle();
        args.putString("key_guid", mSelectedItemGuid);
        fragment.setArguments(args);
        mSmartActivity.launchModuleContainer(fragment, true);
    }
}
