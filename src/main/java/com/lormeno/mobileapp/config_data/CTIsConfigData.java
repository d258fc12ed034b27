package com.lormeno.mobileapp.config_data;

import android.content.ContentValues;

import com.lormeno.mobileapp.modules.lists.ListModuleConst;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The "classificationToItems" element of a list content XML: which item is in which
 * classification, one row per child element from its itemId and classificationId attributes.
 */
public class CTIsConfigData {
	public ArrayList<ContentValues> mCTIConfigDataAL;

	/**
	 * The parser must stand on the start tag of "classificationToItems"; it is left on its end tag.
	 */
	public CTIsConfigData(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Rows hold only the attributes present: a child without classificationId gives a row with
		// the item id alone, and one with neither gives an empty row.
		mCTIConfigDataAL = ClassificationsConfigData.readRows(parser, ListModuleConst.COL_ITEM_ID, ListModuleConst.COL_CLASSIFICATION_ID);
	}
}
