/*
 * A list fragment that loads module rows from a FlexModuleDataTable through a join query, shows
 * them through SmartArrayAdapter, and passes user actions to an OnDCMListContentClickListener.
 * newInstance packs the arguments. onCreate reads them and builds the config, header/footer and
 * table objects. onActivityCreated picks the header mode and classes menu, installs the adapter,
 * then loads the rows. refreshListFragment is the single place that rebuilds the shared
 * mListContentAL. It then either launches the empty or map view or notifies the adapter. The
 * adapter reads mListContentAL from the enclosing fragment on every call, so reassigning that
 * field is what changes the rows shown.
 */
package com.lormeno.mobileapp.modules.dcm.views.lists;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.providers.ListDataProviderBase;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

import org.json.JSONObject;

public class DCMListViewFragment extends SmartListFragmentBase implements View.OnClickListener,
		FlexButtonHandler.OnMenuItemListener {
	/**
	 * Argument keys used only within this fragment; the mboId and classification keys in
	 * newInstance are written as literals instead.
	 */
	private static final String KEY_MARK = "key_mark";
	private static final String KEY_VIEW_NAME = "key_view_name";
	private static final String KEY_LAUNCH_MAP = "key_launch_map";
	/**
	 * Created only by setSmartArrayAdapter when a list view config exists, so it can stay null.
	 */
	private SmartArrayAdapter mArrayAdapter;
	/**
	 * Classes-menu button currently highlighted; onClick deselects it before highlighting the
	 * newly tapped one.
	 */
	private ViewInterface mComponent;
	private FlexModuleDataTable mDCMDataTable;
	/**
	 * Argument flag that, together with dcmOptions.mHasMark, decides the header mode, whether the
	 * classes menu is built, whether rows get a checkbox, and which long-press handler rows get.
	 */
	private boolean mHasMark;
	private String mViewName;
	/**
	 * One-shot flag: refreshListFragment launches the map view once when it is true, then clears
	 * it so later refreshes update the list instead.
	 */
	private boolean mShowMapView;
	/**
	 * Kept in a field so the dialog's OK handler can read it later; a newer long press overwrites
	 * it before the earlier dialog is answered.
	 */
	private String mLongClickItemGuid;
	/**
	 * Set only in onAttach, and only when the fragment in module_layout is a FlexModule; otherwise
	 * it stays null.
	 */
	private OnDCMListContentClickListener mListClickListener;

	/**
	 * Callbacks through which this fragment hands row, menu and empty-list events to its host
	 * module.
	 */
	public interface OnDCMListContentClickListener {
		public void onDCMClassesMenuItemClick(String classificationId);

		public void onDCMListContentItemClick(int index, String clickedMboId, String clickedItemGuid);

		public void onDCMListContentItemLongClick(String clickedItemGuid, boolean isUsil);

		public void onDCMMenuItemClick(String buttonName);

		public void onEmptyListViewLaunch();
	}

	/**
	 * Packs all five values into the arguments Bundle so they are restored with the fragment;
	 * onCreate reads back the three keyed by constants.
	 */
	public static DCMListViewFragment newInstance(String mboId, String classificationId, boolean hasMark,
			String viewName, boolean launchMapView) {
		DCMListViewFragment frag = new DCMListViewFragment();
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_classificationId", classificationId);
		args.putBoolean(KEY_MARK, hasMark);
		args.putString(KEY_VIEW_NAME, viewName);
		args.putBoolean(KEY_LAUNCH_MAP, launchMapView);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Registers this fragment as the menu-item listener with FlexButtonHandler through a static
	 * setter. It then takes the click listener from the FlexModule occupying module_layout, if
	 * there is one.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mSmartActivity.supportInvalidateOptionsMenu();

		FlexButtonHandler.setOnMenuItemListener(this);

		if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule) {
			FlexModule flexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(
					R.id.module_layout);
			if (flexModule != null) {
				mListClickListener = flexModule;
			}
		}
		DebugLog.d("onAttach:", "mClickListener=" + mListClickListener);
	}

	/**
	 * Reads the arguments first, so mHasMark, mViewName and mShowMapView hold their argument
	 * values from here on. The views config and header/footer are built only when the mboId is
	 * valid and the module config exists. The classifications table is built only with a module
	 * config; otherwise refreshListFragment creates it lazily.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resetSelectedItemGuid();
		Bundle args = getArguments();
		if (args != null) {
			mHasMark = args.getBoolean(KEY_MARK);
			mViewName = args.getString(KEY_VIEW_NAME);
			mShowMapView = args.getBoolean(KEY_LAUNCH_MAP);
		}

		if (AppUtility.isValidString(mMboId) && mModuleConfigJO != null) {
			mViewsConfigData = ParseConfigDataUtils.parseViewsConfig(mModuleConfigJO);
			mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mMboId, mModuleConfigJO, this);
		}

		mDCMDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);

		if (mModuleConfigJO != null) {
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		}
		// Sets a shared static flag on SmartListModuleBase to true every time this fragment is
		// created.
		SmartListModuleBase.sBookMarksFound = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes whatever the container already holds, so the base class's view is not stacked on
		// top of a previous module's view.
		container.removeAllViews();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cases: config mark 1 and argument false gives itemSelectView plus classes menu; config
		// mark 1 and argument true gives listView without a menu; config mark 0 gives listView
		// plus menu; any other config value gives listView without a menu.
		if (mConfigJsonData.dcmOptions.mHasMark == 1 && mHasMark == false) {
			mHeaderFooter.set("itemSelectView", null);
			configureClassesMenu();
		}
		else {
			mHeaderFooter.set("listView", null);
			if (mConfigJsonData.dcmOptions.mHasMark == 0) {
				configureClassesMenu();
			}
		}

		// A transparent cache hint keeps the per-row background colours from being painted over
		// while the list scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);

		// The adapter must exist before reloadListContent, because refreshListFragment notifies
		// it.
		setSmartArrayAdapter();

		reloadListContent();
	}

	@Override
	public void onDestroy() {
		DebugLog.d("onDestroy:");

		// The list data table comes from a static provider, and its database is closed when this
		// fragment is destroyed.
		ListDataTable listDataTable = (ListDataTable) ListDataProviderBase.getListDataTable();
		if (listDataTable != null) {
			listDataTable.closeDatabase();
		}

		super.onDestroy();
	}

	/**
	 * The view's tag is the Bundle that getView puts on each row overlay; rows whose guid is null
	 * are ignored.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		DebugLog.d("onListItemClick: position=" + position + ", mClickListener=" + mListClickListener);

		if (mListClickListener != null) {
			// get the guid saved with the view
			String clickedItemGuid = ((Bundle) view.getTag()).getString("key_guid");
			DebugLog.d("clickedItemGuid=" + clickedItemGuid);
			if (clickedItemGuid != null) {
				mListClickListener.onDCMListContentItemClick(position, mMboId, clickedItemGuid);
			}
		}
	}

	/**
	 * Confirmation dialog for deleting a row. OK reports the captured guid with isUsil false, and
	 * Cancel only dismisses the dialog.
	 */
	public void onDCMListItemLongPress(View v) {
		Bundle viewBundle = (Bundle) v.getTag();
		if (viewBundle != null) {
			mLongClickItemGuid = (String) viewBundle.get("key_guid");

			if (AppUtility.isValidString(mLongClickItemGuid)) {
				new AlertDialog.Builder(mSmartActivity).setIcon(R.drawable.ic_question).setTitle(R.string.Confirm)
						.setMessage(R.string.Delete_this_item).setCancelable(true)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mListClickListener.onDCMListContentItemLongClick(mLongClickItemGuid, false);
							}
						}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
		}
	}

	/**
	 * Same confirmation as onDCMListItemLongPress, but OK reports isUsil true. Rows get this
	 * handler when marking is configured and the mark argument is set.
	 */
	public void onDCMUSILListItemLongPress(View v) {
		Bundle viewBundle = (Bundle) v.getTag();
		if (viewBundle != null) {
			mLongClickItemGuid = (String) viewBundle.get("key_guid");

			if (AppUtility.isValidString(mLongClickItemGuid)) {
				new AlertDialog.Builder(mSmartActivity).setIcon(R.drawable.ic_question).setTitle(R.string.Confirm)
						.setMessage(R.string.Delete_this_item).setCancelable(true)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DebugLog.d("onClick: OK");
								mListClickListener.onDCMListContentItemLongClick(mLongClickItemGuid, true);
							}
						}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DebugLog.d("onClick: Cancel");
							}
						}).create().show();
			}
		}
	}

	/**
	 * Refresh asks the host to handle the current view name, and search or bookmark filter rebuild
	 * the rows here. The method always returns false.
	 */
	@Override
	public boolean onMenuItemClick(int menuItemId) {
		if (R.id.options_menu_item_list_refresh == menuItemId) {
			mListClickListener.onDCMMenuItemClick(mViewName);
		}

		if (R.id.options_menu_item_list_search == menuItemId || R.id.options_menu_item_bookmark_filter == menuItemId) {
			refreshListFragment();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view instanceof ViewInterface) {
			ViewInterface component = (ViewInterface) view;
			// Classes-menu buttons switch the classification filter; every other component goes to
			// the inherited button click handler.
			if ("classesMenu".equals(component.getDataType())) {
				if (mComponent != null) {
					mComponent.setButtonSelected(false);
				}

				// set selection for highlighting
				mClassificationId = component.getMetaData("classificationId");
				mListClickListener.onDCMClassesMenuItemClick(mClassificationId);
				component.setButtonSelected(true);
				mComponent = component;
				refreshListFragment();
				scrollToTop();
			}
			else {
				mButtonClickHandler.processClick(component, null, null, true);
			}
		}
	}

	/**
	 * Button-bar counterpart of onMenuItemClick: refresh goes to the host and bookmark filter
	 * rebuilds the list. The method always returns false.
	 */
	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button) {

		if (ComponentConstants.ComponentType.btn_refresh.equals(buttonType)) {
			mListClickListener.onDCMMenuItemClick(mViewName);
		}

		if (ComponentConstants.ComponentType.btn_bookmark_filter.equals(buttonType)) {
			refreshListFragment();
		}
		return false;
	}

	/**
	 * Does nothing without a classes-menu config. With no classification chosen yet, the menu's
	 * default button is selected and its classificationId is adopted. Otherwise the button for the
	 * existing id is highlighted.
	 */
	private void configureClassesMenu() {
		if (mConfigJsonData.views.mClassesMenuConfigData != null) {
			SmartClassesMenu smartClassesMenu = new SmartClassesMenu(mSmartActivity, mConfigJsonData, mMboId,
					mConfigJsonData.generalData.mRootNodeId, this);
			smartClassesMenu.buildClassesMenuView();

			if (!AppUtility.isValidString(mClassificationId)) {
				mComponent = smartClassesMenu.setInitialSelectedButton();
				if (mComponent != null) {
					mClassificationId = mComponent.getMetaData("classificationId");
				}
			}
			else {
				mComponent = smartClassesMenu.setInitialSelectedButton(mClassificationId);
			}
		}
	}

	private void handleEmptyListViewLoader() {
		if (mListClickListener != null) {
			mListClickListener.onEmptyListViewLaunch();
		}
	}

	/**
	 * Rows are queried only when the table has data, so an empty or missing table leaves the list
	 * unpopulated and launches no empty view from here.
	 */
	private void reloadListContent() {
		if (!mDCMDataTable.isEmptyOrNotExists()) {
			refreshListFragment();
		}
	}

	/**
	 * Without a list view config no adapter is set, and the debug log is the only sign of it.
	 */
	private void setSmartArrayAdapter() {

		if (mViewsConfigData != null && mViewsConfigData.mListViewConfigData != null) {
			mArrayAdapter = new SmartArrayAdapter(mSmartActivity, mViewsConfigData.mListViewConfigData.getJsonObject(),
					mHasMark);
			setListAdapter(mArrayAdapter);
		}
		else {
			DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
		}
	}

	/**
	 * Rebuilds mListContentAL from a join of the module data and classifications tables, filtered
	 * by the current classification and mark flag. It then decides what to show from the result
	 * and the active filters.
	 */
	private void refreshListFragment() {
		ConfigJsonGeneralViewData viewData = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO,
				mViewName);

		if (mClassificationsTable == null) {
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		}

		// filterItems becomes true if saved search keywords, saved refine keywords or the bookmark
		// filter are present. It only matters when the query returns null.
		boolean filterItems = false;

		KeywordProperty[] savedKeywordPropArr = mSmartActivity.getCurModuleSearchKeywords();
		KeywordProperty[] savedRefinePropArr = mSmartActivity.getCurModuleRefineKeywords();

		if (savedKeywordPropArr != null && savedKeywordPropArr.length > 0) {
			filterItems = true;
		}

		if (savedRefinePropArr != null && savedRefinePropArr.length > 0) {
			filterItems = true;
		}

		if (mSmartActivity.getUsesBookmarkFilter() == true) {
			filterItems = true;
		}

		// Only the "LocationsList" module type gets the proximity and limit post-processing below.
		boolean isLocationsList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);

		// build complex join query
		String orderBy = mConfigJsonData.generalData.mOrderBy;

		String sqlMagicQuery = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity, orderBy,
				mDCMDataTable.getTableName(), mClassificationsTable.getTableName(), mClassificationId, mMboId, null,
				mHasMark, viewData.mPublishingEnabled, -1, isLocationsList);
		DebugLog.d("sqlMagicQuery=" + sqlMagicQuery);

		// A fresh table object for mMboId is created and then runs the built query.
		mDCMDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
		mListContentAL = mDCMDataTable.rawQueryTable(sqlMagicQuery);

		// Proximity is updated first, using maxDistanceMiles, and the result is then passed with
		// maxItemCount for sorting and limiting.
		if (mListContentAL != null && isLocationsList) {
			DebugLog.d("mListContentAL=" + mListContentAL.size());
			int limit = mConfigJsonData.dcmOptions.mRetrieve.maxItemCount;
			int maxDistance = mConfigJsonData.dcmOptions.mRetrieve.maxDistanceMiles;

			// check locations for proximity from the current location
			mListContentAL = FlexLocationsFilter.updateProximity(mSmartActivity, mListContentAL, maxDistance);

			// limit the list to maximum number of items
			mListContentAL = FlexLocationsFilter.getSortedList(mListContentAL, limit);
		}

		FlexViewLauncher viewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mMboId, null);

		// A null result with no filters notifies the host and launches emptyListView. A null
		// result with filters active only notifies the adapter, so the list shows no rows.
		if (mListContentAL == null) {
			if (filterItems != true) {
				handleEmptyListViewLoader();
				viewLauncher.launchView("emptyListView", null, null);
			}
			else {
				mArrayAdapter.notifyDataSetChanged();
			}
		}
		else {
			// The map view receives the freshly loaded rows and flip animations; clearing
			// mShowMapView makes later refreshes update the list instead.
			if (mShowMapView == true) {
				viewLauncher.launchView("mapView", null, mClassificationId, mListContentAL,
						R.anim.flip_fragment_in, R.anim.flip_fragment_out, mShowMapView);
				mShowMapView = false;
			}
			else {
				// An empty non-null result also notifies the adapter, so previously shown rows
				// are cleared.
				if (mArrayAdapter != null) {
					mArrayAdapter.notifyDataSetChanged();
				}
				DebugLog.d("refreshListFragment: notified menu update");
			}
		}
	}

	/**
	 * Row adapter whose count and items come from the enclosing fragment's mListContentAL rather
	 * than the list passed to its superclass.
	 */
	public class SmartArrayAdapter extends ArrayAdapter<ContentValues> {
		protected JSONObject mListViewJO;
		protected boolean mHasMark;
		protected ConfigJsonGeneralViewData mListViewConfig;
		protected JSONObject mRowTheme;
		/**
		 * These four row settings are derived in the constructor only when the list view config
		 * parses; otherwise the colours and height stay 0 and mRowParams stays null.
		 */
		protected int mEvenRowBackgdColor;
		protected int mOddRowBackgdColor;
		protected int mRowHeight;
		protected AbsListView.LayoutParams mRowParams;

		/**
		 * Multiplier for the checkbox margin: the box's left edge sits one and a half box widths
		 * from the usable width.
		 */
		private static final double ONE_AND_A_HALF = 1.5;
		/**
		 * Divisor for alternating row colours.
		 */
		private static final int TWO = 2;

		public SmartArrayAdapter(SmartModuleActivity activity, JSONObject listViewJO, boolean hasMark) {
			super(activity, 0, mListContentAL);
			mListViewJO = listViewJO;
			mHasMark = hasMark;

			mListViewConfig = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, mViewName);

			if (mListViewJO != null) {
				mRowTheme = mListViewJO.optJSONObject("theme");
			}

			if (mListViewConfig != null) {
				mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewConfig.theme.listRowEvenColorBg);
				mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewConfig.theme.listRowOddColorBg);
				// The configured row height is scaled by the screen ratio and paired with the full
				// usable width in mRowParams.
				mRowHeight = ViewUtilities.adjustPxByRatio(mListViewConfig.theme.rowHeight);
				mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
			}
		}

		/**
		 * Reports 0 when no rows have been loaded, so the list draws nothing instead of failing.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (mListContentAL != null) {
				count = mListContentAL.size();
			}
			return count;
		}

		/**
		 * Returns null for both a null and an empty list, so callers need only one check.
		 */
		public List<ContentValues> getItems() {
			return (mListContentAL != null && mListContentAL.size() > 0) ? mListContentAL : null;
		}

		/**
		 * New rows get a RelativeLayout holding a canvas layout and a touch overlay. Recycled rows
		 * keep their container and overlay, but the old canvas layout is cleared and removed and a
		 * new one is built. Each bind then re-applies checkbox, colour, values and the overlay's
		 * guid tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (DebugLog.isInDebugMode()) {
				DebugLog.v("getView()", position, convertView, parent);
			}

			ListRowViewHolder rowHolder;
			RelativeLayout resultRow;
			CanvasViewInterface rowLayout;
			RelativeLayout rowOverlay;
			if (convertView == null) {
				rowHolder = new ListRowViewHolder();

				resultRow = new RelativeLayout(mSmartActivity);
				resultRow.setLayoutParams(mRowParams);

				// Get the first canvas level layout & add like usual
				rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewConfig,
						AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(Color.TRANSPARENT), false);

				resultRow.addView(rowLayout.getView());

				// Build a transparent layer to apply events to
				rowOverlay = constructOverlay(parent, position);

				// finalize overlay into resultRow
				resultRow.addView(rowOverlay);
			}
			else {
				rowHolder = (ListRowViewHolder) convertView.getTag();
				resultRow = rowHolder.mResultRow;
				rowLayout = rowHolder.mRowLayout;
				rowOverlay = rowHolder.mRowOverlay;

				rowLayout.clearContentValues();
				resultRow.removeView(rowLayout.getView());

				// get the first canvas level layout & add like usual
				rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewConfig,
						AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(Color.TRANSPARENT), false);

				// finalize into resultRow
				resultRow.addView(rowLayout.getView());
			}

			ContentValues rowValues = mListContentAL.get(position);
			// The GUID column becomes the overlay tag that the click and long-press handlers read.
			String guid = rowValues.getAsString("GUID");

			fixCheckBox(rowLayout, rowValues);

			// choose row background color
			int rowBgColor;
			// Example: position 0 gets the even colour, position 1 the odd colour, position 2 the
			// even one again.
			if (position % TWO == 0) {
				rowBgColor = mEvenRowBackgdColor;
			}
			else {
				rowBgColor = mOddRowBackgdColor;
			}
			resultRow.setBackgroundColor(rowBgColor);

			// set the values into the fields
			rowLayout.setContentValues(rowValues, mConfigJsonData.dcmOptions.mHasCreate == 1 ? true : false);
			rowLayout.setDefaultValues(null);

			// A fresh Bundle on every bind, so a recycled overlay carries the guid of the row it
			// now shows.
			Bundle dataBundle = new Bundle();
			dataBundle.putString("key_guid", guid);
			rowOverlay.setTag(dataBundle);

			// stash all off in holder
			rowHolder.mResultRow = resultRow;
			rowHolder.mRowLayout = rowLayout;
			rowHolder.mRowOverlay = rowOverlay;
			// The holder is stored as the row's tag, which is how the recycle branch recovers the
			// container, layout and overlay.
			resultRow.setTag(rowHolder);

			// return row
			return resultRow;

		}

		/**
		 * Assumes the parent is a ListView, because the click is routed through onListItemClick.
		 * The position passed in is captured when the overlay is built.
		 */
		private RelativeLayout constructOverlay(ViewGroup parent, final int position) {
			final RelativeLayout overlay = new RelativeLayout(mSmartActivity);
			overlay.setLayoutParams(mRowParams);
			overlay.setBackgroundResource(R.drawable.list_item_raisedgradient);

			final ListView listView = (ListView) parent;
			final int rowPosition = position;
			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The view's id is passed as the row id, and the guid is read from the view's
					// tag inside onListItemClick.
					onListItemClick(listView, view, rowPosition, view.getId());
					view.setBackgroundResource(R.drawable.subtlepressedgradient);
				}
			});

			// Delete takes priority: with mHasDelete set, rows get the delete prompt even in mark
			// mode. With neither condition true, rows get no long-press listener.
			if (mConfigJsonData.dcmOptions.mHasDelete == 1) {
				overlay.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						onDCMListItemLongPress(view);
						view.setBackgroundResource(R.drawable.subtlepressedgradient);
						// Returning true consumes the long press, so the click is not delivered
						// afterwards.
						return true;
					}
				});
			}
			else if (mConfigJsonData.dcmOptions.mHasMark == 1 && mHasMark == true) {
				overlay.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						onDCMUSILListItemLongPress(view);
						view.setBackgroundResource(R.drawable.subtlepressedgradient);
						return true;
					}
				});
			}

			// Shows the pressed gradient on down and move, and the raised one for all other
			// actions. Returning false leaves the click and long-click listeners to fire.
			overlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							view.setBackgroundResource(R.drawable.subtlepressedgradient);
							break;
						case MotionEvent.ACTION_MOVE:
							view.setBackgroundResource(R.drawable.subtlepressedgradient);
							break;

						default:
							view.setBackgroundResource(R.drawable.list_item_raisedgradient);
							break;
					}
					return false;
				}
			});
			return overlay;
		}

		/**
		 * In item-select mode (config mark 1, argument false) this makes sure the row has a
		 * checkbox near its right edge, ticked from MAF_IsVisible. In every other mode it removes
		 * any checkbox found.
		 */
		private void fixCheckBox(CanvasViewInterface rowLayout, ContentValues rowValues) {
			RelativeLayout childContainer = rowLayout.getChildContainer();
			if (mConfigJsonData.dcmOptions.mHasMark == 1 && mHasMark == false) {
				// now check for check_box
				View view = childContainer.findViewWithTag("check_box");
				
				ViewInterface checkBoxView;
				if (view instanceof ViewInterface) {
					checkBoxView = (ViewInterface) view;
				}
				else {
					checkBoxView = ViewFactory.getView(mSmartActivity, "check_box", false);
					checkBoxView.setTag("check_box");
				}

				// Example: if childDim comes out as 24 and USABLE_WIDTH is 480, the left margin is
				// 480 - 36 = 444, so the 24-pixel box spans 444 to 468 and leaves 12 pixels on the
				// right.
				int childDim = ViewUtilities.adjustTextPxByRatio(24);
				RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(childDim, childDim);
				int childMarginLeft = AppConstants.USABLE_WIDTH - ((int) (ONE_AND_A_HALF * childDim));
				childParams.addRule(RelativeLayout.CENTER_VERTICAL);
				childParams.setMargins(childMarginLeft, 0, 0, 0);
				// guard against appending check-box multiple times
				if (checkBoxView.getView().getParent() == null) {
					childContainer.addView(checkBoxView.getView(), childParams);
				}

				if (rowValues != null) {
					Integer toggled = rowValues.getAsInteger("MAF_IsVisible");
					// A missing MAF_IsVisible value is treated as 0, unticked.
					checkBoxView.setToggled((toggled != null) ? toggled : 0);
				}
			}
			else {
				View view = childContainer.findViewWithTag("check_box");
				if (view instanceof ViewInterface) {
					ViewInterface checkBoxView = (ViewInterface) view;
					// findViewWithTag also searches deeper descendants, so the box is removed only
					// when it is a direct child of this container.
					if (checkBoxView.getView().getParent() == childContainer) {
						childContainer.removeView(checkBoxView.getView());
					}
				}
			}
		}
	}
}
