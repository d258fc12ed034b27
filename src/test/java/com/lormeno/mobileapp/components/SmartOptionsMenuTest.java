/*
 * Checks `SmartOptionsMenu` and `SmartBookmarks`. For the menu, whether a list module gets search
 * and refine items depends on content stored for that module id. Keywords stored in the cache turn
 * on refine, and rows in the module's data table turn on search. The items a module appends are
 * kept in a list that `addItemsToMenu` copies into an Android menu, and `showBookmarkMenuItem`
 * then shows or hides the bookmark item. Bookmarks are checked through a second `SmartBookmarks`
 * instance, to show that presses persist and that they are kept per group and item.
 */
package com.lormeno.mobileapp.components;

import android.content.ContentValues;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which options items a list module offers for its stored content, their order in the menu, and the bookmarks item state. */
@RunWith(RobolectricTestRunner.class)
public class SmartOptionsMenuTest {

    @Test
    public void listModuleMenuFollowsItsStoredContent() throws Exception {
        // The database singleton is reset so that tables left by other tests cannot turn on items
        // for module o1.
        Singletons.reset(DatabaseManager.class);
        SmartApplicationImpl activity = Robolectric.buildActivity(SmartApplicationImpl.class).setup().get();
        SmartOptionsMenu options = new SmartOptionsMenu(activity);
        assertFalse(options.enableSearchItem("o1"));
        assertFalse(options.enableRefineItem("o1"));

        // stored the way ContentManager stores a module's content
        CacheXmlFile cache = new CacheXmlFile(activity, null, null);
        cache.storeCacheXml("<list><keywords><keyword>jazz</keyword></keywords></list>");
        // The parsed keywords are stored under module id o1. That is enough for refine, but search
        // still needs rows.
        CacheUtilities.parseXmlKeywords(activity, new ListXmlParser(new ConfigJsonDCMData(new JSONObject("{}"), false)), cache, "o1");
        assertTrue(options.enableRefineItem("o1"));
        assertFalse(options.enableSearchItem("o1"));
        // stored the way ContentDownloadService stores a module's rows
        ContentValues row = new ContentValues();
        row.put("title", "Jazz night");
        ListDataTable rows = new ListDataTable(activity, "o1");
        // The table is created with a single text column, title, before any row is inserted.
        rows.createTableIfNotExists(new JSONArray("[{\"col_name\":\"title\",\"datatype\":\"text\"}]"));
        rows.insertContentsToDataTable(new ArrayList<ContentValues>(Collections.singletonList(row)), true, false);
        // Search turns on once the module's table holds a row, and only for that module; o2 gets
        // neither item.
        assertTrue(options.enableSearchItem("o1"));
        assertFalse(options.enableSearchItem("o2"));
        assertFalse(options.enableRefineItem("o2"));

        // as ListContentModule appends them; a repeated item is kept once, in its first place
        options.appendItemToOptionsMenu(SmartOptionsMenu.LocationMap);
        options.appendItemToOptionsMenu(SmartOptionsMenu.SearchMenuItem);
        options.appendItemToOptionsMenu(SmartOptionsMenu.RefineMenuItem);
        options.appendItemToOptionsMenu(SmartOptionsMenu.LocationMap);
        options.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);
        // The repeated `LocationMap` is ignored and Search is removed, leaving Location, Refine
        // and Refresh in the order first appended.
        options.removeItemFromOptionsMenu(SmartOptionsMenu.SearchMenuItem);

        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        options.addItemsToMenu(menu, MenuItem.SHOW_AS_ACTION_NEVER);
        // Adding the items a second time does not duplicate them: the menu still has three.
        options.addItemsToMenu(menu, MenuItem.SHOW_AS_ACTION_NEVER);
        assertEquals(3, menu.size());
        assertEquals(R.id.options_menu_item_location_settings, menu.getItem(0).getItemId());
        assertEquals(R.id.options_menu_item_list_refine, menu.getItem(1).getItemId());
        // The item's title comes from the string resource.
        assertEquals(activity.getString(R.string.options_menu_item_Refine), menu.getItem(1).getTitle().toString());
        assertEquals(R.id.options_menu_item_list_refresh, menu.getItem(2).getItemId());

        // `clearMenu` empties the appended list, so only the bookmark item is added below.
        options.clearMenu();
        options.appendItemToOptionsMenu(SmartOptionsMenu.BookmarkMenuItem);
        options.addItemsToMenu(menu, MenuItem.SHOW_AS_ACTION_NEVER);
        // Visibility is set on the item already in the menu, found by its id.
        options.showBookmarkMenuItem(menu, false);
        assertFalse(menu.findItem(R.id.options_menu_item_bookmark).isVisible());
        options.showBookmarkMenuItem(menu, true);
        assertTrue(menu.findItem(R.id.options_menu_item_bookmark).isVisible());
    }

    @Test
    public void bookmarksArePerModuleAndToggle() {
        SmartBookmarks bookmarks = new SmartBookmarks(RuntimeEnvironment.getApplication());
        bookmarks.onBookmarkPressed("b1", "g1");
        bookmarks.onBookmarkPressed("b1", "g2");
        bookmarks.onBookmarkPressed("b2", "g1");
        // `onBookmarkPressed` toggles one item within a group, keyed here as b1 and b2.
        bookmarks.onBookmarkPressed("b1", "");
        // A new instance sees the earlier presses, so they are kept outside the object.
        SmartBookmarks reread = new SmartBookmarks(RuntimeEnvironment.getApplication());
        assertTrue(reread.isBookmarked("b1", "g1"));
        assertFalse(reread.isBookmarked("b3", "g1"));
        assertFalse(reread.isBookmarked(null, "g1"));

        // Pressing an existing bookmark again removes it.
        reread.onBookmarkPressed("b1", "g1");
        assertFalse(reread.isBookmarked("b1", "g1"));
        assertTrue(reread.isBookmarked("b2", "g1"));
        // -1 means there was nothing to delete, and 1 means one bookmark was removed.
        assertEquals(-1, reread.deleteBookmark("b1", "g1"));
        assertEquals(1, reread.deleteBookmark("b2", "g1"));
        // Deleting b2's only bookmark left that group empty, so there is nothing to delete. b1
        // still holds g2, so deleting it returns 1.
        assertEquals(-1, reread.deleteGroup("b2"));
        assertEquals(1, reread.deleteGroup("b1"));
        assertFalse(reread.isBookmarked("b1", "g2"));
    }
}
