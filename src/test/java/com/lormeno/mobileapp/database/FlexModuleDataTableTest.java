/*
 * Exercises one module's data table, which is keyed by GUID and has a single title column. Server
 * downloads are stored next to rows added or edited on the device, and deletes either flag a row
 * for sync or remove it. The list query filters rows by classification, guid and mark state,
 * reading the classifications table filled from cached XML.
 */
package com.lormeno.mobileapp.database;

import static com.lormeno.mobileapp.database.DbTestSupport.column;
import static com.lormeno.mobileapp.database.DbTestSupport.fields;
import static com.lormeno.mobileapp.database.DbTestSupport.row;
import static com.lormeno.mobileapp.database.DbTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A flex (DCM) module's table: downloads, the device's own edits and deletes, and what the lists show. */
@RunWith(RobolectricTestRunner.class)
public class FlexModuleDataTableTest {

	private Context mContext;
	private FlexModuleDataTable mTable;

	@Before
	public void setUp() throws Exception {
		mContext = DbTestSupport.reset();
		// Every table in this test belongs to the module id "21".
		mTable = new FlexModuleDataTable(mContext, "21");
		// The table gets one text column, title, along with the columns the table adds itself.
		assertTrue(mTable.createTableIfNotExists(fields("title")));
	}

	private List<String> allGuids() {
		// Ordered by GUID, so the lists compared below are sorted.
		return column(mTable.getContentValues(null, null, null, "GUID"), "GUID");
	}

	/**
	 * DCMContentDownloadService: a download replaces the server rows but keeps the rows FlexModule added or
	 * edited; a locations list takes the server's rows only.
	 */
	@Test
	public void downloadKeepsDeviceRowsExceptInLocationsList() {
		assertTrue(mTable.storeDCMContentsToDataTable(rows(row("GUID", "s1", "title", "one"), row("GUID", "s2", "title", "two")), false));
		// A row added on the device with guid d1, which no download contains.
		mTable.insertRow(mTable.addStaticColsForInsert(row("title", "mine"), 1, 1, 1, "d1"));
		mTable.updateRow(mTable.addStaticColsForUpdate(row("title", "edited"), false, 0, 1, 1, 1, 0, "s2"), "GUID", "s2");

		// s1 is gone because it was neither in the download nor changed; d1 and the edited s2
		// stay, and s3 is added.
		assertTrue(mTable.storeDCMContentsToDataTable(rows(row("GUID", "s3", "title", "three")), false));
		assertEquals(Arrays.asList("d1", "s2", "s3"), allGuids());
		// With true, every earlier row, device ones included, is replaced by s4 alone.
		assertTrue(mTable.storeDCMContentsToDataTable(rows(row("GUID", "s4")), true));
		assertEquals(Arrays.asList("s4"), allGuids());
	}

	/**
	 * FlexModule's delete: with sendToServer the row stays, inactive, until DCMSyncRemoteSvrService sends it
	 * (even across a download); otherwise it goes.
	 */
	@Test
	public void deleteFlagsRowForSyncOrRemovesIt() {
		mTable.storeDCMContentsToDataTable(rows(row("GUID", "s1"), row("GUID", "s2"), row("GUID", "s3")), false);
		// Both calls report one row affected, whether the row is flagged or removed.
		assertEquals(1, mTable.deleteDCMRow(1, "s1"));
		assertEquals(1, mTable.deleteDCMRow(0, "s2"));
		assertFalse(mTable.containsItem("s2"));

		mTable.storeDCMContentsToDataTable(rows(row("GUID", "s3")), false);
		// the sync service's selection
		List<ContentValues> toSend = mTable.getContentValues(null, "MAF_IsCreatedOnDevice=? OR MAF_IsUpdatedOnDevice=?", new String[]{"1", "1"}, null);
		assertEquals(Arrays.asList("s1"), column(toSend, "GUID"));
		// The flags expected on s1: inactive, deleted on device, and to send.
		assertEquals(Arrays.asList("0", "1", "1"), Arrays.asList(toSend.get(0).getAsString("MAF_IsActive"),
				toSend.get(0).getAsString("MAF_IsDeletedOnDevice"), toSend.get(0).getAsString("MAF_SendToServer")));
		// The list query leaves out the inactive s1, so only s3 shows.
		assertEquals(Arrays.asList("s3"), column(mTable.rawQueryTable(query(null, null, false, false)), "GUID"));
	}

	private String query(String classificationId, String guid, boolean hasMark, boolean publishing) {
		return FlexModuleDataTable.dcmFullQueryListDataTable(mContext, "GUID", mTable.getTableName(),
				new ClassificationsTable(mContext, "21").getTableName(), classificationId, "21", guid, hasMark, publishing, -1);
	}

	/**
	 * DCMListViewFragment / DCMDetailViewFragment: a folder's items by classification name; marked-off items
	 * hidden when publishing unless marking; one item by guid.
	 */
	@Test
	public void listShowsFolderItemsByVisibility() {
		CacheXmlFile xml = new CacheXmlFile(mContext, null, null);
		// Two classifications under the same parent r: C1 is Fruit and C2 is Veg.
		xml.storeCacheXml("<content><classifications><c classificationId=\"C1\" parentId=\"r\" classification=\"Fruit\"/>"
				+ "<c classificationId=\"C2\" parentId=\"r\" classification=\"Veg\"/></classifications></content>");
		assertTrue(CacheUtilities.parseXmlClassifications(mContext, xml, "21"));
		// Rows are tied to a folder by classification name, not by id.
		mTable.storeDCMContentsToDataTable(rows(row("GUID", "a", "classification", "Fruit"),
				row("GUID", "b", "classification", "Fruit"), row("GUID", "c", "classification", "Veg")), false);
		// Marks b off, by the class Javadoc; the other flags are left as given.
		mTable.updateRow(mTable.addStaticColsForUpdate(new ContentValues(), true, 0, 0, 1, 0, 0, "b"), "GUID", "b");

		// When publishing without marking, the marked-off b is hidden.
		assertEquals(Arrays.asList("a"), column(mTable.rawQueryTable(query("C1", null, false, true)), "GUID"));
		assertEquals(Arrays.asList("a", "b"), column(mTable.rawQueryTable(query("C1", null, true, true)), "GUID"));
		// When not publishing, b shows even without marking.
		assertEquals(Arrays.asList("a", "b"), column(mTable.rawQueryTable(query("C1", null, false, false)), "GUID"));
		// Narrowed by guid, the C2 query returns only c.
		assertEquals(Arrays.asList("c"), column(mTable.rawQueryTable(query("C2", "c", false, true)), "GUID"));
	}
}
