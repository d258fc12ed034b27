package com.lormeno.mobileapp.content_xml;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a module's list content XML: its keywords, and its items as rows whose columns are the
 * module's fields. A field's code is the path of its element inside the item ("title",
 * "media/url"); the element's text goes into the field's col_name. An item's keyword elements
 * that no field maps go, comma-joined, into its "keyword" column, which Refine filters on.
 */
public class ListXmlParser {
	private static final String KEYWORD = "keyword";

	private final HashMap<String, String> mColumnsByCode = new HashMap<String, String>();

	/**
	 * Fields with an empty code are not mapped. A later field with the same code replaces the
	 * earlier one's column.
	 */
	public ListXmlParser(ConfigJsonDCMData moduleConfig) {
		for (ConfigJsonFieldData field : moduleConfig.fields.mFieldDataArr) {
			if (!field.mCode.isEmpty()) {
				mColumnsByCode.put(field.mCode, field.mColName);
			}
		}
	}

	/**
	 * The text of every "keyword" element; null when the file cannot be read.
	 */
	public ArrayList<String> parseXmlKeywordData(CacheXmlFile cacheXml, boolean deleteCache) {
		return cacheXml.readCacheXml(parser -> {
			ArrayList<String> keywords = new ArrayList<String>();
			String element = null;
			// element is the innermost open tag. It is reset on every end tag, so text after a
			// closing child is not counted. Whitespace-only text is skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					element = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					element = null;
				} else if (event == XmlPullParser.TEXT && KEYWORD.equals(element) && !parser.getText().trim().isEmpty()) {
					keywords.add(parser.getText().trim());
				}
			}
			return keywords;
		}, deleteCache);
	}

	/**
	 * One row per element at contentItemXPath ("/list/items/item", or "item" for any element of
	 * that name), in document order; null when the file cannot be read.
	 */
	public ArrayList<ContentValues> parseXmlContentData(CacheXmlFile cacheXml, boolean deleteCache, String contentItemXPath) {
		// Leading slashes are stripped and one is put back, so "item" becomes "/item". The leading
		// slash makes endsWith match whole segments: "/list/xitem" does not end with "/item".
		final String itemPath = "/" + contentItemXPath.replaceFirst("^/+", "");
		return cacheXml.readCacheXml(parser -> parseItems(parser, itemPath), deleteCache);
	}

	private ArrayList<ContentValues> parseItems(XmlPullParser parser, String itemPath) throws XmlPullParserException, IOException {
		ArrayList<ContentValues> items = new ArrayList<ContentValues>();
		StringBuilder path = new StringBuilder();
		ContentValues item = null;
		int itemPathLength = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// path holds the chain of open elements, e.g. "/list/items/item/media/url".
				path.append('/').append(parser.getName());
				// While an item is open, an element at itemPath nested inside it does not start a
				// new item; its content belongs to the outer item.
				if (item == null && path.toString().endsWith(itemPath)) {
					item = new ContentValues();
					itemPathLength = path.length();
				}
			} else if (event == XmlPullParser.TEXT && item != null && path.length() > itemPathLength) {
				// The code is the path below the item. For example, "/list/items/item/media/url"
				// with itemPathLength 16 gives "media/url".
				String column = mColumnsByCode.get(path.substring(itemPathLength + 1));
				String text = parser.getText().trim();
				if (column != null) {
					// Stored even when empty; a repeated mapped element overwrites the earlier
					// value.
					item.put(column, text);
				} else if (path.toString().endsWith("/" + KEYWORD) && !text.isEmpty()) {
					String kept = item.getAsString(KEYWORD);
					item.put(KEYWORD, kept == null ? text : kept + "," + text);
				}
			} else if (event == XmlPullParser.END_TAG) {
				// path is back at the item's length only on the item's own end tag.
				if (item != null && path.length() == itemPathLength) {
					items.add(item);
					item = null;
				}
				// Drops the last segment; "/list" becomes "".
				path.setLength(path.lastIndexOf("/"));
			}
		}
		return items;
	}
}
