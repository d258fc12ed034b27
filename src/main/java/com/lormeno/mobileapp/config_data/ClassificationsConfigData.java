package com.lormeno.mobileapp.config_data;

import android.content.ContentValues;

import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The "classifications" element of a list content XML: one row per child element, from its
 * classificationId, parentId, numericCode, listPriority and classification attributes.
 */
public class ClassificationsConfigData {
	public ArrayList<ContentValues> mClassConfigDataAL;

	/**
	 * The parser must stand on the start tag of "classifications"; it is left on its end tag.
	 */
	public ClassificationsConfigData(XmlPullParser parser) throws XmlPullParserException, IOException {
		mClassConfigDataAL = readRows(parser, ListModuleConst.COL_CLASSIFICATION_ID, ListModuleConst.COL_PARENT_ID,
				ListModuleConst.COL_NUMERIC_CODE, ListModuleConst.COL_LIST_PRIORITY, ListModuleConst.COL_CLASSIFICATION);
	}

	/**
	 * One row per child element of the element the parser stands on, holding the given attributes
	 * that the child has; the parser ends on the element's end tag.
	 */
	static ArrayList<ContentValues> readRows(XmlPullParser parser, String... attributeNames) throws XmlPullParserException, IOException {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		// The parent's end tag is the END_TAG reported at this same depth.
		int depth = parser.getDepth();
		int eventType = parser.next();
		// END_DOCUMENT also ends the loop, so a document that ends before the parent's end tag
		// still stops here.
		while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			// Only direct children make rows; deeper elements are passed over. A child holding
			// none of the listed attributes still adds an empty row.
			if (eventType == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				ContentValues row = new ContentValues();
				for (String name : attributeNames) {
					String value = parser.getAttributeValue(null, name);
					if (value != null) {
						row.put(name, value);
					}
				}
				rows.add(row);
			}
			eventType = parser.next();
		}
		return rows;
	}
}
