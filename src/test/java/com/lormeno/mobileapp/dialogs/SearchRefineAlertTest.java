/*
 * Drives the search and refine dialogs on a real activity and checks the keywords they leave on it
 * for the list query. `setUp` resets the database and module-config singletons, then saves a
 * config for module "s1" with two text fields (Title, Addr) and one image field (Pic). `ok`
 * presses the positive button and drains the main looper so the dialog's handlers finish before
 * assertions. The shared listener counts how often a dialog asks the list to reload.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.Singletons;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The search and refine dialogs set the keywords the list query of the activity filters by. */
@RunWith(RobolectricTestRunner.class)
public class SearchRefineAlertTest {
    private SmartApplicationImpl mActivity;
    private ConfigJsonModuleData mModule;
    private int mReloads;
    /**
     * Each confirmed dialog calls this once; the tests assert on `mReloads` to see that the list
     * is told to refresh.
     */
    private final SearchAlert.SearchRefineDialogListener mListener = () -> mReloads++;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(DatabaseManager.class, ModuleConfigJsonPrefs.class);
        // `setup()` takes the activity through its creation lifecycle so it can host dialogs.
        mActivity = Robolectric.buildActivity(SmartApplicationImpl.class).setup().get();
        mModule = new ConfigJsonModuleData(new JSONObject("{\"mboId\":\"s1\"}"), false);
        // Only the `datatype` marks a field as text; the image field Pic must get no search
        // keyword.
        ModuleConfigJsonPrefs.getInstance(mActivity).saveModuleConfigJsonString("s1", "{\"fields\":["
                + "{\"col_name\":\"Title\",\"datatype\":\"text_label\"},{\"col_name\":\"Pic\",\"datatype\":\"img_full\"},"
                + "{\"col_name\":\"Addr\",\"datatype\":\"text_address\"}]}");
    }

    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without idling the main looper, posted work from the click would not have run when the
        // assertions read the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchSetsOneKeywordPerTextField() {
        // An existing search keyword prefills the dialog's text box, as the next assertion shows.
        mActivity.setCurModuleSearchKeywords(new KeywordProperty[]{new KeywordProperty("Title", "old")});
        new SearchAlert(mActivity, mListener, mModule).showAlert(true);
        EditText text = findEditText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertEquals("old", text.getText().toString());

        text.setText("  jazz ");
        ok();
        // The trimmed text "jazz" becomes one keyword per text field, in config order: Title then
        // Addr, with Pic skipped, giving two entries.
        KeywordProperty[] keywords = mActivity.getCurModuleSearchKeywords();
        assertEquals(2, keywords.length);
        assertEquals("Title", keywords[0].mColumnName);
        assertEquals("Addr", keywords[1].mColumnName);
        assertEquals("jazz", keywords[1].mKeyword);
        assertEquals(1, mReloads);

        new SearchAlert(mActivity, mListener, mModule).showAlert(true);
        findEditText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("");
        ok();
        // Clearing the text and confirming removes the search keywords entirely (null, not an
        // empty array), and still triggers a reload.
        assertNull(mActivity.getCurModuleSearchKeywords());
        assertEquals(2, mReloads);
    }

    @Test
    public void refineKeepsTheCheckedKeywordsOfTheModule() {
        // The module's stored keywords are the only choices the refine dialog offers.
        new KeywordsTable(mActivity, "s1").storeListKeywordsToDataBase(new ArrayList<String>(Arrays.asList("jazz", "art", "blues")), true);
        mActivity.setCurModuleRefineKeywords(new KeywordProperty[]{new KeywordProperty("keyword", "blues")}, false);
        new RefineAlert(mActivity, mListener, mModule).showAlert(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount());
        // The choices are listed sorted: art, blues, jazz, so position 0 is "art".
        assertEquals("art", dialog.getListView().getItemAtPosition(0));
        // Checks "art" in addition to the preselected "blues".
        shadowOf(dialog).clickOnItem(0);
        ok();

        KeywordProperty[] refine = mActivity.getCurModuleRefineKeywords();
        assertEquals(2, refine.length);
        assertEquals("art", refine[0].mKeyword);
        assertEquals("blues", refine[1].mKeyword);
        assertEquals("keyword", refine[0].mColumnName);
        // Confirming the refine dialog leaves match-all on, although it was set false before the
        // dialog opened.
        assertEquals(true, mActivity.isCurModuleRefineMatchAll());
        assertEquals(1, mReloads);

        new RefineAlert(mActivity, mListener, mModule).showAlert(true);
        // Drain pending work so the previous dialog is gone and the newest one is the one just
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(again).clickOnItem(0);
        // Unchecks both art (0) and blues (1), leaving nothing checked, so confirming clears the
        // refine keywords to null.
        shadowOf(again).clickOnItem(1);
        ok();
        assertNull(mActivity.getCurModuleRefineKeywords());
    }

    /**
     * Depth-first search that returns the first `EditText` in the view tree, or null if there is
     * none. The search dialog's layout is not referenced by id here.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
