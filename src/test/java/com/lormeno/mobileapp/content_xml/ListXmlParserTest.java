/*
 * Stores a list XML document through CacheXmlFile and reads it back with ListXmlParser and
 * CacheXmlFile's own readers. Items become ContentValues rows keyed by each field's col_name, with
 * the field's code used as a path under the item element. Keywords, root node id, classifications
 * and classification-to-item links come from the same cached file. The tests also cover a custom
 * file location, sections that are absent, truncated XML, and deleting the file by storing null.
 */
package com.lormeno.mobileapp.content_xml;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The list content XML as ContentManager/CacheUtilities read it: cache file, items, keywords, classifications, CTIs. */
@RunWith(RobolectricTestRunner.class)
public class ListXmlParserTest {
    /**
     * Four fields: two plain elements, one nested path media/url, and NoCode, which has no code
     * and so matches no element.
     */
    public static final String CONFIG = "{\"fields\":["
            + "{\"code\":\"guid\",\"col_name\":\"guid\",\"datatype\":\"text_label\"},"
            + "{\"code\":\"title\",\"col_name\":\"Title\",\"datatype\":\"text_label\"},"
            + "{\"code\":\"media/url\",\"col_name\":\"ImageUrl\",\"datatype\":\"img_thumbnail\"},"
            + "{\"col_name\":\"NoCode\"}],"
            + "\"content_item_meta\":{\"contentItemXPath\":\"/list/items/item\"}}";

    /**
     * The XML holds traps: a blank rootNodeId before the real one, a blank keyword, a nested sub
     * element inside a classification, c2 without numericCode, an extra element in item one, and a
     * top-level url in item two.
     */
    public static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n"
            + "<rootNodeId>  </rootNodeId><rootNodeId> 42 </rootNodeId>\n"
            + "<keywords><keyword>music</keyword><keyword> art </keyword><keyword> </keyword></keywords>\n"
            + "<classifications>\n"
            + " <c classificationId=\"c1\" parentId=\"0\" numericCode=\"7\" listPriority=\"2\" classification=\"Concerts\"><sub classificationId=\"x\"/></c>\n"
            + " <c classificationId=\"c2\" parentId=\"c1\" classification=\"Jazz\"/>\n"
            + "</classifications>\n"
            + "<classificationToItems><cti itemId=\"g1\" classificationId=\"c1\"/><cti itemId=\"g2\" classificationId=\"c2\"/></classificationToItems>\n"
            + "<items>\n"
            + " <item><guid>g1</guid><title> First &amp; best </title>\n  <media>\n   <url>http://h/1.png</url>\n  </media><extra>x</extra></item>\n"
            + " <item><guid>g2</guid><title>Second</title><url>not media</url></item>\n"
            + "</items>\n</list>";

    private Context mContext;
    private ListXmlParser mParser;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        ConfigJsonDCMData config = new ConfigJsonDCMData(new JSONObject(CONFIG), false);
        mParser = new ListXmlParser(config);
        // The item XPath is taken from content_item_meta in the config.
        assertEquals("/list/items/item", config.contentItemMeta.mContentItemXPath);
    }

    @Test
    public void downloadedXmlParsesIntoRowsByColumnName() {
        CacheXmlFile cache = new CacheXmlFile(mContext, null, null);
        cache.storeCacheXml(XML);
        assertTrue(new File(mContext.getCacheDir(), "cache.xml").exists());

        ArrayList<ContentValues> rows = mParser.parseXmlContentData(cache, false, "/list/items/item");
        assertEquals(2, rows.size());
        assertEquals("g1", rows.get(0).getAsString("guid"));
        // The &amp; entity is decoded and the surrounding spaces are trimmed.
        assertEquals("First & best", rows.get(0).getAsString("Title"));
        assertEquals("http://h/1.png", rows.get(0).getAsString("ImageUrl"));
        // Only the three coded fields become columns; extra is ignored, and NoCode never appears.
        assertEquals(3, rows.get(0).size());
        // item/url is not the field media/url
        assertEquals("g2", rows.get(1).getAsString("guid"));
        // ImageUrl is absent, not empty, when the path does not match.
        assertFalse(rows.get(1).containsKey("ImageUrl"));

        // a bare element name matches items anywhere
        assertEquals(2, mParser.parseXmlContentData(cache, false, "item").size());
        // The absolute path /list/item matches nothing, because the items sit under /list/items.
        assertEquals(0, mParser.parseXmlContentData(cache, false, "/list/item").size());
    }

    @Test
    public void keywordsRootNodeClassificationsAndCtisFromTheSameFile() {
        CacheXmlFile cache = new CacheXmlFile(mContext, null, null);
        cache.storeCacheXml(XML);

        // Each keyword is trimmed, and the blank one is dropped, so three elements give two words.
        assertEquals(Arrays.asList("music", "art"), mParser.parseXmlKeywordData(cache, false));
        // The blank first rootNodeId is passed over, and " 42 " is trimmed to "42".
        assertEquals("42", cache.getRootNodeIdFromCacheXML(false));

        ClassificationsConfigData classes = cache.getClassificationsFromCacheXML(false);
        // Only the two c elements count; the nested sub element is not a third classification.
        assertEquals(2, classes.mClassConfigDataAL.size());
        ContentValues c1 = classes.mClassConfigDataAL.get(0);
        assertEquals("c1", c1.getAsString("classificationId"));
        assertEquals("7", c1.getAsString("numericCode"));
        assertEquals("2", c1.getAsString("listPriority"));
        assertEquals("Concerts", c1.getAsString("classification"));
        // An attribute missing on the element leaves no key in the row, rather than a null value.
        assertFalse(classes.mClassConfigDataAL.get(1).containsKey("numericCode"));

        // The only read here that passes true; all the reads before it use false and leave the
        // file in place.
        CTIsConfigData ctis = cache.getCTIsFromCacheXML(true);
        assertEquals(2, ctis.mCTIConfigDataAL.size());
        assertEquals("g2", ctis.mCTIConfigDataAL.get(1).getAsString("itemId"));
        assertEquals("c2", ctis.mCTIConfigDataAL.get(1).getAsString("classificationId"));
        // deleteCache removed the file: every reader now gives null
        assertNull(cache.getRootNodeIdFromCacheXML(false));
        assertNull(mParser.parseXmlContentData(cache, false, "item"));
        assertNull(mParser.parseXmlKeywordData(cache, false));
    }

    @Test
    public void fileWithoutSectionsOrBrokenXml() {
        // An explicit directory and file name replace the cache.xml default.
        CacheXmlFile cache = new CacheXmlFile(mContext, mContext.getFilesDir().getPath(), "other.xml");
        cache.storeCacheXml("<list><items/></list>");
        assertTrue(new File(mContext.getFilesDir(), "other.xml").exists());
        assertNull(cache.getClassificationsFromCacheXML(false));
        assertNull(cache.getCTIsFromCacheXML(false));
        assertNull(cache.getRootNodeIdFromCacheXML(false));
        assertEquals(0, mParser.parseXmlContentData(cache, false, "item").size());

        // a stream that breaks off leaves the rows read so far unreturned
        cache.storeCacheXml("<list><items><item><guid>g1</guid></item><item><gu");
        assertNull(mParser.parseXmlContentData(cache, false, "item"));

        // Storing null deletes the file rather than writing an empty one.
        cache.storeCacheXml((String) null);
        assertFalse(new File(mContext.getFilesDir(), "other.xml").exists());
    }
}
