package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedListFragment;
import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedModule;

public class YouTubeModule extends RssFeedModule {

    /**
     * The YouTubeModule builds the URL to request the videos uploaded
     * by the configured YouTube user.
     */
    public static String UPLOAD_URL = "https://gdata.youtube.com/feeds/api/users/";
    /**
     * Forms the feed URL around the user name. For a user name "abc", the URL is UPLOAD_URL +
     * "abc" + "/uploads".
     */
    public static String API_UPLOADS = "/uploads";


    public static YouTubeModule newInstance() {
        // With no arguments there is no item guid, so createContainerView can only take the list
        // branch.
        return new YouTubeModule();
    }


    /**
     * Method to return a new instance of the YouTubeModule.
     * <p> This version of newInstance() should be used if arguments are passed
     * to the fragment through the fragment "Bundle" method.
     * 
     * @param mboId - ID of the MBO associated with the YouTube module.
     * @param itemGuid - Guid of fragment record.
     * @return an instance of the YouTubeModule
     */
    public static YouTubeModule newInstance(String mboId, String itemGuid) {
        Bundle b = new Bundle();
        b.putString("key_mboId", mboId);
        b.putString("key_guid", itemGuid);

        YouTubeModule self = new YouTubeModule();
        self.setArguments(b);
        // Folder view is switched off only for modules built through this overload.
        self.setAllowFoldersView(false);

        return self;
    }


    /** {@inheritDoc} */
    @Override
    protected View createContainerView(View v)
    {
        // Update content URL to properly query YouTube
        contentUrl = UPLOAD_URL + contentUrl + API_UPLOADS;

        Fragment newFragment;

        // Create a Detail Fragment or an instance of YouTube Fragment
        if (mSelectedItemGuid != null) {            
            // The detail view gets no URL here, unlike RssFeedModule, which passes contentUrl.
            newFragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, null);
        } else {
            newFragment = RssFeedListFragment.newInstance(mSelectedMboId, contentUrl);
        }

        // This replaces RssFeedModule's version entirely. super is not called, so only one
        // fragment is placed.
        ModuleUtilities.replaceFragment(mSmartActivity,
                                        R.id.view_content,
                                        newFragment,
                                        FragmentTransaction.TRANSIT_FRAGMENT_FADE,
                                        false);
        
        return v;
    }
    

    @Override
    protected FragmentBase constructModuleContainer(String mboId, String itemGuid) {
        // Without this override, containers built by the base class would be plain RssFeedModule
        // and lose the YouTube URL building.
        return YouTubeModule.newInstance(mboId, itemGuid);
    }

}
