/*
 * Tests AppConfigDataPrefs against the raw android_app_config resource, which is saved as the
 * config JSON before each test. Modules are looked up by id, by mboId and by data type, and tabs
 * and pages are read as well. The tests also check that a module saved to the prefs is read back
 * against whichever config was saved last, and that an unparsable config makes every lookup return
 * null.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app config kept in the prefs as SmartApplication stores it, and the lookups the loaders make in it. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigDataPrefsTest {

    private Context mContext;
    private AppConfigDataPrefs mPrefs;

    @Before
    public void setUp() throws Exception {
        // Drops the cached instance so getInstance builds a fresh one, and config saved by an
        // earlier test cannot leak in.
        Singletons.reset(AppConfigDataPrefs.class);
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = AppConfigDataPrefs.getInstance(mContext);
        // Every lookup below depends on this config having been saved first.
        mPrefs.saveAppConfigJsonString(FileIOUtils.readRawTextFile(mContext, R.raw.android_app_config));
    }

    @Test
    public void theBundledConfigIsParsedAndItsModulesFoundByIdMboIdAndType() {
        // getModuleConfigDataFromPrefs takes an mboId, while the ById lookup takes the module id.
        assertEquals("http://127.0.0.1:8089/lists/rss.xml", mPrefs.getModuleConfigDataFromPrefsById("headlines").contentUrl);
        assertEquals("flyout", mPrefs.getModuleConfigDataFromPrefs("1003").id);
        assertEquals("1002", mPrefs.getModuleConfigDataFromPrefsByDataType("MenuList").mboId);
        assertEquals("signin", mPrefs.getModuleConfigDataFromPrefsByDataType("UserAuthentication").id);
        // "1001" is the news module's mboId, not an id, so the lookup by id finds nothing.
        assertNull(mPrefs.getModuleConfigDataFromPrefsById("1001"));
        // The bundled config has three tabs, and the second one is news.
        assertEquals(3, mPrefs.getTabArrConfigDataFromPrefs().length);
        assertEquals("news", mPrefs.getTabArrConfigDataFromPrefs()[1].id);

        mPrefs.saveAppModuleConfigToSharedPrefs(mPrefs.getModuleConfigDataFromPrefsById("news"));
        assertEquals("1001", mPrefs.getModuleDataFromSharedPrefs().mboId);
    }

    @Test
    public void aNewConfigReplacesTheParsedOneAndABrokenOneGivesNothing() {
        mPrefs.saveAppModuleConfigToSharedPrefs(mPrefs.getModuleConfigDataFromPrefsById("news"));
        // The new config gives news the mboId 9 and removes 1001.
        mPrefs.saveAppConfigJsonString("{\"modules\":[{\"id\":\"news\",\"mboId\":\"9\"}],\"pages\":[{\"id\":\"p1\"},{\"id\":\"p2\"}]}");
        // The saved module reads back with the new mboId, so the read follows the current config
        // and not the module as it was saved.
        assertEquals("9", mPrefs.getModuleDataFromSharedPrefs().mboId);
        assertNull(mPrefs.getModuleConfigDataFromPrefs("1001"));
        assertEquals("p2", mPrefs.getAppPageConfigDataFromPrefsById("p2").pageId);
        assertNull(mPrefs.getAppPageConfigDataFromPrefsById("p3"));

        // Truncated JSON: the earlier config is not kept, and every lookup gives null without
        // throwing.
        mPrefs.saveAppConfigJsonString("{\"modules\":[");
        assertNull(mPrefs.getAppConfigDataFromPrefs());
        assertNull(mPrefs.getModuleConfigDataFromPrefsById("news"));
    }
}
