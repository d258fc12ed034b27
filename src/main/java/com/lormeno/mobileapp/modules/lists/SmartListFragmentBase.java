/*
 * Gives list fragments their module context. onAttach stores the host activity and module data,
 * onCreate takes the mboId, guid, content URL and classification id from the arguments and then
 * loads the module config JSON, and that config decides whether the button handler and the
 * header/footer get built. Subclasses use isConfigurationValid, queryAssociatedGuids and
 * downloadListContent. onSaveInstanceState writes the same keys that the arguments use, but
 * onCreate reads only getArguments.
 */
package com.lormeno.mobileapp.modules.lists;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.providers.ListDataProviderBase;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base class for ListFragments.
 */
public abstract class SmartListFragmentBase extends ListFragmentBase implements View.OnClickListener {

  public static final String KEY_MBOID = "key_mboId";
  public static final String KEY_CLASSIFICATION_ID = "key_classificationId";
  public static final String KEY_CONTENT_URL = "key_contentUrl";

  private String mSelectedItemGuid;

  protected SmartModuleActivity mSmartActivity;
  protected ClassificationsTable mClassificationsTable;
  protected SmartApplication mSmartApplication;

  protected DCMHeaderFooter mHeaderFooter;
  protected FlexButtonHandler mButtonClickHandler;

  protected String mMboId;
  protected String mClassificationId;
  protected String mModuleContentUrl;

  protected JSONObject mModuleConfigJO;

  protected ConfigJsonViewsData mViewsConfigData;
  protected List<ContentValues> mListContentAL;

  protected ConfigJsonModuleData mModuleData;
  protected ConfigJsonDCMData mConfigJsonData;

  /**
   * Static, so its value is shared by every instance of every subclass.
   */
  protected static boolean sIsClassesMenu;

  protected String getSelectedItemGuid() {
    return mSelectedItemGuid;
  }

  protected void setSelectedItemGuid(String guid) {
    mSelectedItemGuid = guid;
  }

  protected void resetSelectedItemGuid() {
    mSelectedItemGuid = null;
  }

  @Override
  public void onAttach(Activity activity) {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "onAttach()", activity, "---");
    super.onAttach(activity);
    // The host must be a SmartModuleActivity, or this cast throws ClassCastException.
    mSmartActivity = (SmartModuleActivity) activity;
    mSmartApplication = (SmartApplication) mSmartActivity.getApplication();

