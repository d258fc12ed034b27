/*
 * Shows the child folders of one parent folder as canvas rows and passes a row click to a
 * listener. onCreate reads the parent id and sets up the item table. onActivityCreated builds the
 * adapter from the foldersView config, sets the header and footer, and may start a content
 * download. It then calls refreshFoldersView, which refills mFolders. The adapter reads mFolders
 * directly, so a tap on a row's overlay goes through onListItemClick with a position into that
 * same list.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Lists the sub-folders (child classifications) of one folder of a module, each row drawn with the
 * module's foldersView canvas. A row click goes to mFoldersViewListener, which subclasses set when
 * attached.
 */
public abstract class FoldersListFragmentBase extends SmartListFragmentBase {

  public static final String KEY_PARENT_ID = "key_parentId";

  /**
   * Implemented by the module that holds the folders list.
   */
  public interface OnFoldersViewClickListener {
    void onFoldersViewItemClick(int position, String classificationId, String parentId);
  }

  protected OnFoldersViewClickListener mFoldersViewListener;
  /**
   * The module's item table: list data, or flex module data set by the DCM subclass.
   */
  protected SmartDbTableBase mDataTable;
  protected String mParentId;

  /**
   * This is the adapter's backing list. refreshFoldersView clears and refills it in place;
   * assigning a new list would leave the adapter showing the old one.
   */
  private ArrayList<ContentValues> mFolders = new ArrayList<ContentValues>();
  private FoldersAdapter mFoldersAdapter;
  /**
   * Whether onActivityCreated started a content download, whose status then tells an empty list.
   */
  private boolean mDownloading;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParentId = getArguments().getString(KEY_PARENT_ID);
    }
    // This is the default table. A subclass can replace it after calling super.onCreate, and it is
    // only read later, in refreshFoldersView.
    mDataTable = new ListDataTable(mSmartActivity, mMboId);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without a foldersView config no adapter is set. refreshFoldersView still runs, and its null
    // check on mFoldersAdapter covers this case.
    if (mConfigJsonData != null && mConfigJsonData.views.mFoldersViewConfigData != null) {
      mFoldersAdapter = new FoldersAdapter(mConfigJsonData.views.mFoldersViewConfigData);
      setListAdapter(mFoldersAdapter);
    } else {
      DebugLog.d("foldersView config json not found");
    }
    if (mHeaderFooter != null) {
      mHeaderFooter.set("foldersView", null);
    }
    // A content URL that is already set wins. The config's source URL only fills in a missing one.
    if (mModuleContentUrl == null && mConfigJsonData != null) {
      mModuleContentUrl = mConfigJsonData.generalData.mSourceURL;
    }
    // as the list fragments do: the stored folders show now, the downloaded ones when the service tells
    mDownloading = AppUtility.isValidString(mModuleContentUrl) && mSmartActivity.getNeedsContentUpdate();
    if (mDownloading) {
      // The flag is cleared before downloading, so a later onActivityCreated does not download
      // again unless something sets the flag anew.
      mSmartActivity.setNeedsContentUpdate(false);
      downloadListContent();
    }
    refreshFoldersView();
  }

  /**
   * Reloads the sub-folders of mParentId; tells the user when the module has no content at all.
   */
  protected void refreshFoldersView() {
    // The query may return null, which is treated the same as an empty list.
    ArrayList<ContentValues> folders = new ClassificationsTable(mSmartActivity, mMboId).rawQueryClassification(mParentId, true);
    DebugLog.d("refreshFoldersView: parentId=" + mParentId, "folders=" + (folders == null ? 0 : folders.size()));
    mFolders.clear();
    if (folders != null) {
      mFolders.addAll(folders);
    }
    if (mFoldersAdapter != null) {
      mFoldersAdapter.notifyDataSetChanged();
    }
    // The toast shows only when there are no child folders, the item table is empty or missing,
    // and no download is pending. For example, a leaf folder in a module that has items shows no
    // toast.
    if (mFolders.isEmpty() && mDataTable.isEmptyOrNotExists() && !mDownloading) {
      Toast.makeText(mSmartActivity, R.string.List_is_empty, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    DebugLog.d("onListItemClick: position=" + position, "mFoldersViewListener=" + mFoldersViewListener);
    if (mFoldersViewListener != null) {
      // The position indexes mFolders directly, the same list the adapter draws from.
      mFoldersViewListener.onFoldersViewItemClick(position,
          mFolders.get(position).getAsString(ListModuleConst.COL_CLASSIFICATION_ID), mParentId);
    }
  }

  /**
   * Rows are a canvas under a transparent overlay that takes the clicks, as in the item lists.
   */
  private class FoldersAdapter extends ArrayAdapter<ContentValues> {

    private final ConfigJsonGeneralViewData mViewData;
    private final int mRowHeight;

    FoldersAdapter(ConfigJsonGeneralViewData viewData) {
      // The resource id 0 is never used, because getView builds every row itself. Passing mFolders
      // makes getItem(position) read the entries that refreshFoldersView loaded.
      super(mSmartActivity, 0, mFolders);
      mViewData = viewData;
      // Without a theme the row height is 0.
      mRowHeight = (viewData.theme != null) ? ViewUtilities.adjustPxByRatio(viewData.theme.rowHeight) : 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      ListRowViewHolder holder;
      // A new row gets a container, then the canvas view, then a full-size overlay. The holder is
      // kept in the tag so recycled rows skip this setup.
      if (convertView == null) {
        holder = new ListRowViewHolder();
        holder.mResultRow = new RelativeLayout(mSmartActivity);
        holder.mResultRow.setLayoutParams(new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight));
        holder.mRowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mViewData, AppConstants.USABLE_WIDTH,
            mRowHeight, new ColorDrawable(Color.TRANSPARENT), false);
        holder.mResultRow.addView(holder.mRowLayout.getView());
        holder.mRowOverlay = new RelativeLayout(mSmartActivity);
        holder.mRowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
        // The overlay is added after the canvas, so it is drawn on top and receives the touches.
        holder.mResultRow.addView(holder.mRowOverlay, new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.mResultRow.setTag(holder);
      } else {
        holder = (ListRowViewHolder) convertView.getTag();
      }

      ContentValues folder = getItem(position);
      // The values are cleared first because a recycled row still holds the previous folder's
      // values.
      holder.mRowLayout.clearContentValues();
      holder.mRowLayout.setContentValues(folder, false);
      holder.mRowLayout.setClassificationId(folder.getAsString(ListModuleConst.COL_CLASSIFICATION_ID));
      // A new listener is set on every bind because it captures position. A recycled overlay would
      // otherwise report the row it showed before.
      holder.mRowOverlay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is passed as both the position and the id.
          onListItemClick((ListView) parent, view, position, position);
        }
      });
      return holder.mResultRow;
    }
  }
}
