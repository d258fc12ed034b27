/*
 * Tests the per-module side tables by building them straight on a Robolectric context, with no
 * screens involved. setUp supplies a fresh context through DbTestSupport.reset() before each test.
 * Each test then writes rows through a table's own methods and reads them back, often with the
 * column, row and rows helpers. Every test passes its own module id, "31" to "35", so each works
 * on separately named tables.
 */
package com.lormeno.mobileapp.database;

import static com.lormeno.mobileapp.database.DbTestSupport.column;
import static com.lormeno.mobileapp.database.DbTestSupport.row;
import static com.lormeno.mobileapp.database.DbTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The per-module side tables: folders, picked items, input options, AR overlays and the flex module register. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTablesTest {

	/**
	 * Set in setUp and shared by the parse helper and every test.
	 */
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so no test works with a context another test left behind.
		mContext = DbTestSupport.reset();
	}

	/**
	 * Wraps the given elements in a content/classifications root, stores that as the cache XML and
	 * parses it for module "31". The assert stops the test at once if parsing reports false, so
	 * later checks never run against a half-filled table.
	 */
	private void parseClassifications(String children) {
		CacheXmlFile xml = new CacheXmlFile(mContext, null, null);
		xml.storeCacheXml("<content><classifications>" + children + "</classifications></content>");
		assertTrue(CacheUtilities.parseXmlClassifications(mContext, xml, "31"));
	}

	/** FoldersListFragmentBase: a folder's subfolders by list priority; a new download replaces the folders. */
	@Test
	public void subfoldersComeInPriorityOrder() {
		// Two root folders with priorities 10 and 9, plus a child under A.
		parseClassifications("<c classificationId=\"A\" parentId=\"root\" classification=\"Ten\" listPriority=\"10\"/>"
				+ "<c classificationId=\"B\" parentId=\"root\" classification=\"Nine\" listPriority=\"9\"/>"
				+ "<c classificationId=\"C\" parentId=\"A\" classification=\"Child\" listPriority=\"1\"/>");
		ClassificationsTable table = new ClassificationsTable(mContext, "31");
		// Lower priority comes first: B (9) before A (10). C is left out because its parent is A,
		// not root.
		assertEquals(Arrays.asList("B", "A"), column(table.rawQueryClassification("root", true), "classificationId"));
		assertEquals("Child", table.rawQueryCategoryName("C"));

		// This download carries only B, and afterwards A is gone: a parse replaces the stored
		// folders rather than adding to them.
		parseClassifications("<c classificationId=\"B\" parentId=\"root\" classification=\"Nine\" listPriority=\"9\"/>");
		assertEquals(Arrays.asList("B"), column(table.rawQueryClassification("root", true), "classificationId"));
	}

	/** USILModule: an item is picked once, is found, and can be removed. */
	@Test
	public void pickedItemsAreKeptOnce() {
		USILDataTable table = new USILDataTable(mContext, "32");
		assertFalse(table.isItemExist("g1"));
		assertTrue(table.insert("32", "g1") >= 0);
		// A second insert of the same guid returns -1 and adds no row.
		assertEquals(-1, table.insert("32", "g1"));
		table.insert("32", "g2");
		assertEquals(Arrays.asList("g1", "g2"), column(table.getContentValues(null, null, null, null), "item_guid"));
		// delete returns the number of rows removed, here the single g1 row.
		assertEquals(1, table.delete("g1"));
		assertFalse(table.isItemExist("g1"));
	}

	/**
	 * ModuleUtilities / ComponentUtilities: each field's options are stored once and an input's stored
	 * position shows the name of its own field's option.
	 */
	@Test
	public void classOptionsAreStoredOnceAndNamedBack() {
		ClassOptionsTable table = new ClassOptionsTable(mContext, "33");
		// Position 0 of "size" is new, so a row id of 0 or more comes back.
		assertTrue(table.insertRowIfNotExists(0, "Small", "size") >= 0);
		assertTrue(table.insertRowIfNotExists(1, "Large", "size") >= 0);
		// Position 0 is already stored for "size", so the existence check finds it and nothing is
		// inserted.
		assertEquals(-1, table.insertRowIfNotExists(0, "Small", "size"));
		// The check matches on both item id and column name, so position 0 is free again for
		// another field.
		assertTrue(table.insertRowIfNotExists(0, "Red", "colour") >= 0);
		assertEquals(3, table.getContentValues(null, null, null, null).size());
		// The position is stored as text from String.valueOf, so the lookup passes "1", not 1.
		assertEquals("Large", table.queryTableByItemId("1", "size").mName);
		assertEquals("Red", table.queryTableByItemId("0", "colour").mName);
		assertNull(table.queryTableByItemId("7", "size"));
	}

	/** OverlayDownloadService stores the overlays; AugmentedRealityFragmentBase shows them by sort order. */
	@Test
	public void overlaysComeInSortOrder() {
		FlexOverlayDataTable table = new FlexOverlayDataTable(mContext, "34");
		// The first set, holding "old", must not survive the second call.
		table.replaceOverlays(rows(row("fileID", "old", "sortOrder", "1")));
		assertTrue(table.replaceOverlays(rows(row("fileID", "x", "sortOrder", "10", "isActive", "1"),
				row("fileID", "y", "sortOrder", "9", "isActive", "1"), row("fileID", "z", "sortOrder", "2", "isActive", "1"))));
		// The order is z (2), y (9), x (10). Comparing the values as text would put "10" before
		// "2" and "9", so this checks that sortOrder is compared as a number.
		assertEquals(Arrays.asList("z", "y", "x"), column(table.rawQueryTable(table.queryOverlayImageTable()), "fileID"));
	}

	/** DCM downloads register the module; the folder view finds its root node and ContentManager its content date. */
	@Test
	public void flexModuleRegisterKeepsLatestDownload() throws Exception {
		FlexModulesTable table = FlexModulesTable.getInstance(mContext);
		// One options object is reused for both downloads, so only the root node and the content
		// date differ.
		ConfigJsonDCMOptionsData options = new ConfigJsonDCMOptionsData(new JSONObject().put("dcmType", "LocationsList"), false);
		table.insertOrUpdateFlexModule("35", new ConfigJsonGeneralData(new JSONObject().put("LastContentUpdate", 100)), "r1", options);
		table.insertOrUpdateFlexModule("35", new ConfigJsonGeneralData(new JSONObject().put("LastContentUpdate", 200)), "r2", options);
		assertEquals("r2", table.getRootNodeId("MBOID", new String[]{"35"}));
		// The LastContentUpdate of the later download, 200, is read back as
		// ServerLastContentUpdate.
		assertEquals(Long.valueOf(200), table.getContentValuesByColumn("MBOID", new String[]{"35"}, null).get(0).getAsLong("ServerLastContentUpdate"));
		// Both downloads used MBOID "35", and the register keeps a single row for it.
		assertEquals(1, table.getContentValues(null, null, null, null).size());
	}
}
