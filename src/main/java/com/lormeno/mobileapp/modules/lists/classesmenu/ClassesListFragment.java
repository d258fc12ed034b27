/*
 * Shows list contents under a menu of classification buttons and reports clicks to the containing
 * module. The menu is built lazily on the first refresh, because config data is not yet available
 * in onCreate. Clicking a menu button switches the current classification, tells the module,
 * refreshes the list and scrolls to the top. Clicking a row passes the item guid up. The listener
 * is taken in onAttach from the fragment at R.id.module_layout.
 */
package com.lormeno.mobileapp.modules.lists.classesmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.modules.lists.listcontent.ListContentModule;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ClassesListFragment extends SmartArrayListFragment {

	/**
	 * Set in onAttach. It stays null if the lookup or the cast fails, and then clicks are not
	 * forwarded.
	 */
	private OnClassesListClickListener	mListClickListener;

	private SmartClassesMenu			mSmartClassesMenu;
	/**
	 * The menu button currently shown as selected; it is deselected when another menu button is
	 * clicked.
	 */
	private ViewInterface				mComponent;



	public ClassesListFragment() {
		// Required empty public constructor
	}



	/**
	 * The classification id may be empty; configureClassesMenu then takes it from the menu's
	 * initial button.
	 */
	public static ClassesListFragment newInstance(String mboId, String url, String classificationId) {
		ClassesListFragment mFragment = new ClassesListFragment();
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("newInstance: mboId=", mboId, "url=", url, "classificationId=", classificationId);
		}
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_contentUrl", url);
		args.putString("key_classificationId", classificationId);
		mFragment.setArguments(args);

		return mFragment;
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Any exception, such as a failed cast, is caught and logged so attaching continues
			// with a null listener.
			mListClickListener = (ListContentModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
		} catch (Exception e) {
			DebugLog.d("Exception: " + e);
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.d("onAttach: mClickListener=" + mListClickListener);
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

			mHeaderFooter.set("listView", null);
	}



	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("onListItemClick: position=", position, "mClickListener=", mListClickListener);
		}

		if (mListClickListener != null) {
			// Each row's tag must be a Bundle holding "key_item_guid". A null guid, or the guid
			// already selected, is ignored.
			String clickedItemGuid = ((Bundle) view.getTag()).getString("key_item_guid");

			if (DebugLog.isInDebugMode()) {
				DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);
			}

			if (clickedItemGuid != null && !clickedItemGuid.equals(getSelectedItemGuid())) {
				setSelectedItemGuid(clickedItemGuid);
				mListClickListener.onClassedListItemClick(position, clickedItemGuid);
			}
		}
	}



	/**
	 * Since mConfigJsonData has not been assigned in onCreate we must do it during refresh list fragment.
	 */
	private void configureClassesMenu() {
						// get the category ids and names
						mSmartClassesMenu = new SmartClassesMenu(mSmartActivity, mConfigJsonData, mMboId,
																mConfigJsonData.generalData.mRootNodeId,
																this);
						// Uses the root node id from mConfigJsonData.generalData, so config data
						// must be present when the first refresh runs.
						mSmartClassesMenu.buildClassesMenuView();

						// Set the initial selected button
						if (!AppUtility.isValidString(mClassificationId)) {
							// With no classification id, the menu picks its default button, and
							// that button's "classificationId" metadata becomes the current id.
							// Otherwise the button matching the given id is selected.
							mComponent = mSmartClassesMenu.setInitialSelectedButton();
							if (mComponent != null) {
								mClassificationId = mComponent.getMetaData("classificationId");
							}
						} else {
							mComponent = mSmartClassesMenu.setInitialSelectedButton(mClassificationId);
						}
	}



	/**
	 * Builds the classes menu on the first refresh only.
	 */
	@Override
	protected void refreshListFragment() {

		// The null check builds the menu only once; later refreshes reuse it.
		if (mSmartClassesMenu == null) {
			configureClassesMenu();
		}

		super.refreshListFragment();
	}



	@Override
	public void onClick(View view) {
		if (view instanceof ViewInterface) {
			ViewInterface component = (ViewInterface) view;

			// Order for menu buttons: deselect the old one, record the new id, notify the module,
			// select the new one, then refresh and scroll to the top.
			if ("classesMenu".equals(component.getDataType())) {
				if (mComponent != null) {
					mComponent.setButtonSelected(false);
				}

				mClassificationId = component.getMetaData("classificationId");
				if (mListClickListener != null) {
					mListClickListener.onClassesMenuItemClicked(mClassificationId);
				}
				component.setButtonSelected(true);
				mComponent = component;
				refreshListFragment();
				scrollToTop();
			} else {
				// Components that are not menu buttons go to the shared button click handler.
				mButtonClickHandler.processClick(component, null, null, true);
			}
		}

		// super.onClick runs for every view, including ones already handled above.
		super.onClick(view);
	}



	/**
	 * This interface must be implemented by the module that contains this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to it.
	 */
	public interface OnClassesListClickListener {

		/**
		 * Called only when a non-null guid different from the current selection is clicked.
		 */
		void onClassedListItemClick(int listPosition, String itemGuid);

		void onClassesMenuItemClicked(String classificationId);
	}

}
