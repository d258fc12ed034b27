/*
 * Parses one module's JSON config into ConfigJsonDCMData and ParseConfigDataUtils results and pins
 * how each part is read. The tests cover plain values, fields, views with nested children and
 * themes, and parts that are missing, of the wrong JSON type, or hold stray entries. Throughout, a
 * missing or mistyped part gives null, while the fields list gives an empty array.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A module's own config (ConfigJsonDCMData) as ContentManager, the list fragments and the canvases read it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJsonDCMDataTest {
    /**
     * The fixture mixes in odd entries on purpose: a number among the fields, a field with only
     * col_name, numbers and booleans written as strings, a string among appInstructionsView, and
     * detailView as a string rather than an object.
     */
    static final String MODULE = "{\"LastContentUpdate\":200,\"orderBy\":\"Title ASC\","
            + "\"dcmOptions\":{\"dcmType\":\"LocationsList\",\"hasMark\":1,\"dataRemotelyHosted\":1,"
            + "  \"retrieve\":{\"url\":\"http://h/c.xml\",\"maxItemCount\":\"25\"}},"
            + "\"fields\":[{\"code\":\"title\",\"col_name\":\"Title\",\"datatype\":\"text_label\"},"
            + "  7, {\"code\":\"img\",\"col_name\":\"Pic\",\"datatype\":\"img_thumbnail\"}, {\"col_name\":\"Plain\"}],"
            + "\"views\":{\"listView\":{\"theme\":{\"colorBg\":\"#FFFFFFAA\",\"cornerRadius\":4.5,\"width\":0.25,"
            + "    \"textBold\":\"true\",\"textSize\":12.7},"
            + "  \"children\":[{\"base\":{\"datatype\":\"text_label\",\"col_name\":\"Title\",\"keyboardType\":\"3\"},"
            + "    \"appBlockTarget\":{\"mboid\":\"m9\",\"data1\":\"<b>x</b>\"},"
            + "    \"children\":[{\"base\":{\"datatype\":\"img_icon\"}}]}, {\"theme\":{}}],"
            + "  \"navigationView\":{\"navButton\":{\"base\":{\"datatype\":\"btn_more\"}}}},"
            + " \"classesMenu\":{\"children\":[{\"base\":{\"datatype\":\"classesMenu\"}}]},"
            + " \"appInstructionsView\":[{\"theme\":{}}, \"skip\", {}], \"detailView\":\"not an object\"},"
            + "\"sharableFields\":{\"name\":\"Title\"},"
            + "\"customAlert\":{\"alertType\":\"manual\",\"firstAlertDefaultInSecs\":\"90\",\"dateTimeField\":\"When\"}}";

    @Test
    public void moduleConfigAsTheContentJobReadsIt() throws Exception {
        ConfigJsonDCMData data = new ConfigJsonDCMData(new JSONObject(MODULE), false);
        assertEquals("http://h/c.xml", data.dcmOptions.mRetrieve.url);
        // maxItemCount is the string "25" in the JSON and still comes back as the int 25.
        assertEquals(25, data.dcmOptions.mRetrieve.maxItemCount);
        assertEquals("LocationsList", data.dcmOptions.mDCMType);
        assertEquals(1, data.dcmOptions.mHasMark);
        assertTrue(data.isDataRemoteHosted());
        assertEquals(200, data.generalData.mLastContentUpdate);
        assertEquals("Title ASC", data.generalData.mOrderBy);
        // Expected true for this config, which has a sharableFields object.
        assertTrue(data.generalData.mSharing);
        // No authOptions key in the fixture, so the part is null rather than empty.
        assertNull(data.authOptionsData);
        // With no content_item_meta key, the XPath reads as an empty string, not null.
        assertEquals("", data.contentItemMeta.mContentItemXPath);

        // the non-object entry is skipped; only img_ types are image fields
        ConfigJsonFieldData[] fields = data.fields.mFieldDataArr;
        assertEquals(3, fields.length);
        assertEquals("Pic", fields[1].mColName);
        assertTrue(fields[1].isImageField());
        assertFalse(fields[0].isImageField());
        // The third kept field is Plain, which has no datatype at all and so is not an image
        // field.
        assertFalse(fields[2].isImageField());

        assertEquals("Title", data.sharableFields.mName);
        // sharableFields names only a name column, so the picture column stays null.
        assertNull(data.sharableFields.mPicture);
        assertEquals("manual", data.customAlerts.mAlertType);
        // The string "90" is read as the int 90; the absent dateTimeField does not affect the
        // other alert values.
        assertEquals(90, data.customAlerts.mFirstAlertDefaultInSecs);
        // No event name key in customAlert, so the field is the empty string.
        assertEquals("", data.customAlerts.mEventNameField);
    }

    @Test
    public void viewsChildrenAndThemes() throws Exception {
        JSONObject moduleJO = new JSONObject(MODULE);
        ConfigJsonViewsData views = new ConfigJsonDCMData(moduleJO, false).views;
        ConfigJsonGeneralViewData list = views.mListViewConfigData;
        // the list adapters are handed the raw listView object
        assertSame(moduleJO.getJSONObject("views").getJSONObject("listView"), list.getJsonObject());
        // detailView is a string in the fixture, so the view is null instead of failing the parse.
        assertNull(views.mDetailViewConfigData);
        // There is no emptyListView key at all, which gives the same null.
        assertNull(views.mEmptyListViewConfigData);
        assertEquals(1, views.mClassesMenuConfigData.mChildDataArr.length);
        // Three entries arrive; the string "skip" is dropped, but the empty object {} is kept.
        assertEquals(2, views.appInstructionsViewData.length);
        assertEquals("btn_more", list.mNavigationView.mNavButton.base.mDataType);

        ConfigJsonThemeData theme = list.theme;
        assertEquals("#FFFFFFAA", theme.colorBg);
        // 4.5 is read as 4.0, so cornerRadius keeps only the whole part.
        assertEquals(4.0, theme.cornerRadius, 0);
        assertEquals(0.25, theme.width, 0);
        // 12.7 becomes 12, since textSize is an int.
        assertEquals(12, theme.textSize);
        // textBold is the string "true" and still sets boldFont.
        assertTrue(theme.boldFont);
        // A theme object that is present but lacks colorText gives "", unlike an absent theme
        // below.
        assertEquals("", theme.colorText);

        ConfigJsonChildData title = list.mChildDataArr[0];
        assertEquals("Title", title.base.mColName);
        // keyboardType "3" is parsed into the int 3.
        assertEquals(3, title.base.mKeyboardTypeInt);
        // Asserted true although this base sets no such key in the JSON.
        assertTrue(title.base.mPreventDelete);
        assertEquals("m9", title.mAppBlockTarget.mboid);
        assertEquals("<b>x</b>", title.mAppBlockTarget.data1);
        assertEquals("img_icon", title.mChildDataArr[0].base.mDataType);
        // A child without a children key gets a null array, not an empty one.
        assertNull(title.mChildDataArr[0].mChildDataArr);

        // no base: null; no theme: every value at its default, strings null
        ConfigJsonChildData bare = list.mChildDataArr[1];
        assertNull(bare.base);
        assertEquals("", bare.theme.colorBg);
        ConfigJsonThemeData none = title.mChildDataArr[0].theme;
        assertNull(none.colorBg);
        assertEquals(0, none.width, 0);
        assertFalse(none.boldFont);
    }

    @Test
    public void parseUtilsGiveNullForMissingOrMalformedParts() throws Exception {
        // Each key holds the wrong type or a stray entry: views is a number, modules and tabs each
        // end in a 3, children is empty, customAlert is a string, and content_classification mixes
        // a string with a number.
        JSONObject jo = new JSONObject("{\"views\":5,\"modules\":[{\"mboId\":\"1\"},3],"
                + "\"tabs\":[{\"id\":\"t\"},3],\"children\":[],\"customAlert\":\"x\","
                + "\"content_classification\":[\"a\",2]}");
        assertNull(ParseConfigDataUtils.parseViewsConfig(jo));
        assertNull(ParseConfigDataUtils.parseViewsConfig(null));
        // The listView lookup goes through views, which here is not an object, so it gives null.
        assertNull(ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(jo, "listView"));
        // one non-object module discards them all; tabs skip it
        assertNull(ParseConfigDataUtils.parseModuleArr(jo));
        assertEquals(1, ParseConfigDataUtils.parseTabArr(jo).length);
        // An empty children array yields null, not a zero-length array.
        assertNull(ParseConfigDataUtils.parseListViewChildren(jo));
        // customAlert is a string, not an object, so no alert data is built.
        assertNull(ParseConfigDataUtils.parseCustomAlertData(jo));
        String[] classes = ParseConfigDataUtils.parseContentClassification(jo, "content_classification");
        // The number 2 in the array is turned into the string "2" rather than skipped.
        assertEquals("2", classes[1]);

        ConfigJsonDCMData empty = new ConfigJsonDCMData(new JSONObject("{}"), false);
        assertNull(empty.dcmOptions);
        assertFalse(empty.isDataRemoteHosted());
        assertNull(empty.views);
        // Fields is the one part that stays non-null on an empty config: an empty array, so
        // callers can loop over it without a null check.
        assertNotNull(empty.fields.mFieldDataArr);
        assertEquals(0, empty.fields.mFieldDataArr.length);
        assertNull(empty.customAlerts);
        // Even though a JSONObject was passed in, the stored object is null for {}.
        assertNull(empty.getJsonObject());
    }
}
