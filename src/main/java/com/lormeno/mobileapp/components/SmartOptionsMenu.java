/*
 * Collects the options menu items that a module offers and puts them into its activity's options
 * menu. The static items are shared definitions that any instance can append. Each instance keeps
 * at most one item per id, in append order. addItemsToMenu is the only step that touches a Menu:
 * it adds only ids the Menu lacks and never removes entries, so items dropped from the list stay
 * in a Menu that already holds them. The show methods toggle items by id in a built Menu, and the
 * enable methods ask the module's tables whether search and refine have anything to work on.
 */
package com.lormeno.mobileapp.components;

import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The options menu items of a module. A module appends the items it offers; addItemsToMenu puts
 * them into the activity's options menu in the order they were appended.
 */
public class SmartOptionsMenu {
	/**
	 * Static, so every menu shares these objects and items are told apart by id. AlertPrefs and
	 * AlertManualToggle (like LocationMap and FlexLocationSettings) have the same title and icon
	 * but different ids, so both of a pair can sit in one list.
	 */
	public static final SmartOptionsMenuItem EditItem             = new SmartOptionsMenuItem(R.id.options_menu_item_reg_edit, R.string.options_menu_item_Edit, R.drawable.ic_edit);
	public static final SmartOptionsMenuItem Checkmark            = new SmartOptionsMenuItem(R.id.options_menu_item_reg_submit, R.string.options_menu_item_Submit, R.drawable.ic_check);
	public static final SmartOptionsMenuItem Remove               = new SmartOptionsMenuItem(R.id.options_menu_item_reg_cancel, R.string.options_menu_item_Cancel, R.drawable.ic_remove);
	public static final SmartOptionsMenuItem AlertPrefs           = new SmartOptionsMenuItem(R.id.options_menu_item_alert_prefs, R.string.options_menu_item_Alerts, R.drawable.ic_alert_off);
	public static final SmartOptionsMenuItem AlertManualToggle    = new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle, R.string.options_menu_item_Alerts, R.drawable.ic_alert_off);
	public static final SmartOptionsMenuItem BackMenuItem         = new SmartOptionsMenuItem(R.id.options_menu_item_ct_back, R.string.options_menu_item_Back, android.R.drawable.ic_media_previous);
	public static final SmartOptionsMenuItem ForwardMenuItem      = new SmartOptionsMenuItem(R.id.options_menu_item_ct_forward, R.string.options_menu_item_Forward, android.R.drawable.ic_media_next);
	public static final SmartOptionsMenuItem RefreshMenuItem      = new SmartOptionsMenuItem(R.id.options_menu_item_list_refresh, R.string.options_menu_item_Refresh, android.R.drawable.ic_popup_sync);
	public static final SmartOptionsMenuItem LocationMap          = new SmartOptionsMenuItem(R.id.options_menu_item_location_settings, R.string.options_menu_item_Location, R.drawable.ic_location);
	public static final SmartOptionsMenuItem SearchMenuItem       = new SmartOptionsMenuItem(R.id.options_menu_item_list_search, R.string.options_menu_item_Search, android.R.drawable.ic_menu_search);
	public static final SmartOptionsMenuItem RefineMenuItem       = new SmartOptionsMenuItem(R.id.options_menu_item_list_refine, R.string.options_menu_item_Refine, android.R.drawable.ic_menu_sort_by_size);
	public static final SmartOptionsMenuItem BookmarkMenuItem     = new SmartOptionsMenuItem(R.id.options_menu_item_bookmark, R.string.options_menu_item_AddBookmark, R.drawable.ic_bookmark_add);
	public static final SmartOptionsMenuItem Share                = new SmartOptionsMenuItem(R.id.options_menu_item_share, R.string.options_menu_item_Share, android.R.drawable.ic_menu_share);
	public static final SmartOptionsMenuItem PGCamera             = new SmartOptionsMenuItem(R.id.options_menu_item_pg_camera, R.string.options_menu_item_Camera, android.R.drawable.ic_menu_camera);
	public static final SmartOptionsMenuItem FlexLocationSettings = new SmartOptionsMenuItem(R.id.options_menu_item_flex_loc_settings, R.string.options_menu_item_Location, R.drawable.ic_location);

	private final SmartModuleActivity mSmartActivity;
	/**
	 * Holds no two items with the same id, because appendItemToOptionsMenu checks first; the list
	 * order becomes the menu order.
	 */
	private final List<SmartOptionsMenuItem> mItems = new ArrayList<SmartOptionsMenuItem>();
	/**
	 * Only stored and returned here; it starts as true until a caller changes it.
	 */
	private boolean mAllowBookmarkItem = true;

	public SmartOptionsMenu(SmartModuleActivity smartActivity) {
		mSmartActivity = smartActivity;
	}

	/**
	 * Empties the list only; entries already added to a Menu are left there.
	 */
	public void clearMenu() {
		mItems.clear();
	}

	/**
	 * Appends the item unless an item with the same id is already appended.
	 */
	public void appendItemToOptionsMenu(SmartOptionsMenuItem item) {
		// Matching is by id, so a second item with an existing id is ignored and the first one
		// stays in its place.
		if (findItem(item.getItemId()) == null) {
			mItems.add(item);
		}
	}

	public void appendItemListToOptionsMenu(List<SmartOptionsMenuItem> items) {
		for (SmartOptionsMenuItem item : items) {
			appendItemToOptionsMenu(item);
		}
	}

	public void removeItemFromOptionsMenu(SmartOptionsMenuItem item) {
		// For an absent id findItem gives null, and remove(null) then changes nothing, since
		// append dereferences every item and so never stores null.
		mItems.remove(findItem(item.getItemId()));
	}

	/**
	 * Adds the appended items that the menu does not hold yet.
	 *
	 * @param showAsAction MenuItem SHOW_AS_ACTION_ flags of the items, for items not always shown
	 */
	public void addItemsToMenu(Menu menu, int showAsAction) {
		DebugLog.method(7, menu, showAsAction, mItems.size());
		// An index loop, because i is passed as the menu order, so items keep their append
		// positions even when some are skipped.
		for (int i = 0; i < mItems.size(); i++) {
			SmartOptionsMenuItem item = mItems.get(i);
			// Skips ids the Menu already has, so repeated calls add nothing twice. Example: list
			// [Refresh, Search] with Search already in the Menu adds only Refresh, at order 0.
			if (menu.findItem(item.getItemId()) == null) {
				// A title string, when set, wins over the title resource.
				MenuItem menuItem = (item.getTitle() != null)
						? menu.add(Menu.NONE, item.getItemId(), i, item.getTitle())
						: menu.add(Menu.NONE, item.getItemId(), i, item.getTitleRes());
				if (item.getIconRes() != 0) {
					menuItem.setIcon(item.getIconRes());
				}
				// An item flagged to always show gets SHOW_AS_ACTION_ALWAYS whatever the caller
				// passed; every other item uses showAsAction.
				menuItem.setShowAsAction(item.getShowAsAction() ? MenuItem.SHOW_AS_ACTION_ALWAYS : showAsAction);
			}
		}
	}

	public boolean isAllowBookmarkItem() { return mAllowBookmarkItem; }
	public void setAllowBookmarkItem(boolean allow) { mAllowBookmarkItem = allow; }

	public void showBookmarkMenuItem(Menu menu, boolean show) {
		AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_bookmark, show);
	}

	public void showSharableMenuItem(Menu menu, boolean show) {
		AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_share, show);
	}

	public void showAlertsMenuItem(Menu menu, boolean show) {
		AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_alert_item_toggle, show);
	}

	/**
	 * Search looks for the entered text in the module's rows, so it is offered when the module has any.
	 */
	public boolean enableSearchItem(String mboId) {
		// Builds a new table object on each call.
		return !new ListDataTable(mSmartActivity, mboId).isEmptyOrNotExists();
	}

	/**
	 * Refine picks among the module's keywords, so it is offered when the module has any.
	 */
	public boolean enableRefineItem(String mboId) {
		return !new KeywordsTable(mSmartActivity, mboId).isEmptyOrNotExists();
	}

	private SmartOptionsMenuItem findItem(int itemId) {
		for (SmartOptionsMenuItem item : mItems) {
			if (item.getItemId() == itemId) {
				return item;
			}
		}
		return null;
	}
}
