/*
 * Builds a multi-choice dialog of the module's keywords, read from its keywords table, and
 * pre-checks each one already among the activity's refine keywords. Taps only change the mChecked
 * array. Nothing reaches the activity until OK, when refine turns the checked entries into
 * KeywordProperty objects, hands them over and tells the listener. Cancel leaves the activity's
 * refine keywords untouched. The dialog is built once in the constructor, and showAlert only shows
 * it.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Lists the keywords of the module's content to check; on OK the module's list is refined to the
 * items carrying every checked keyword (the refine keywords of the activity), and the listener
 * reloads the list.
 */
public class RefineAlert extends AlertBase
{
    protected SmartModuleActivity                       mSmartActivity;
    protected SearchAlert.SearchRefineDialogListener    mListener;
    protected AlertDialog                               mAlertDlg;
    private String[]                                    mKeywords;
    /**
     * Parallel to mKeywords: index i of both arrays describes the same dialog row.
     */
    private boolean[]                                   mChecked;

    public RefineAlert(SmartModuleActivity smartActivity, SearchAlert.SearchRefineDialogListener listener, ConfigJsonModuleData moduleConfigData)
    {
        super(smartActivity);
        mSmartActivity = smartActivity;
        mListener = listener;

        ArrayList<ContentValues> rows = new KeywordsTable(smartActivity, moduleConfigData.mboId).getContentValues(
                new String[]{KeywordsTable.COL_KEYWORD}, null, null, KeywordsTable.COL_KEYWORD);
        // A null result counts as no keywords, so the dialog then has no rows and OK clears the
        // refinement.
        int count = rows == null ? 0 : rows.size();
        mKeywords = new String[count];
        mChecked = new boolean[count];
        KeywordProperty[] current = smartActivity.getCurModuleRefineKeywords();
        for (int i = 0; i < count; i++)
        {
            mKeywords[i] = rows.get(i).getAsString(KeywordsTable.COL_KEYWORD);
            // A keyword starts checked when it equals the mKeyword of any current refine keyword;
            // with no current keywords the inner loop does not run.
            for (int j = 0; current != null && j < current.length; j++)
            {
                mChecked[i] |= mKeywords[i].equals(current[j].mKeyword);
            }
        }

        mBuilder.setTitle(R.string.options_menu_item_Refine)
                .setMultiChoiceItems(mKeywords, mChecked, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        // Records each tap by row index, so refine reads the choice as the user
                        // left it.
                        mChecked[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        refine();
                    }
                });
        mAlertDlg = mBuilder.create();
    }

    public void showAlert(boolean cancelable)
    {
        mAlertDlg.setCancelable(cancelable);
        // Showing a dialog for an activity that is finishing can fail, so the dialog is skipped
        // then.
        if (!mActivity.isFinishing())
        {
            mAlertDlg.show();
        }
    }

    /**
     * No checked keyword clears the refinement.
     */
    private void refine()
    {
        ArrayList<KeywordProperty> keywords = new ArrayList<KeywordProperty>();
        for (int i = 0; i < mKeywords.length; i++)
        {
            if (mChecked[i])
            {
                keywords.add(new KeywordProperty(KeywordsTable.COL_KEYWORD, mKeywords[i]));
            }
        }
        DebugLog.method(7, keywords);
        // The keywords are set before the listener is told, so the reload it triggers already
        // filters by them.
        mSmartActivity.setCurModuleRefineKeywords(keywords.isEmpty() ? null : keywords.toArray(new KeywordProperty[keywords.size()]), true);
        mListener.handleOKClick();
    }
}