    // This is set before onCreate so fetchConfigJsonData can use its mboId when the arguments
    // carry none.
    mModuleData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "onCreate()", savedInstanceState, "---");
    super.onCreate(savedInstanceState);

    // If there are no arguments, the guid stays null; otherwise the guid from the arguments
    // replaces it.
    resetSelectedItemGuid();
    Bundle args = getArguments();
    if (args != null) {
      mMboId = args.getString(KEY_MBOID);
      mSelectedItemGuid = args.getString(KEY_GUID);
      mModuleContentUrl = args.getString(KEY_CONTENT_URL);
      mClassificationId = args.getString(KEY_CLASSIFICATION_ID);
    }

    // This must run before the two constructors below, because it may fill in mMboId and sets the
    // config objects they need.
    fetchConfigJsonData();

    if (mConfigJsonData != null) {
      // The handler is left null when config is missing, so onClick checks it before use.
      mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mMboId, null, mConfigJsonData);
    }

    if (mModuleConfigJO != null) {
      // The fragment itself is passed, which implements View.OnClickListener.
      mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mMboId, mSelectedItemGuid, mModuleConfigJO, this);
    }
  }

  private void fetchConfigJsonData() {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "fetchConfigJsonData()", "---");

    if (mMboId == null) {
      mMboId = mModuleData.mboId;
    }
    // Config is looked up only for a valid mboId; otherwise mModuleConfigJO and mConfigJsonData
    // stay null.
    if (AppUtility.isValidString(mMboId)) {
      DebugLog.d("fetchJsonData: mboId=" + mMboId);
      mModuleConfigJO = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigJsonObject(mMboId);
      if (mModuleConfigJO == null) {
        DebugLog.d("fetchJsonData: config json error");
      } else {
        // Config that is found is always wrapped, so mConfigJsonData is non-null exactly when
        // mModuleConfigJO is.
        mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "onActivityCreated()", savedInstanceState, "---");
    super.onActivityCreated(savedInstanceState);

    // getListView needs the content view to exist, which it does once onActivityCreated is called.
    ListView lv = getListView();
    lv.setCacheColorHint(Color.TRANSPARENT);
    lv.setDivider(null);
    lv.setDividerHeight(0);
  }

  @Override
  public void onDestroyView() {
    // The shared header/footer layout is cleared before the superclass tears down the view.
    DCMHeaderFooter.clearLayout(mSmartActivity);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "onDestroy()", "---");
    // The table comes from a static getter, so this closes whichever list data table is current,
    // not one owned by this fragment.
    ListDataTable currentTable = (ListDataTable) ListDataProviderBase.getListDataTable();
    if (currentTable != null) {
      currentTable.closeDatabase();
    }
    super.onDestroy();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "onCreateOptionsMenu()", menu, inflater, "---");
    // Clearing first drops items added earlier, so only the superclass's and later items remain.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "onSaveInstanceState()", outState, "---");
    if (outState != null) {
      outState.putString(KEY_MBOID, mMboId);
      outState.putString(KEY_GUID, mSelectedItemGuid);
      outState.putString(KEY_CLASSIFICATION_ID, mClassificationId);
      outState.putString(KEY_CONTENT_URL, mModuleContentUrl);
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * Views that do not implement ViewInterface, and all clicks made while the handler is null, are
   * ignored.
   */
  @Override
  public void onClick(View v) {
    if (v instanceof ViewInterface) {
      ViewInterface viewInterface = (ViewInterface) v;
      if (mButtonClickHandler != null) {
        mButtonClickHandler.processClick(viewInterface, null, null, false);
      }
    }
  }

  /**
   * The checks run in order, so only the first missing piece is logged. mViewsConfigData is never
   * set in this class, so this returns false until a subclass assigns it.
   */
  protected boolean isConfigurationValid() {
    boolean validConfiguration = false;
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "isConfigurationValid()", mMboId, mModuleConfigJO, mViewsConfigData, "---");
    if (mMboId == null) {
      DebugLog.d("isConfigurationValid(): mMboId=null");
    } else if (mModuleConfigJO == null) {
      DebugLog.d("isConfigurationValid(): config json error");
    } else if (mViewsConfigData == null) {
      DebugLog.d("isConfigurationValid(): listView config JSON error");
    } else {
      validConfiguration = true;
    }
    return validConfiguration;
  }

  /**
   * Returns null, not an empty array, when the table is empty, missing or has no rows for the id.
   * For example, three matching rows give an array of three itemIds in cursor order.
   */
  protected String[] queryAssociatedGuids(final String classificationId) {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "queryAssociatedGuids()", classificationId, "---");

    String[] result = null;

    ClassificationToItemsTable ctiTable = new ClassificationToItemsTable(mSmartActivity, mMboId);
    if (!ctiTable.isEmptyOrNotExists()) {
      Cursor c = ctiTable.queryByClassificationId(classificationId);
      if (c != null && c.moveToFirst()) {
        String id;
        ArrayList<String> arrList = new ArrayList<String>();
        do {
          id = c.getString(c.getColumnIndex(ListModuleConst.COL_ITEM_ID));
          arrList.add(id);
          DebugLog.d("queryAssociatedGuids: id=" + id);
        } while (c.moveToNext());
        result = arrList.toArray(new String[arrList.size()]);
      }
      // The cursor is closed even when moveToFirst finds no rows.
      if (c != null) {
        c.close();
      }
    }

    return result;
  }

  protected void downloadListContent() {
    if (DebugLog.isInDebugMode())
      DebugLog.v("+++", "downloadListContent()", mModuleContentUrl, "---");
    // mModuleContentUrl comes only from the arguments and may be null here.
    ContentDownloadService.downloadContentXml(mSmartActivity, mModuleContentUrl, mMboId);
  }

}
