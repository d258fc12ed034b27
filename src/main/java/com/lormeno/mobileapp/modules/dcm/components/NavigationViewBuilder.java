/*
 * Builds a module's navigation menu as a list inside the activity's navigation_view container, one
 * row per child entry of the navigation config. buildNavigationMenu inflates the menu layout and
 * attaches NavigationItemAdapter. It makes a tap on the gradient backdrop toggle the menu, styles
 * the list as a slide-out or dropdown according to navStyle.mNavType, and leaves the container
 * hidden. The adapter matches each child's data type to an options menu item and uses that item's
 * id, icon, selection state and, for dropdowns, title to fill the row. Row clicks go to
 * FlexButtonHandler together with the navigation GUID. getAdapter, setupMenuType and the two build
 * methods are protected hooks for subclasses.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavigationViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class NavigationViewBuilder implements AdapterView.OnItemClickListener {

    // Meta data keys set on menu item views
    public static final String META_MENU_ITEM_ID = "menu_item_id";
    public static final String META_MENU_ITEM_TITLE = "menu_item_title";

    protected RelativeLayout mNavigationView = null;
    protected SmartModuleActivity mSmartActivity = null;

    /**
     * Created in the full constructor from the activity, the mbo id, the classification id and the
     * DCM data; it receives every row click.
     */
    protected FlexButtonHandler mButtonHandler = null;

    private ConfigJsonNavigationViewData mNavViewData = null;
    
    protected ListView mNavigationListView = null;
    protected String mMboId = null;    // Navigation Mbo ID
    protected String mGuid  = null;    // Navigation Mbo GUID

    /**
     * Matched exactly against navStyle.mNavType; any other value leaves the list with the inflated
     * layout's own parameters and no animation.
     */
    protected static final String SLIDEOUT_MENU = "slideOut";
    protected static final String DROPDOWN_MENU = "dropdown";
    protected static final String TYPE_BUTTON_MAP = "btn_map";

    
    /**
     * Leaves every field null; buildNavigationMenu reads the activity, the container and the
     * config, so those must be in place before it runs.
     */
    public NavigationViewBuilder() {
        
    }

    public NavigationViewBuilder(SmartModuleActivity activity, ConfigJsonDCMData dcmData, 
                                 ConfigJsonNavigationViewData navViewData, String mboId, String guid, String classificationId) {
        this.mSmartActivity = activity;
        this.mNavViewData = navViewData;

        // navigation_view must exist in the activity's layout by this point, because
        // buildNavigationMenu adds to it without a null check.
        this.mNavigationView = (RelativeLayout) mSmartActivity.findViewById(R.id.navigation_view);
        this.mMboId = mboId;
        this.mGuid  = guid;
        
        this.mButtonHandler = new FlexButtonHandler(mSmartActivity, mboId, classificationId, dcmData);
    }
    
    public void buildNavigationMenu() {
        DebugLog.method(7);

        // Inflated with no parent, so the root's XML layout parameters are not applied; addView
        // then gives it default ones.
        RelativeLayout navLayout = (RelativeLayout) mSmartActivity.getLayoutInflater().inflate(R.layout.layout_navigation_view, null);

        mNavigationListView = (ListView) navLayout.findViewById(R.id.listView);
        mNavigationListView.setOnItemClickListener(this);
        // The adapter is set before setupMenuType, which changes only the list's size, position,
        // background and animation.
        mNavigationListView.setAdapter(getAdapter());
        mNavigationView.addView(navLayout);
       
        RelativeLayout gradient = (RelativeLayout) navLayout.findViewById(R.id.smartNavigationGradient);
        
        gradient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new SmartNavigationView is made on every tap and asked to toggle the menu.
                SmartNavigationView navView = new SmartNavigationView(mSmartActivity);
                navView.toggleVisibility();
            }
        });

        gradient.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.fadein));

        // Runs after the list is created because both styles set parameters on
        // mNavigationListView.
        setupMenuType();
        
        // The menu starts hidden, so building it shows nothing until navigation_view is made
        // visible.
        mNavigationView.setVisibility(View.GONE);
    }

    protected void setupMenuType() {
        // navStyle must be non-null here.
        if (DROPDOWN_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType)) {
            buildDropdownMenu();
        } else if (SLIDEOUT_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType)) {
            buildSlideOutMenu();
        }
    }
    
    protected void buildSlideOutMenu() {
        int iNumChildren = mNavViewData.mChildDataArr.length;
        // Reads the first child, so the config must have at least one child.
        double fItemHeight = mNavViewData.mChildDataArr[0].theme.height;
        int scrollViewHeight = (int)(iNumChildren * fItemHeight);
        // The theme width scales the usable width: 0.8 times 720 gives 576. The list is pinned to
        // the right edge at full usable height and slides in from the right.
        int navigationWidth = (int)(AppConstants.USABLE_WIDTH * mNavViewData.mTheme.width);
        int navigationHeight;

        if (scrollViewHeight > AppConstants.USABLE_HEIGHT) {
            navigationHeight = AppConstants.USABLE_HEIGHT;
        } else {
            navigationHeight = AppConstants.USABLE_HEIGHT;
        }
        
        int bgColor = ColorUtils.parseMCDColor(mNavViewData.mTheme.colorBg);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(navigationWidth, navigationHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mNavigationListView.setLayoutParams(layoutParams);
        mNavigationListView.setBackgroundColor(bgColor);
        
        mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.slideinfromright));
    }
    
    protected void buildDropdownMenu() {
        int iNavigationHeight;
        int iAbsoluteHeight;

        int bgColor = ColorUtils.parseMCDColor(mNavViewData.mTheme.colorBg);
        // The width is two-thirds of the usable width: 720 / 1.5 gives 480.
        int navigationWidth = (int)(AppConstants.USABLE_WIDTH / 1.5);
        iAbsoluteHeight = (int)(mNavViewData.mChildDataArr[0].theme.height * 1.5 * AppConstants.USABLE_HEIGHT * mNavViewData.mChildDataArr.length);
        
        for (int index = 0; index < mNavViewData.mChildDataArr.length; index++) {
            if (TYPE_BUTTON_MAP.equals(mNavViewData.mChildDataArr[index].base.mDataType)) {
                iAbsoluteHeight -= (int)(mNavViewData.mChildDataArr[0].theme.height * 1.5 * AppConstants.USABLE_HEIGHT);
            }
        }
        
        if (iAbsoluteHeight > AppConstants.USABLE_HEIGHT) {
            iNavigationHeight = AppConstants.USABLE_HEIGHT;
        } else {
            iNavigationHeight = iAbsoluteHeight;
        }
        
        // The list wraps its content in height, sits at the bottom, is centered horizontally and
        // slides in from the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            navigationWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mNavigationListView.setLayoutParams(layoutParams);
        mNavigationListView.setBackgroundColor(bgColor);
        
        mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.slideinfrombottom));
    }
    
    
    public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long id) {
        // Only rows built by ViewFactory implement ViewInterface; taps on hidden placeholder rows
        // are ignored. Every click passes the navigation GUID, not a per-row value.
        if (myView instanceof ViewInterface) {
            mButtonHandler.processMenuButtonClick((ViewInterface)myView, mGuid);
        }
    }
    
    /**
     * Called once from buildNavigationMenu; a subclass may return its own adapter.
     */
    protected BaseAdapter getAdapter() {
        return new NavigationItemAdapter();
    }

    public class NavigationItemAdapter extends BaseAdapter {

        public int getCount() {
            // Zero rows when the config or its child array is null.
            return ((null != mNavViewData) && (null != mNavViewData.mChildDataArr)) ? mNavViewData.mChildDataArr.length : 0;
        }

        public Object getItem(int position) {
            Object item = null;
            int count = getCount();
            if ((position >= 0) && (count > position)) {
                item = mNavViewData.mChildDataArr[position];
            }
            return item;
        }

        public long getItemId(int myPosition) {
            Object o = getItem(myPosition);
            // Uses the config object's hash as the id; out-of-range positions give 0.
            return (null != o) ? o.hashCode() : 0;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns values from 0 up to the row's own position, so one type per
            // row is always enough; max with 1 covers an empty menu.
            return Math.max(1, getCount());
        }

        @Override
        public int getItemViewType(int position) {
            // Rows share a view type only when their data types match, keyed by the first such row.
            String datatype = mNavViewData.mChildDataArr[position].base.mDataType;
            // For the data types [A, B, A, C] the types are 0, 1, 0, 3, each below the count of 4.
            for (int index = 0; index < position; index++) {
                if (TextUtils.equals(datatype, mNavViewData.mChildDataArr[index].base.mDataType)) {
                    return index;
                }
            }
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewInterface view = null;

            ConfigJsonThemeData theme = mNavViewData.mChildDataArr[position].theme;
            ConfigJsonBaseData base = mNavViewData.mChildDataArr[position].base;
            boolean bShowText = DROPDOWN_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType);
            String datatype = base.mDataType;
            
            // Look up the options menu item for this BaseData's data type
            SmartOptionsMenuItem menuItem = ModuleUtilities.getOptionsMenuFromDatatype(datatype, mSmartActivity, mMboId, mGuid);

            if (null != menuItem) {
                // Get ID for menu item response
                int id = menuItem.getItemId();
                
                // A recycled placeholder is not a ViewInterface, so a fresh view is built for it;
                // a recycled ViewInterface has the same data type, thanks to the view types, and
                // is refilled.
                if (false == (convertView instanceof ViewInterface)) {
                    view = ViewFactory.getView(mSmartActivity, datatype, true);
                } else {
                    view = (ViewInterface)convertView;
                }
    
                view.setTheme(theme);
                view.setData(base);
                // The menu item id is stored as a string under META_MENU_ITEM_ID on the row view.
                view.setMetaData(META_MENU_ITEM_ID, Integer.toString(id));
                view.setIconResource(menuItem.getIconRes());
                view.setToggled(menuItem.getIsSelected());

                
	                // The title resource is a fallback used only for dropdown menus, and only when
	                // both the display text and the selected display text fail isValidString.
	                if (bShowText && !AppUtility.isValidString(base.mDisplayText) && (!AppUtility.isValidString(base.mDisplayTextSelected))) {
	                    view.setText(mSmartActivity.getResources().getString(menuItem.getTitleRes()));
                	}
            }

            View returnView;
            if (null != view) {
                returnView = view.getView();
            } else {
                // A GONE view stands in for the row so that positions stay aligned with the config
                // array.
                returnView = new View(mSmartActivity);
                returnView.setVisibility(View.GONE);
            }
            
            return returnView;
        }
    }
}
