package com.lormeno.mobileapp.modules.lists.usil;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.lists.foldersview.FoldersViewModule;

import java.util.ArrayList;

/**
 * This class is created to display the original Folder List version
 *  of this list.  There are two displays for this original list:
 *  1) Folder Tree View, 2) Source List View.  The Tree View  is
 *  used until a folder has no folders under it.  Once that occurs
 *  then the Source list view is used.
 *
 */
public class USILFoldersViewModule extends FoldersViewModule {
    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = USILFoldersViewModule.class.getSimpleName();

    /**
     * Set only through newInstance. Each child folders module built in processFolderClick gets the
     * same value.
     */
    private USILModule mFoldersViewListener = null;

    
    /**
     * Set the listener which was passed in to this class.
     *
     * @param listener
     */
    private void setSourceListClickListener(USILModule listener) {
        mFoldersViewListener = listener;
    }


    /**
     * This method provides the standard USILFoldersViewModule.newInstance()
     *  functionality.
     *
     * @param configData
     * @param parentId1
     * @param parentId2
     * @param listener
     * @return a new USILFoldersViewModule
     */
    public static USILFoldersViewModule newInstance(ConfigJsonModuleData configData,
                                                    String parentId1,
                                                    String parentId2,
                                                    USILModule listener) {
        Log.d(TAG, "newInstance:");

        USILFoldersViewModule self = new USILFoldersViewModule();
        // init runs before the listener is set. Callers must use newInstance, since the setter is
        // private.
        self.init(configData, parentId1, parentId2);

        // Set the listener for source list clicks
        self.setSourceListClickListener(listener);

        return self;
    }
    

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find out which type of view this launch is about
        Log.d(TAG, "onCreateOptionsMenu: mShownFragmentType=" + mShownFragmentType);

        // Set the mShownFragmentType parameter
        mShownFragmentType = "usil_show_folders";
    }


    /**
     * Standard onCreateOptionsMenu() call - clear the Options Menu.
     *
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu: mShownFragmentType=" + mShownFragmentType);

        // Always left empty here, so no options appear while the folder tree is shown.
        menu.clear();
    }


    /**
     * Standard onPrepareOptionsMenu() call - clear the Options Menu.
     *
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu: mShownFragmentType=" + mShownFragmentType);

        // Cleared again at prepare time, so items added after creation are removed as well.
        menu.clear();
    }


    /**
     * Override processFolderClick method in FoldersViewModule
     *
     *  Check what the clicked classification leads to: a folder or a list
     *
     */
    @Override
    protected void processFolderClick(String classificationId) {
        // Check if there exists any folders under the folder row that was just clicked
        ClassificationsTable ct = new ClassificationsTable(mSmartActivity, mModuleConfigData.mboId);
        // A null or empty result means the clicked folder has no subfolders.
        ArrayList<ContentValues> al = ct.rawQueryClassification(classificationId, true);
        // Set before either launch below, so it applies on both branches.
        ActivityBase.setLogAnalyticsEvent(true);

        if (al != null  &&  al.size() > 0)
        {
            // Folder row with subfolders clicked, load a new folder with sub-folders
            Log.d(TAG, "processFolderClick: Folder: id=" + classificationId);

            // Make a new FoldersViewModule with the new ClassificationId as its root
            USILFoldersViewModule usilFoldersModule = USILFoldersViewModule.newInstance(mModuleConfigData,
                                                                                        classificationId,
                                                                                        null,
                                                                                        mFoldersViewListener);
            // Added to the back stack, so Back returns to the parent folder level.
            mSmartActivity.launchModuleContainer(usilFoldersModule, true);
        }
        else
        {
            // Folder row with no subfolders: a USILModule is relaunched in Source List View display
            Log.d(TAG, "processFolderClick: List: id=" + classificationId);

            // Launch a USILModule showing the source list for this classification
            relaunchUSILFoldersModule("usil_show_source_list",
                                        null,
                                        mSelectedMboId,
                                        classificationId,
                                        true);
        }
    }

    /**
     * Launch a new USILModule with the given fragment type for the
     *  given classification.
     *
     */
    private void relaunchUSILFoldersModule(final String fragmentType,
                                           final String selItemGuid,
                                           final String mboId,
                                           final String classificationId,
                                           final boolean addToBackStack) {
        Log.d(TAG, "relaunchUSILFoldersModule: fragmentType=" + fragmentType + ", guid=" + selItemGuid);

        // The fragment type chooses which display the new USILModule shows.
        USILModule usilModule = USILModule.newInstance(fragmentType,
                                                           selItemGuid,
                                                           mboId,
                                                           classificationId);
        mSmartActivity.launchModuleContainer(usilModule, addToBackStack);
    }

}
