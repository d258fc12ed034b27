/*
 * Builds and drives a side drawer menu whose rows, width and colours come from flyout
 * configuration JSON stored in app preferences. The constructor reads that JSON and sizes the
 * drawer list. It then attaches the row adapter and click listener, and registers itself with the
 * DrawerLayout so open and close events reach the supplied OnFlyoutMenuListener. The adapter and
 * the click listener share the outer mSelectedModuleId. A click updates it and redraws the list so
 * the matching row takes the selected colour. setSelectedFlyoutModuleId lets callers move that
 * highlight without a click. The drawer methods act on the list view that the constructor looks up
 * by id in the activity.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonFlyoutMenuData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class SmartFlyoutMenu extends ActionBarDrawerToggle {
	private DrawerLayout	mDrawerLayout;
	private ListView		mFlyoutMenuListView;
	private OnFlyoutMenuListener	mFlyoutMenuListener;
	private ConfigJsonFlyoutMenuData	mFlyoutMenuConfigData;
	private FlyoutMenuListArrayAdapter	mFlyoutMenuAdapter;
	private int						mFlyoutMenuWidth;
	/**
	 * Module id of the highlighted row, compared case-insensitively with each row's target id;
	 * null when the configured default is not among the menu items.
	 */
	private String					mSelectedModuleId;

	public SmartFlyoutMenu(SmartModuleActivity sActivity, DrawerLayout drawerLayout, int drawerBackgdRID, OnFlyoutMenuListener oListener) {
	    // The two zeros are the open and close description resources handed to the toggle.
	    super(sActivity, drawerLayout, drawerBackgdRID, 0, 0);
		mFlyoutMenuListener = oListener;
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);     
		// Registering this toggle as the drawer listener is what routes onDrawerOpened and
		// onDrawerClosed below to the flyout listener.
		mDrawerLayout.setDrawerListener(this);
		AppConfigDataPrefs appPrefs = AppConfigDataPrefs.getInstance(sActivity);
    	AndroidAppConfigJsonData appJsonData = appPrefs.getAppConfigDataFromPrefs();
		
		JSONObject jObj = appPrefs.getFlyoutMenuConfigJO();
		// Without flyout JSON the config data, list view, adapter and width stay unset, so the
		// drawer methods below depend on this branch having run.
		if(jObj != null) {
			mFlyoutMenuConfigData = new ConfigJsonFlyoutMenuData(jObj, false);
			// Resolves the configured default module id against the menu items; the stored value
			// is the matching item's own id, not a list index.
			mSelectedModuleId = getFlyoutDefaultModulePosition(appJsonData.applicationConfigData.configData.flyoutDefaultModuleID);
			
			// The theme width scales the usable width and is truncated, e.g. a usable width of
			// 1080 and a theme width of 0.8 give 864; getView reuses this width for each row.
			mFlyoutMenuWidth = (int)(AppConstants.USABLE_WIDTH * mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.width);
			
			mFlyoutMenuListView = (ListView) sActivity.findViewById(R.id.flyout_menulist_view);
			// set menu width based on theme width
			DrawerLayout.LayoutParams lParams = (DrawerLayout.LayoutParams) mFlyoutMenuListView.getLayoutParams();
			if(lParams != null) {
				lParams.width = mFlyoutMenuWidth;
				mFlyoutMenuListView.setLayoutParams(lParams);
			}
			
			ConfigJsonChildData[] flyoutMenuOptionsArr = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr;
			// The adapter and click listener are attached only when items exist; an empty menu
			// still gets its background colour below.
			if (flyoutMenuOptionsArr != null && flyoutMenuOptionsArr.length > 0) {
				mFlyoutMenuAdapter = new FlyoutMenuListArrayAdapter(sActivity, flyoutMenuOptionsArr);
				mFlyoutMenuListView.setAdapter(mFlyoutMenuAdapter); 
				mFlyoutMenuListView.setOnItemClickListener(new FlyoutMenuListClickListener());
			}
			
			// set background color
			mFlyoutMenuListView.setBackgroundColor(ColorUtils.parseMCDColor(mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.colorBg));
		}
    }

	@Override
    public void onDrawerOpened(View drawerView) {
    	mFlyoutMenuListener.onFlyoutOpen();
    }
	
	@Override
    public void onDrawerClosed(View view) {
		mFlyoutMenuListener.onFlyoutClose();
    }
	
	public boolean isDrawerOpen() {
    	return mDrawerLayout.isDrawerOpen(mFlyoutMenuListView);
    }
    
    public void openDrawer() {
    	mDrawerLayout.openDrawer(mFlyoutMenuListView);
    }
    
    public void closeDrawer() {
    	mDrawerLayout.closeDrawer(mFlyoutMenuListView);
    }
    
    public void disableDrawer() {
    	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    
    public void enableDrawer() {
    	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    
    public boolean isDrawerActive() {
    	// The drawer counts as active unless the start-edge drawer is locked closed, so both
    	// unlocked and locked-open return true.
    	return (mDrawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) ? false : true;
    }
    
    /**
     * Renders each configured child as a canvas-built row, reading the outer class's width,
     * current selection and list theme.
     */
    public class FlyoutMenuListArrayAdapter extends ArrayAdapter<ConfigJsonChildData> {
		private Context mContext = null;
		
		FlyoutMenuListArrayAdapter(Context context, ConfigJsonChildData[] adapterArrayList) {
			super(context, 0, adapterArrayList);
			mContext = context;
		}
	
	    @Override
	    public View getView(int position, View rowView, ViewGroup parent) {
	    	if(DebugLog.isInDebugMode()) {
	    		DebugLog.v("+++", "getView(position, rowView, parent)", position, rowView, parent, "---");
	    	}
	    	
	    	ConfigJsonChildData childData = getItem(position);
	    	
	    	// The configured row height is scaled through adjustPxByRatio, and the result sizes
	    	// both the row params and the canvas view.
	    	int rowHeight = ViewUtilities.adjustPxByRatio(childData.theme.rowHeight);
	    	AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(mFlyoutMenuWidth, rowHeight);
			String childId = childData.mAppBlockTarget.id;

			DebugLog.d("pos="+position, "id="+childId);
			
			RelativeLayout resultRow = new RelativeLayout(mContext);
			resultRow.setLayoutParams(rowParams);
			
			// The factory may return null, in which case the row is an empty RelativeLayout that
			// only carries its background colour.
			CanvasViewInterface rowLayout = CanvasViewFactory.getView(
					mContext,
					null,
					childData.theme, childData.mChildDataArr,
					mFlyoutMenuWidth,
					rowHeight,
					new ColorDrawable(Color.TRANSPARENT),
					false
			);
	 		
			if (rowLayout != null) {
			    resultRow.addView(rowLayout.getView());
			}
	
			// Store references in the row tag
		    final ListRowViewHolder referenceHolder = new ListRowViewHolder();
			referenceHolder.mResultRow = resultRow; 
			referenceHolder.mRowLayout = rowLayout;
			
			resultRow.setTag(referenceHolder);
	    
			if (rowLayout != null) {
			    rowLayout.setData(childData);
			    rowLayout.setDefaultValues(null);
			}
				
			// selected row uses the list's selected background color
			int backgdColor = ColorUtils.parseMCDColor(childId.equalsIgnoreCase(mSelectedModuleId)
					? mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.listRowSelectedColorBg
					: childData.theme.colorBg);
			resultRow.setBackgroundColor(backgdColor);
	
			return resultRow;
	    }
	}
    
    /**
     * Maps a tapped position straight to the same index in the configured child array, which is
     * the array the adapter shows.
     */
    private class FlyoutMenuListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String selectedModuleId = getTargetModuleIdFromPosition(position);
			
			// Rows without a valid target id are ignored entirely: they are not checked and the
			// drawer stays open.
			if(AppUtility.isValidString(selectedModuleId)) { 
				mFlyoutMenuListView.setItemChecked(position, true);
				closeDrawer();
				// Tapping the already selected module only closes the drawer. The listener fires
				// only when the selection changes, and the list is redrawn first so the highlight
				// has already moved.
				if(!selectedModuleId.equalsIgnoreCase(mSelectedModuleId)) {
					mSelectedModuleId = selectedModuleId;
					if(mFlyoutMenuAdapter != null) {
						mFlyoutMenuAdapter.notifyDataSetChanged();
					}
					DebugLog.d("pos="+position, "mSelectedModuleId=" +mSelectedModuleId);
					mFlyoutMenuListener.onFlyoutMenuItemClick(mSelectedModuleId);
				}
			}
		}
	}
   
    public interface OnFlyoutMenuListener {
    	void onFlyoutMenuItemClick(String moduleID);
        void onFlyoutOpen();
        void onFlyoutClose();
    }
    
    /**
     * Lets the host move the highlight when the current module changes elsewhere; no listener
     * callback is made.
     */
    public void setSelectedFlyoutModuleId(String currentModuleId) {
    	mSelectedModuleId = currentModuleId;
    	if(mFlyoutMenuAdapter != null) {
			mFlyoutMenuAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Returns the first menu item whose target id equals the given id ignoring case, in the item's
     * own spelling. For example, a default of HOME with an item id of home returns home. Returns
     * null when nothing matches or the menu has no items.
     */
    private String getFlyoutDefaultModulePosition(String flyoutDefaultModuleID) {
    	ConfigJsonChildData[] flyoutMenuOptionsArr = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr;
		String selectedPositionId = null;
		
		if (flyoutMenuOptionsArr != null && flyoutMenuOptionsArr.length > 0) {
			for(ConfigJsonChildData childData : flyoutMenuOptionsArr) {
				if(flyoutDefaultModuleID.equalsIgnoreCase(childData.mAppBlockTarget.id)) {
					selectedPositionId = childData.mAppBlockTarget.id;
					break;
				}
			}
		}
		return selectedPositionId;
    }
    
    /**
     * Position must be a valid index into the child array; an out-of-range value throws.
     */
    private String getTargetModuleIdFromPosition(int position) {
    	ConfigJsonChildData childData = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr[position];
    	return childData.mAppBlockTarget.id;
    }

}
