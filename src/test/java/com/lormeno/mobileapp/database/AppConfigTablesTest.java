/*
 * Checks two uses of the module table built from the saved app config. First, lookups by module
 * type, and that saving a new config replaces the old rows. Second, that the three converters move
 * the old database's picked-item, end-user-list and bookmark tables into the new tables. The
 * conversion is run twice to show that a second pass changes nothing.
 */
package com.lormeno.mobileapp.database;

import static com.lormeno.mobileapp.database.DbTestSupport.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.database.conveters.BkmarkTableConverter;
import com.lormeno.mobileapp.database.conveters.EUGLTableConverter;
import com.lormeno.mobileapp.database.conveters.TableConverterBase;
import com.lormeno.mobileapp.database.conveters.USILTableConverter;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.USILDataTable;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The app config's module table, and the splash screen's move of the old database's tables. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTablesTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// reset clears the cached singletons so this test's config and tables start empty.
		mContext = DbTestSupport.reset();
	}

	/** Saves an app config whose modules are given as id, mboId, dataType, authType. */
	private void saveAppConfig(String... modules) throws Exception {
		// Arguments are read in groups of four; a count that is not a multiple of four runs past
		// the array's end.
		JSONArray array = new JSONArray();
		for (int i = 0; i < modules.length; i += 4) {
			array.put(new JSONObject().put("id", modules[i]).put("mboId", modules[i + 1]).put("dataType", modules[i + 2]).put("authType", modules[i + 3]));
		}
		// The module table is read after this save, so each test saves before calling
		// ConfigJsonModulesTable.getInstance.
		AppConfigDataPrefs.getInstance(mContext).saveAppConfigJsonString(new JSONObject().put("modules", array).toString());
	}

	/**
	 * SplashScreenModule / SettingsFragment find the registration and sign-in modules; a new app config
	 * replaces the rows.
	 */
	@Test
	public void moduleRowsFollowTheAppConfig() throws Exception {
		saveAppConfig("reg", "40", "Registration", "", "auth", "41", "UserAuthentication", "OAuth2",
				"l1", "42", "EndUserList", "", "l2", "43", "EndUserList", "");
		ConfigJsonModulesTable table = ConfigJsonModulesTable.getInstance(mContext);
		assertEquals("40", table.getModuleMboId("Registration"));
		assertEquals("reg", table.getRegistrationModuleId());
		// The auth type comes from the UserAuthentication row, OAuth2 here.
		assertEquals("OAuth2", table.getAuthModuleType());
		// Both EndUserList rows come back, in the config's order, 42 before 43.
		assertEquals(Arrays.asList("42", "43"), column(table.getModuleByType("EndUserList"), "mboid"));

		saveAppConfig("reg2", "50", "Registration", "");
		table = ConfigJsonModulesTable.getInstance(mContext);
		assertEquals("reg2", table.getRegistrationModuleId());
		// The new config has no UserAuthentication module, so there is no auth type.
		assertNull(table.getAuthModuleType());
		// A single row remains, so the earlier four were replaced, not added to.
		assertEquals(1, table.getContentValues(null, null, null, null).size());
	}

	/**
	 * SplashScreenModule converts the old picked-item lists, end user lists and bookmarks; the old tables go,
	 * so a second start changes nothing.
	 */
	@Test
	public void oldTablesMoveOnce() throws Exception {
		saveAppConfig("u", "60", "UserSelectedItemList", "", "e", "61", "EndUserList", "");
		// The old tables are named after each module's mboId: usil_60 for the picked items and
		// mbo_61 for the end user list.
		SQLiteDatabase old = mContext.openOrCreateDatabase(TableConverterBase.OLD_DATABASE_NAME, 0, null);
		old.execSQL("CREATE TABLE usil_60 (_id INTEGER PRIMARY KEY, item_guid TEXT)");
		old.execSQL("INSERT INTO usil_60 (item_guid) VALUES ('g1'), ('g2')");
		old.execSQL("CREATE TABLE mbo_61 (_id INTEGER PRIMARY KEY, title TEXT, notes TEXT)");
		old.execSQL("INSERT INTO mbo_61 (title, notes) VALUES ('Milk', '2 l')");
		old.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, mboid TEXT, guid TEXT)");
		old.execSQL("INSERT INTO bookmarks (mboid, guid) VALUES ('70', 'b1')");
		// Closed before conversion so the converters open the file themselves.
		old.close();

		// The second pass repeats the whole conversion to show it changes nothing.
		for (int run = 0; run < 2; run++) {
			assertTrue(TableConverterBase.oldDatabaseExist(mContext));
			ConfigJsonModulesTable modules = ConfigJsonModulesTable.getInstance(mContext);
			new USILTableConverter(mContext).convertUSILTables(modules.getModuleByType("UserSelectedItemList"));
			new EUGLTableConverter(mContext).convertEUGLTables(modules.getModuleByType("EndUserList"));
			new BkmarkTableConverter(mContext).convertBkmarkTables();

			assertEquals(Arrays.asList("g1", "g2"), column(new USILDataTable(mContext, "60").getContentValues(null, null, null, null), "item_guid"));
			List<ContentValues> list = new ListDataTable(mContext, "61").getContentValues(null, null, null, null);
			assertEquals(Arrays.asList("Milk"), column(list, "title"));
			// Converted rows are stamped with the version "new eugl".
			assertEquals("new eugl", list.get(0).getAsString("version"));
			// The old mbo_61 table had no guid column, yet each converted row has a non-empty one.
			assertFalse(list.get(0).getAsString("guid").isEmpty());
			assertTrue(new SmartBookmarks(mContext).isBookmarked("70", "b1"));
			old = mContext.openOrCreateDatabase(TableConverterBase.OLD_DATABASE_NAME, 0, null);
			// Zero means all three old tables were dropped, so the second pass finds nothing left
			// to copy.
			assertEquals(0, DatabaseUtils.longForQuery(old, "SELECT COUNT(*) FROM sqlite_master WHERE name IN ('usil_60', 'mbo_61', 'bookmarks')", null));
			old.close();
		}
	}
}
