/*
 * Builds the header and footer bars of a module screen from the module's JSON configuration and
 * shows them in the activity's view_header and view_footer containers. Constructing an instance
 * empties and hides both containers at once, so any bars left by an earlier screen disappear
 * before set runs. set looks up a "<prefix>Header" and a "<prefix>Footer" config entry, builds a
 * canvas view for each entry found, attaches it to its container and shows it. It then fills the
 * view with any content values, the selected item GUID and the click listener held by the
 * instance.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.ColorUtils;

import org.json.JSONObject;

public class DCMHeaderFooter {

    /**
     * Each prefix is joined with "Header" or "Footer" to form a config key, so "listView" reads
     * the entries "listViewHeader" and "listViewFooter".
     */
    public static final String LIST_VIEW_PREFIX = "listView";
    public static final String MENU_LIST_VIEW_PREFIX = "menuListView";
    public static final String PG_LIST_VIEW_PREFIX = "photoGalleryListView"; // Photo Gallery.
    public static final String DETAIL_VIEW_PREFIX = "detailView";
    public static final String ITEM_SELECT_VIEW_PREFIX = "itemSelectView";
    public static final String EMPTY_LIST_VIEW_PREFIX = "emptyListView";
    public static final String EMPTY_DETAIL_VIEW_PREFIX = "emptyDetailView";

    private ActivityBase mSmartActivity = null;
    private String mMboid = null;
    /**
     * Empty unless the five-argument constructor supplies a GUID; set passes it to
     * setDefaultValues on every view it builds.
     */
    private String mSelectedItemGuid = "";
    private JSONObject mModuleConfigJO = null;
    private View.OnClickListener mButtonListener = null;

    /**
     * Reassigned on every call to set, and null when the module has no header entry for the prefix
     * used.
     */
    private CanvasViewInterface headerViewLayout = null;
    private CanvasViewInterface footerViewLayout = null;
    
    
    /**
     * The instance has no selected item, so the GUID stays empty.
     */
    public DCMHeaderFooter(ActivityBase activity, String mboid, JSONObject moduleConfigJO, View.OnClickListener buttonListener) {
        this(activity, mboid, "", moduleConfigJO, buttonListener);
    }

    /**
     * Constructing an instance has a visible effect: both containers are cleared and hidden before
     * this returns.
     */
    public DCMHeaderFooter(ActivityBase activity, String mboid, String guid, JSONObject moduleConfigJO, View.OnClickListener buttonListener) {
        this.mSmartActivity = activity;
        this.mMboid = mboid;
        this.mModuleConfigJO = moduleConfigJO;
        this.mButtonListener = buttonListener;
    	this.mSelectedItemGuid = guid;
    	
        // Remove previous header footer's views.
        clearLayout(mSmartActivity);
    }

    public CanvasViewInterface getHeaderViewLayout() {
        return headerViewLayout;
    }

    public CanvasViewInterface getFooterViewLayout() {
        return footerViewLayout;
    }

    /*************************************************************************
     *  Public API
     *************************************************************************/

    /**
     * Clears the header/footer layout and hides it.
     *
     * @param activity Activity
     */
    public static void clearLayout(Activity activity) {
        // Static so a screen can clear the bars without an instance; a container missing from the
        // current layout is simply skipped.
        RelativeLayout headerFooterLayout = 
            (RelativeLayout) activity.findViewById(R.id.view_header);

        if (null != headerFooterLayout) {
            headerFooterLayout.removeAllViews();
            // GONE rather than INVISIBLE, so the empty container takes no layout space.
            headerFooterLayout.setVisibility(View.GONE);
        }

        RelativeLayout footerLayout = 
            (RelativeLayout) activity.findViewById(R.id.view_footer);

        if (null != footerLayout) {
            footerLayout.removeAllViews();
            footerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Loads and shows the header and footer views for the specified view prefix.
     *
     * @param viewPrefix Type of view. E.g. "listView", "detailView", "emptyListView", etc...
     * @param content  (Optional) ContentValues Data
     */
   public void set(String viewPrefix, ContentValues content) {
        // Header.
        String viewType = "Header";
        // When no header entry exists the container is left as clearLayout left it: empty and
        // hidden.
        headerViewLayout = loadHeaderFooterView(viewPrefix, viewType);
        if (null != headerViewLayout) {
            // Unlike clearLayout, this lookup has no null check, so the layout must contain
            // view_header whenever a header entry exists.
            RelativeLayout rel = (RelativeLayout) mSmartActivity.findViewById(R.id.view_header);
            // addView appends to the container, so clearLayout (or a new instance) must run before
            // set is called again, or the new bar stacks over the old one.
            rel.addView(headerViewLayout.getView());
            rel.setVisibility(View.VISIBLE);
 	        
	        if (null != content) {
	        	headerViewLayout.setContentValues(content, false);
	        }
	        // Runs on every built view, even when content is null.
	        headerViewLayout.setDefaultValues(this.mSelectedItemGuid);
	        
	        if (null != mButtonListener) {
	        	headerViewLayout.setButtonListeners(mButtonListener);        	
	        }
	    }

        // Footer.
        viewType = "Footer";
        // Same steps as for the header, in the same order, applied to view_footer.
        footerViewLayout = loadHeaderFooterView(viewPrefix, viewType);
        if (null != footerViewLayout) {
            RelativeLayout rel = (RelativeLayout) mSmartActivity.findViewById(R.id.view_footer);
            rel.addView(footerViewLayout.getView());
            rel.setVisibility(View.VISIBLE);
            
	        if (null != content) {
	        	footerViewLayout.setContentValues(content, false);
	        }
	        footerViewLayout.setDefaultValues(this.mSelectedItemGuid);

	        if (null != mButtonListener) {
        		footerViewLayout.setButtonListeners(mButtonListener);
	        }
        }
    }

    private CanvasViewInterface loadHeaderFooterView(String viewPrefix, String viewType) {
        CanvasViewInterface viewLayout = null;

        // Get View Configuration Data.
        ConfigJsonGeneralViewData viewData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, viewPrefix + viewType);
        // A null result means the module has no entry under the joined key, for example
        // "detailViewFooter", and nothing is built.
        if (viewData != null) {
            // Theme sizes are scaled by the usable screen size and truncated by the cast: a height
            // of 0.1 with USABLE_HEIGHT 1085 gives 108.
            int width  = (int)(viewData.theme.width  * AppConstants.USABLE_WIDTH);
            int height = (int)(viewData.theme.height * AppConstants.USABLE_HEIGHT);

            // The background is a ColorDrawable of the theme's colorBg string, as parsed by
            // ColorUtils.parseMCDColor.
            viewLayout = CanvasViewFactory.getView(mSmartActivity,
                                                   mMboid,
                                                   viewData,
                                                   width,
                                                   height,
                                                   new ColorDrawable(ColorUtils.parseMCDColor(viewData.theme.colorBg)),
                                                   false);
        }

        return viewLayout;
    }
}
