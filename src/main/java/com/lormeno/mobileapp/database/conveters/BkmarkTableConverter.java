/*
 * Copies each row of the old bookmarks table into SmartBookmarks, skipping items already
 * bookmarked, before TableConverterBase drops the old table.
 */
package com.lormeno.mobileapp.database.conveters;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.SmartBookmarks;

import java.util.ArrayList;

/**
 * Moves the old bookmarks table ("bookmarks": mboid and guid of each bookmarked item) into
 * SmartBookmarks.
 */
public class BkmarkTableConverter extends TableConverterBase {

	public static final String OLD_TABLE = "bookmarks";

	public BkmarkTableConverter(Context context) {
		super(context);
	}

	public void convertBkmarkTables() {
		// No mboId is passed, since each row carries its own mboid.
		convertTable(OLD_TABLE, null);
	}

	@Override
	protected boolean storeRows(String mboId, ArrayList<ContentValues> rows) {
		SmartBookmarks bookmarks = new SmartBookmarks(mContext);
		for (ContentValues row : rows) {
			String rowMboId = row.getAsString("mboid");
			String guid = row.getAsString("guid");
			// onBookmarkPressed runs only for items SmartBookmarks does not yet report as
			// bookmarked.
			if (!bookmarks.isBookmarked(rowMboId, guid)) {
				bookmarks.onBookmarkPressed(rowMboId, guid);
			}
		}
		// Returning true lets convertTable drop the old table.
		return true;
	}
}
