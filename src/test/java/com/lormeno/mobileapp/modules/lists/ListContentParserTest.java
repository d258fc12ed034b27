/*
 * Tests ListContentParser on its own by building an item table from a JSON field list and running
 * that schema in an in-memory SQLite database. It also checks the field metadata and mappings
 * derived from the same list, and the rows made from classification, item link, keyword and
 * namespace arrays. Views, the "Classes Menu" canvas and sharable fields are looked up by enum
 * name, and unknown names are dropped.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.ui.canvas.ViewConstants;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The JSON list content parser: column types, the item table it creates, and the content sections it maps. */
@RunWith(RobolectricTestRunner.class)
public class ListContentParserTest {
    /**
     * Four fields. The last one has no datatype, and its column name decodes from JSON to the text
     * order "x", so it tests both the fallback type and identifier quoting.
     */
    static final String FIELDS = "[{\"code\":\"item/title\",\"col_name\":\"Title\",\"datatype\":\"text_label\"},"
            + "{\"code\":\"item/when\",\"col_name\":\"When\",\"datatype\":\"text_datetime\"},"
            + "{\"code\":\"share\",\"col_name\":\"Share\",\"datatype\":\"btn_multidevice\"},"
            + "{\"code\":\"odd\",\"col_name\":\"order \\\"x\\\"\"}]";

    @Test
    public void fieldsMakeAWorkingItemTable() throws Exception {
        JSONArray fields = new JSONArray(FIELDS);
        // The schema string is a CREATE TABLE statement; SQLiteDatabase.create(null) gives it an
        // in-memory database to run in.
        String schema = ListContentParser.getListItemTableSchema("ListItems_1", fields);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(schema);
        // The SQL spells the name order "x" with its inner quotes doubled; the insert works only
        // if the schema quoted the column the same way.
        db.execSQL("INSERT INTO ListItems_1 (Title, \"order \"\"x\"\"\") VALUES ('A', 'q')");
        Cursor c = db.rawQuery("SELECT * FROM ListItems_1", null);
        // Five fixed columns come first, then the fields in JSON order, and isFavorite comes last.
        assertEquals(Arrays.asList("id", "guid", "classification", "keyword", "createdDate",
                "Title", "When", "Share", "order \"x\"", "isFavorite"), Arrays.asList(c.getColumnNames()));
        c.moveToFirst();
        assertEquals("q", c.getString(c.getColumnIndex("order \"x\"")));
        c.close();
        db.close();

        // text_datetime maps to DATETIME, the code "share" of the btn_multidevice field comes back
        // as "shareandroid", and the field with no datatype gets TEXT.
        List<ContentValues> meta = ListContentParser.getFieldMetadata(fields, null);
        assertEquals("DATETIME", meta.get(1).getAsString("datatype"));
        assertEquals("shareandroid", meta.get(2).getAsString("code"));
        assertEquals("TEXT", meta.get(3).getAsString("datatype"));
        // The path item/title becomes the mapping item_title, with the slash replaced by an
        // underscore.
        assertEquals("item_title", ListContentParser.getXPathToColumnMap(fields).get(0).getAsString("mapping"));
        // The map is keyed by column name and gives back the field's code.
        assertEquals("item/when", ListContentParser.getMappings(fields).get("When"));
        // Both an unknown datatype and null fall back to TEXT.
        assertSame(ListContentParser.SQLiteDataType.TEXT, ListContentParser.getSQLiteDataType("nonsense"));
        assertSame(ListContentParser.SQLiteDataType.TEXT, ListContentParser.getSQLiteDataType(null));
    }

    @Test
    public void contentSectionsBecomeRows() throws Exception {
        List<ContentValues> classes = ListContentParser.getClassificationsList(new JSONArray(
                "[{\"id\":\"c1\",\"parentId\":\"0\",\"numericCode\":\"5\",\"listPriority\":\"3\",\"name\":\"Jazz\"}]"));
        assertEquals("c1", classes.get(0).getAsString("classificationId"));
        assertEquals(Integer.valueOf(3), classes.get(0).getAsInteger("listPriority"));
        assertEquals("Jazz", classes.get(0).getAsString("classification"));

        // The second argument, 9, is copied into the row as mboId next to the item's own values.
        ContentValues cti = ListContentParser.getCTIList(new JSONArray("[{\"itemId\":\"g1\",\"classificationId\":\"c1\"}]"), 9).get(0);
        assertEquals(Integer.valueOf(9), cti.getAsInteger("mboId"));
        assertEquals("g1", cti.getAsString("itemId"));
        // Each plain string becomes a row under "keyword"; a null array gives null, not an empty
        // list.
        assertEquals("b", ListContentParser.getKeywords(new JSONArray("[\"a\",\"b\"]")).get(1).getAsString("keyword"));
        assertNull(ListContentParser.getKeywords(null));
        assertEquals("u", ListContentParser.getNamespaces(new JSONArray("[{\"prefix\":\"p\",\"uri\":\"u\"}]")).get(0).getAsString("uri"));

        // Lookup matches "photoGallery" exactly; the all-lowercase spelling finds nothing.
        assertSame(ListContentParser.PlatformType.photogallery, ListContentParser.PlatformType.get("photoGallery"));
        assertNull(ListContentParser.PlatformType.get("photogallery"));
    }

    @Test
    public void viewsAndClassesMenuCanvas() throws Exception {
        // The first ViewType constant is used by name so the test does not depend on which view
        // types exist.
        String viewName = ViewConstants.ViewType.values()[0].name();
        JSONObject content = new JSONObject("{\"views\":{\"" + viewName + "\":{\"canvases\":["
                + "{\"name\":\"Header\"},{\"name\":\"Classes Menu\",\"n\":1},{\"name\":\"Classes Menu\",\"n\":2}]},"
                + "\"noSuchView\":{}}}");
        // "noSuchView" is not a ViewType, so it is skipped and one entry remains.
        Map<ViewConstants.ViewType, JSONObject> views = ListContentParser.getViewJsonObjects(content);
        assertEquals(1, views.size());
        JSONObject view = views.get(ViewConstants.ViewType.values()[0]);
        // Of the two "Classes Menu" canvases, the first (n = 1) is returned.
        assertEquals(1, ListContentParser.getClassesMenuJson(view).getInt("n"));
        // A view with no "Classes Menu" canvas gives null.
        assertNull(ListContentParser.getClassesMenuJson(new JSONObject("{\"canvases\":[{}]}")));

        String sharable = ViewConstants.SharableType.values()[0].name();
        // The key "bogus" matches no SharableType and is dropped, leaving one entry.
        Map<ViewConstants.SharableType, String> map = ListContentParser.getSharableFieldsMap(
                new JSONObject("{\"" + sharable + "\":\"Title\",\"bogus\":\"x\"}"));
        assertEquals(1, map.size());
        assertEquals("Title", map.get(ViewConstants.SharableType.values()[0]));
    }
}
