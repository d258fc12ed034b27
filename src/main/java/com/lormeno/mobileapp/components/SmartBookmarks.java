package com.lormeno.mobileapp.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's bookmarks: item guids kept per module (mboId) in the shared preferences.
 */
public class SmartBookmarks {
	/**
	 * One preference key per mboId, each holding the set of bookmarked guids.
	 */
	private static final String PREFS_NAME = "smart_bookmarks";

	private final SharedPreferences mPrefs;

	public SmartBookmarks(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null or empty mboId is never bookmarked.
	 */
	public boolean isBookmarked(String mboId, String guid) {
		return AppUtility.isValidString(mboId) && getGroup(mboId).contains(guid);
	}

	/**
	 * Bookmarks the item, or removes its bookmark when it has one.
	 */
	public void onBookmarkPressed(String mboId, String guid) {
		DebugLog.method(7, mboId, guid);
		if (AppUtility.isValidString(mboId) && AppUtility.isValidString(guid)) {
			Set<String> group = getGroup(mboId);
			// remove() returns false when the guid is absent; in that case it is added, which
			// toggles in one step.
			if (!group.remove(guid)) {
				group.add(guid);
			}
			saveGroup(mboId, group);
		}
	}

	/**
	 * @return 1 when the bookmark was removed, -1 when the item had none
	 */
	public int deleteBookmark(String mboId, String guid) {
		// Unlike onBookmarkPressed, the ids are not checked here.
		Set<String> group = getGroup(mboId);
		if (!group.remove(guid)) {
			return -1;
		}
		saveGroup(mboId, group);
		return 1;
	}

	/**
	 * Removes all bookmarks of a module.
	 *
	 * @return the number removed, -1 when the module had none
	 */
	public int deleteGroup(String mboId) {
		int count = getGroup(mboId).size();
		// Removing a key that is absent does nothing, and the result is then -1.
		mPrefs.edit().remove(mboId).apply();
		return (count > 0) ? count : -1;
	}

	private Set<String> getGroup(String mboId) {
		// A copy, since the set held by the preferences must not be changed.
		return new HashSet<String>(mPrefs.getStringSet(mboId, Collections.<String>emptySet()));
	}

	private void saveGroup(String mboId, Set<String> group) {
		// An empty group drops its key, so no empty sets stay behind, and deleteGroup reports -1
		// for it.
		if (group.isEmpty()) {
			mPrefs.edit().remove(mboId).apply();
		} else {
			mPrefs.edit().putStringSet(mboId, group).apply();
		}
	}
}
