package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.listcontent.ListContentModule;

/**
 * The RSS Feed Module is similar to the core ListContentModule with the
 *  difference being that this module streams its content from an RSS Feed.
 *
 */
public class RssFeedModule extends ListContentModule {

    // Source of content
    protected String contentUrl = null;

    /**
     * Method to return a new instance of the RssFeedModule.
     * <p>
     * This version of newInstance() creates the module without
     *  fragment arguments.
     * <p>
     * @return an instance of the RssFeedModule
     */
    public static RssFeedModule newInstance()
    {
        // With no arguments there is no item guid, so createContainerView can only take the list
        // branch.
        return new RssFeedModule();
    }


    /**
     * Method to return a new instance of the RssFeedModule.
     * <p>
     * This version of newInstance() passes its arguments to the
     *  fragment through the fragment "Bundle".
     * <p>
     * @param  mboId - ID of the MBO associated with the data record which the
     *          RssFeedModule will display details for
     * @param  itemGuid - Guid of fragment record.
     * @return an instance of the RssFeedModule
     */
    public static RssFeedModule newInstance(String mboId, String itemGuid)
    {
        Bundle b = new Bundle();
        b.putString("key_mboId", mboId);
        b.putString("key_guid", itemGuid);

        RssFeedModule self = new RssFeedModule();
        self.setArguments(b);
        // Folder view is switched off only for modules built through this overload.
        self.setAllowFoldersView(false);

        return self;
    }


    /** {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A null anywhere in mConfigJsonData.generalData throws here and falls back to the module
        // config. If mModuleConfigData is also null, that second NullPointerException is not
        // caught.
        try {
            // Get information about this Module from the
            // full application configuration JSON data
            contentUrl = mConfigJsonData.generalData.mSourceURL;
        }
        catch (NullPointerException npe)
        {
            // Module may not exist in the application configuration JSON data
            // Get information from module configuration JSON data
            contentUrl = mModuleConfigData.contentUrl;
        }
    }


    /**
     * This method checks what fragment to create. If GUID is not null, then
     * create a DetailView. Otherwise return a list.
     */
    @Override
    protected View createContainerView(View v)
    {
        Fragment newFragment;

        // A selected guid shows that item's detail. Without one, the whole feed list is shown.
        if (mSelectedItemGuid != null) {
            // Create and launch a DetailView fragment
            newFragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, contentUrl);
        } else {
            // Create and launch an RSS feed list fragment
            newFragment = RssFeedListFragment.newInstance(mSelectedMboId, contentUrl);
        }

        // The fragment goes into R.id.view_content. v itself is returned unchanged.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, newFragment,
                                            FragmentTransaction.TRANSIT_FRAGMENT_FADE, false);

        return v;
    }

    @Override
    protected FragmentBase constructModuleContainer(String mboId, String itemGuid) {
        // Keeps containers made by the base class as RssFeedModule, with folder view off.
        return RssFeedModule.newInstance(mboId, itemGuid);
    }

}
