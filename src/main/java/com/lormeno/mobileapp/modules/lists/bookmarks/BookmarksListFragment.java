/*
 * Builds one flat list of bookmarks for every module. onAttach fetches the click listener from the
 * fragment in R.id.module_layout. onActivityCreated walks the configured modules, reads each
 * module's item table, and keeps the items SmartBookmarks marks as bookmarked. It fills mRows and
 * the labels list in step, so a list position indexes both of them.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the bookmarked items of every module, grouped under the module's name. An item is shown
 * by its shareable name field. A tap or long press goes to the BookmarksModule in
 * R.id.module_layout with the row's mboId and item guid; a group title row has no guid.
 */
public class BookmarksListFragment extends SmartListFragmentBase {

	public interface OnBookmarksListClickListener {
		void onBookmarksListClick(int listPosition, String mboId, String bookmarkGuid);

		void onBookmarksListLongClick(int listPosition, String mboId, String bookmarkGuid);
	}

	/**
	 * This stays null when R.id.module_layout holds no fragment, or when the cast fails and the
	 * exception is caught in onAttach.
	 */
	private OnBookmarksListClickListener mListClickListener;
	/**
	 * Per row: the mboId and the bookmarked item's guid (null on a group title row).
	 */
	private final ArrayList<String[]> mRows = new ArrayList<String[]>();

	public static BookmarksListFragment newInstance(String mboId, String contentUrl, String classificationId) {
		DebugLog.d("newInstance: mboId=", mboId, "url=", contentUrl, "classificationId=", classificationId);
		Bundle args = new Bundle();
		args.putString(KEY_MBOID, mboId);
		args.putString(KEY_CONTENT_URL, contentUrl);
		args.putString(KEY_CLASSIFICATION_ID, classificationId);
		BookmarksListFragment fragment = new BookmarksListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListClickListener = (OnBookmarksListClickListener) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
		} catch (Exception e) {
			DebugLog.d("Exception: " + e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mRows is cleared so that a second run does not append to old rows; labels is always new,
		// so the two start equal in length.
		mRows.clear();
		ArrayList<String> labels = new ArrayList<String>();
		SmartBookmarks bookmarks = new SmartBookmarks(mSmartActivity);
		ArrayList<ContentValues> modules = ConfigJsonModulesTable.getInstance(mSmartActivity).getContentValues(null, null, null, null);
		for (int i = 0; modules != null && i < modules.size(); i++) {
			ContentValues module = modules.get(i);
			String mboId = module.getAsString(ConfigJsonModulesTable.COL_MBOID);
			// Modules without a valid mboId get neither a title nor any items.
			if (!AppUtility.isValidString(mboId)) {
				continue;
			}
			// Flex modules use FlexModuleDataTable and its guid column; all other modules use
			// ListDataTable.
			boolean isFlex = "FlexModule".equals(module.getAsString(ConfigJsonModulesTable.COL_DATA_TYPE));
			ListDataTable table = isFlex ? new FlexModuleDataTable(mSmartActivity, mboId) : new ListDataTable(mSmartActivity, mboId);
			// An empty or missing table gives null items, and the loop below then runs zero times.
			ArrayList<ContentValues> items = table.isEmptyOrNotExists() ? null : table.getContentValues(null, null, null, null);
			JSONObject configJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mboId);
			ConfigJsonDCMData configData = (configJO != null) ? new ConfigJsonDCMData(configJO, false) : null;
			// With no config or no sharable fields the name column is null, and each label falls
			// back to the guid.
			String nameColumn = (configData != null && configData.sharableFields != null) ? configData.sharableFields.mName : null;

			// The title row is added just before the module's first bookmarked item, so a module
			// with no bookmarks gets no title.
			boolean groupShown = false;
			for (int j = 0; items != null && j < items.size(); j++) {
				String guid = items.get(j).getAsString(isFlex ? FlexModuleDataTable.COL_GUID : ListDataTable.COL_GUID);
				if (bookmarks.isBookmarked(mboId, guid)) {
					if (!groupShown) {
						mRows.add(new String[]{mboId, null});
						labels.add(module.getAsString(ConfigJsonModulesTable.COL_DISPLAY_NAME));
						groupShown = true;
					}
					String name = (nameColumn != null) ? items.get(j).getAsString(nameColumn) : null;
					mRows.add(new String[]{mboId, guid});
					// The label is indented four spaces. A name of "Paris" gives "    Paris"; a
					// missing or invalid name shows the guid instead.
					labels.add("    " + (AppUtility.isValidString(name) ? name : guid));
				}
			}
		}
		DebugLog.d("bookmark rows=" + mRows.size());

		// Every label was added together with a row, so adapter position i matches mRows.get(i).
		setListAdapter(new ArrayAdapter<String>(mSmartActivity, android.R.layout.simple_list_item_1, labels));
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListClickListener != null) {
					mListClickListener.onBookmarksListLongClick(position, mRows.get(position)[0], mRows.get(position)[1]);
				}
				// Returning true consumes the long press, so no normal click follows. This happens
				// even with no listener, and a title row passes a null guid.
				return true;
			}
		});
	}

	/**
	 * Group title rows open nothing.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Only title rows have a null guid.
		String guid = mRows.get(position)[1];
		if (mListClickListener != null && guid != null) {
			mListClickListener.onBookmarksListClick(position, mRows.get(position)[0], guid);
		}
	}
}
