/*
 * Checks a list module's content table end to end on a freshly reset database: rows are stored the
 * way a download stores them and read back through the same query the list screens use. `setUp`
 * declares three text fields and inserts four rows whose rank, notes and comma-joined keywords
 * drive every case. `query` builds one SQL statement joining the table with module "11"'s
 * classification and classification-to-item tables. The statement is filtered by an optional
 * folder id, ordered and capped. The search and refine tests run it with an activity as the
 * context, so the keywords set on that activity filter the result. The last test serves the same
 * table through `ListDataProvider1` and watches its cursor for change notices.
 */
package com.lormeno.mobileapp.database;

import static com.lormeno.mobileapp.database.DbTestSupport.column;
import static com.lormeno.mobileapp.database.DbTestSupport.fields;
import static com.lormeno.mobileapp.database.DbTestSupport.row;
import static com.lormeno.mobileapp.database.DbTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.database.providers.ListDataProvider1;
import com.lormeno.mobileapp.database.providers.ListDataProviderBase;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A list module's content table: stored as downloads store it, read as the list screens read it. */
@RunWith(RobolectricTestRunner.class)
public class ListDataTableTest {

	private Context mContext;
	private ListDataTable mTable;

	@Before
	public void setUp() throws Exception {
		// Each test starts from an emptied database, so the four rows below are the only content.
		mContext = DbTestSupport.reset();
		mTable = new ListDataTable(mContext, "11");
		// `guid` and `keyword` are not among the declared fields, yet the tests query both, so the
		// table carries them as columns of its own.
		assertTrue(mTable.createTableIfNotExists(fields("title", "notes", "rank")));
		assertTrue(mTable.insertContentsToDataTable(rows(
				row("guid", "a", "title", "Apple", "notes", "red", "rank", "3", "keyword", "red,big"),
				row("guid", "b", "title", "Banana", "notes", "long", "rank", "1", "keyword", "big"),
				row("guid", "c", "title", "Cherry", "notes", "an apple's cousin", "rank", "2", "keyword", "red"),
				row("guid", "d", "title", "Date", "notes", "sweet", "rank", "4", "keyword", "red,big")), true, true));
	}

	private String query(Context context, String classificationId, String orderBy, int limit) {
		// Every table name derives from module id "11". A null `classificationId` skips the folder
		// filter, and -1 means no limit.
		return ListDataTable.fullQueryListDataTable(context, mTable.getTableName(), "classifications_table_mboid_11",
				ClassificationToItemsTable.getTableName("11"), classificationId, orderBy, limit);
	}

	/**
	 * SmartArrayListFragment: a folder shows the items the content maps to it, in the config's order;
	 * carousels cap the count.
	 */
	@Test
	public void folderShowsItsItemsInOrder() {
		CacheXmlFile xml = new CacheXmlFile(mContext, null, null);
		// Maps items a and c to folder F1 and b to F2. `parseXmlCTI` must succeed before the
		// folder query can join on this mapping.
		xml.storeCacheXml("<content><classificationToItems><cti itemId=\"a\" classificationId=\"F1\"/>"
				+ "<cti itemId=\"c\" classificationId=\"F1\"/><cti itemId=\"b\" classificationId=\"F2\"/></classificationToItems></content>");
		assertTrue(CacheUtilities.parseXmlCTI(mContext, xml, "11"));

		// Only a (rank 3) and c (rank 2) are in F1, so ascending rank gives c then a.
		assertEquals(Arrays.asList("c", "a"), column(mTable.rawQueryTable(query(mContext, "F1", "rank ASC", -1)), "guid"));
		// A folder with no mapped items yields null rather than an empty cursor.
		assertNull(mTable.rawQueryTable(query(mContext, "F9", "rank ASC", -1)));
		// With no folder all four rows qualify; descending rank gives d(4), a(3), c(2), b(1), and
		// the limit of 2 keeps d and a.
		assertEquals(Arrays.asList("d", "a"), column(mTable.rawQueryTable(query(mContext, null, "rank DESC", 2)), "guid"));
	}

	/** SearchAlert searches each text field for the text; RefineAlert keeps items holding all checked keywords. */
	@Test
	public void searchAndRefineFilterTheList() {
		SmartApplicationImpl activity = Robolectric.buildActivity(SmartApplicationImpl.class).get();
		activity.setCurModuleSearchKeywords(new KeywordProperty[]{new KeywordProperty("title", "apple"), new KeywordProperty("notes", "apple")});
		// The two search keywords are alternatives: a matches only on its title "Apple" and c only
		// on its notes "an apple's cousin", so the match is case-insensitive and either field
		// suffices.
		assertEquals(Arrays.asList("a", "c"), column(mTable.rawQueryTable(query(activity, null, "guid", -1)), "guid"));

		activity.setCurModuleSearchKeywords(null);
		// Passing `true` makes refine match all keywords: only a and d hold both "red" and "big",
		// while c has only red and b only big.
		activity.setCurModuleRefineKeywords(new KeywordProperty[]{new KeywordProperty("keyword", "red"), new KeywordProperty("keyword", "big")}, true);
		assertEquals(Arrays.asList("a", "d"), column(mTable.rawQueryTable(query(activity, null, "guid", -1)), "guid"));
	}

	/**
	 * A reloaded config adds its new fields (a field named like a fixed column is skipped); a reset download
	 * replaces the rows.
	 */
	@Test
	public void reloadAddsFieldsAndResetReplacesRows() throws Exception {
		// "GUID" names the fixed guid column and is skipped, "title" already exists, and only
		// "price" is added.
		assertTrue(mTable.createTableIfNotExists(fields("GUID", "title", "price")));
		assertTrue(mTable.containsColumn("price"));
		// The first flag set to true resets the table, so a–d are dropped and e alone remains. Its
		// "colour" value, which no declared field names, is still kept.
		assertTrue(mTable.insertContentsToDataTable(rows(row("guid", "e", "title", "Elder", "price", "5", "colour", "black")), true, false));
		assertEquals(Arrays.asList("black"), column(mTable.getContentValues(null, null, null, null), "colour"));
		// With the first flag false, the row is appended, so e and f are both present.
		assertTrue(mTable.insertContentsToDataTable(rows(row("guid", "f", "title", "Fig")), false, false));
		assertEquals(Arrays.asList("e", "f"), column(mTable.getContentValues(null, null, null, "guid"), "guid"));
	}

	/** RssFeedFragment's loader reads the module table through ListDataProvider1; a new download refreshes its cursor. */
	@Test
	public void providerServesTheModuleTableAndTellsOfDownloads() {
		Robolectric.setupContentProvider(ListDataProvider1.class);
		// Until a table is set on the provider, its query yields null.
		assertNull(mContext.getContentResolver().query(ListDataProvider1.CONTENT_URI, null, null, null, "_id=? ASC"));
		ListDataProviderBase.setDataTable(mTable);
		Cursor cursor = mContext.getContentResolver().query(ListDataProvider1.CONTENT_URI, null, null, null, "_id=? ASC");
		// The provider now answers with all four rows of `mTable`.
		assertEquals(4, cursor.getCount());
		final boolean[] changed = {false};
		cursor.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});
		assertFalse(changed[0]);
		mTable.insertContentsToDataTable(rows(row("guid", "g")), true, true);
		// The insert notifies the cursor's observer before it returns, so the flag is already set
		// here.
		assertTrue(changed[0]);
		cursor.close();
	}
}
