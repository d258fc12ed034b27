/*
 * Builds a folder list fragment for one flex module, identified by an mboId and an optional parent
 * folder id, both passed through the fragment arguments. When attached, it makes the FlexModule
 * hosted in the module layout its folders listener. On creation it builds a FlexModuleDataTable
 * for the module, and if no valid parent id is set it starts from the module's root node.
 */
package com.lormeno.mobileapp.modules.dcm.views.lists;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DCMFoldersViewFragment extends FoldersListFragmentBase
{
    /* methods ******************************************************************/

    public static DCMFoldersViewFragment newInstance(String mboId, String parentId)
    {
        DebugLog.method(7, mboId, parentId);

        DCMFoldersViewFragment frag = new DCMFoldersViewFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        // The parent id is stored only when it is a valid string, so an invalid one leaves the key
        // out of the arguments entirely.
        if (AppUtility.isValidString(parentId)) {
            args.putString("key_parentId", parentId);
        }
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach (Activity activity)
    {
        DebugLog.method(7, activity);

        super.onAttach(activity);

        // The listener is assigned only when the fragment in module_layout is a FlexModule; any
        // other fragment there leaves mFoldersViewListener unchanged by this method.
        if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule) {
            FlexModule flexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if (flexModule != null)
                mFoldersViewListener = flexModule;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        super.onCreate(savedInstanceState);

        // initialize the data table
        mDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);

        // if we don't get a parent id passed in, fall back to the module root id
        if (! AppUtility.isValidString(mParentId)) {
            // The root node is looked up with the selection "MBOID" and mMboId as its only
            // argument.
            FlexModulesTable flexModulesTable = FlexModulesTable.getInstance(mSmartActivity);
            mParentId = flexModulesTable.getRootNodeId("MBOID", new String[]{mMboId});
        }

        DebugLog.d(mParentId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        super.onActivityCreated(savedInstanceState);

        ListView mainFolders = getListView();
        // A cache color hint of 0 is transparent, so the list draws its real background while
        // scrolling instead of a solid cache color.
        mainFolders.setCacheColorHint(0);
    }
}
