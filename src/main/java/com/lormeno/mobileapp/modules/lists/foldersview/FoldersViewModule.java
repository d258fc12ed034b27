/*
 * A module screen that lists the sub-folders of one classification id and decides what to open
 * when a folder is tapped. newInstance calls init to store the module config and parent ids.
 * createContainerView then places a FoldersViewFragment for the config's mboId and mParentId1 into
 * R.id.view_content. A tap arrives through onFoldersViewItemClick, and processFolderClick queries
 * the classifications table for the tapped id. If that id has children, another FoldersViewModule
 * is pushed. Otherwise a photo gallery or list module is pushed, depending on the config's
 * dataType. analyticsTracker names the screen by the display name plus the category of mParentId1.
 */
package com.lormeno.mobileapp.modules.lists.foldersview;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.listcontent.ListContentModule;
import com.lormeno.mobileapp.modules.lists.photogallery.PhotoGalleryModule;

import java.util.ArrayList;

public class FoldersViewModule extends SmartModuleBase
        implements FoldersListFragmentBase.OnFoldersViewClickListener {
    private static final String TAG = FoldersViewModule.class.getSimpleName();

    /**
     * The classification id whose folders are shown; it is passed to the fragment and used for the
     * analytics category lookup.
     */
    protected String mParentId1 = null;
    protected String mParentId2 = null;

    public static FoldersViewModule newInstance(ConfigJsonModuleData configData, String id1, String id2) {
        Log.d(TAG, "newInstance: ");
        FoldersViewModule self = new FoldersViewModule();
        self.init(configData, id1, id2);
        return self;
    }

    /**
     * Must run before the view is created, because createContainerView and analyticsTracker read
     * mModuleConfigData without a null check.
     */
    protected void init(ConfigJsonModuleData configData, String id1, String id2) {
        mModuleConfigData = configData;
        mParentId1 = id1;
        mParentId2 = id2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // createContainerView returns its argument unchanged, so this returns null. The folder
        // list reaches the screen through the fragment transaction into R.id.view_content instead.
        return createContainerView(null);
    }

    @Override
    public View createContainerView(View container) {
        Log.d(TAG, "createContainerView: mSmartActivity=" + mSmartActivity);
        String mboId = mModuleConfigData.mboId;
        Log.d(TAG, String.format("createContainerView: mboId=%s, parentId1=%s", mboId, mParentId1));
        // Put the FoldersViewFragment into the view
        int transitionIn = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
        // Replaces whatever fragment is in R.id.view_content with a new folder fragment, using a
        // fade transition.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, FoldersViewFragment.newInstance(mboId, mParentId1), transitionIn, false);

        return container;
    }

    @Override
    protected String analyticsTracker() {
        String moduleTracker;

        ClassificationsTable classificationTable = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        String categoryName = classificationTable.rawQueryCategoryName(mParentId1);
        // When no category name is found for mParentId1, the tracker is just the display name.
        // Otherwise, for a display name "News" and category "Sports", the result is
        // analyticsFormatter("News", "Category:Sports").
        if (categoryName == null) {
            moduleTracker = mModuleConfigData.displayName;
        }
        else {
            moduleTracker = analyticsFormatter(mModuleConfigData.displayName, "Category:" + categoryName);
        }
        return moduleTracker;
    }
    
    @Override
    public void onFoldersViewItemClick(int pos, String id, String parentId) {
        Log.d(TAG, "onFoldersViewItemClick: pos=" + pos + ", id=" + id + ", parentId=" + parentId);
        processFolderClick(id);
    }

    // Encapsulating this for use in onFoldersViewItemClick().
    protected void processFolderClick(String id1) {
        // Determine what to launch next: a sub-folder, a photo gallery or a list
        ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        // A non-null, non-empty result means the tapped id has sub-classifications of its own.
        ArrayList<ContentValues> al = ct.rawQueryClassification(id1, true);

        // The analytics flag is raised before any of the three launches below.
        ActivityBase.setLogAnalyticsEvent(true);

        if ((al != null) && (al.size() > 0)) {
            Log.d(TAG, "processFolderClick: Folder: id=" + id1);
            // The tapped id becomes the new module's mParentId1. Passing true adds it to the back
            // stack, so Back returns to this folder level.
            FoldersViewModule foldersModule = FoldersViewModule.newInstance(mModuleConfigData, id1, null);
            mSmartActivity.launchModuleContainer(foldersModule, true);
        }
        else {
            // A substring match on dataType chooses the photo gallery, and every other leaf
            // classification opens as a plain list.
            if (mModuleConfigData.dataType.contains("PhotoGalleryListModule")) {
                Log.d(TAG, "processFolderClick: PG: id=" + id1);
                PhotoGalleryModule galleryListModule = PhotoGalleryModule.newInstance(mModuleConfigData, id1);
                mSmartActivity.launchModuleContainer(galleryListModule, true);
            }
            else {
                Log.d(TAG, "processFolderClick: List: id=" + id1);
                ListContentModule listModule = ListContentModule.newInstance(mModuleConfigData, id1);
                mSmartActivity.launchModuleContainer(listModule, true);
            }
        }
    }
}
