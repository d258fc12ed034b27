/*
 * Shows a single-line text field prefilled with the current search text, and on OK passes the
 * trimmed input to search. search makes one KeywordProperty per "text_" field of the module's
 * config, all with the same text, sets them as the activity's search keywords and tells the
 * listener. The fields come from the module config json in ModuleConfigJsonPrefs, parsed again on
 * each search. With a saved config that has no fields, a non-empty text yields an empty array
 * rather than null. Cancel changes nothing.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks for a search text; on OK the module's list is searched for it in each of its text fields
 * (the search keywords of the activity), and the listener reloads the list.
 */
public class SearchAlert extends AlertBase
{
    /**
     * Told when the user confirmed a search or refine, so the list can be reloaded.
     */
    public interface SearchRefineDialogListener
    {
        void handleOKClick();
    }

    protected SmartModuleActivity           mSmartActivity;
    protected SearchRefineDialogListener    mListener;
    /**
     * Kept for its mboId, which selects the config json whose fields are searched.
     */
    protected ConfigJsonModuleData          mModuleConfigData;
    protected AlertDialog                   mAlertDlg;
    private EditText                        mSearchText;

    public SearchAlert(SmartModuleActivity smartActivity, SearchRefineDialogListener listener, ConfigJsonModuleData moduleConfigData)
    {
        super(smartActivity);
        mSmartActivity = smartActivity;
        mListener = listener;
        mModuleConfigData = moduleConfigData;

        mSearchText = new EditText(smartActivity);
        mSearchText.setSingleLine(true);
        mSearchText.setHint(android.R.string.search_go);
        KeywordProperty[] current = smartActivity.getCurModuleSearchKeywords();
        if (current != null && current.length > 0)
        {
            // Every search keyword holds the same text, see search, so the first one is enough to
            // show it again.
            mSearchText.setText(current[0].mKeyword);
        }

        mBuilder.setTitle(R.string.options_menu_item_Search)
                .setView(mSearchText)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Trimming makes a text of only spaces empty, which clears the search.
                        search(mSearchText.getText().toString().trim());
                    }
                });
        // Created once, so the alert can be shown again with the same text field.
        mAlertDlg = mBuilder.create();
    }

    public void showAlert(boolean cancelable)
    {
        mAlertDlg.setCancelable(cancelable);
        if (!mActivity.isFinishing())
        {
            mAlertDlg.show();
        }
    }

    /**
     * An empty text clears the search.
     */
    private void search(String text)
    {
        DebugLog.method(7, text);
        KeywordProperty[] keywords = null;
        if (text.length() > 0)
        {
            ArrayList<KeywordProperty> keywordList = new ArrayList<KeywordProperty>();
            for (ConfigJsonFieldData field : getFields())
            {
                // A field with a null data type is skipped. With two "text_" fields and the text
                // "pizza", two keywords are made, one per column, each holding "pizza".
                if (field.mDataType != null && field.mDataType.startsWith("text_"))
                {
                    keywordList.add(new KeywordProperty(field.mColName, text));
                }
            }
            keywords = keywordList.toArray(new KeywordProperty[keywordList.size()]);
        }
        // Null here, from an empty text, clears the search; the listener is told after the
        // keywords are set.
        mSmartActivity.setCurModuleSearchKeywords(keywords);
        mListener.handleOKClick();
    }

    private ConfigJsonFieldData[] getFields()
    {
        // Read and parsed on every call, so a config saved after the dialog was built is still
        // used.
        JSONObject configJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mModuleConfigData.mboId);
        ConfigJsonDCMData configData = configJO == null ? null : new ConfigJsonDCMData(configJO, false);
        if (configData == null || configData.fields == null || configData.fields.mFieldDataArr == null)
        {
            // An empty array, not null, so the loop in search needs no null check.
            return new ConfigJsonFieldData[0];
        }
        return configData.fields.mFieldDataArr;
    }
}
