package com.lormeno.mobileapp.modules.lists;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Base class for ListFragments.
 */
public abstract class ListFragmentBase extends ListFragment {

  public static final String KEY_GUID = "key_guid";

  protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Set on attach so subclasses can read module config from onCreate on.
    mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(activity);
  }

  /**
   * Scrolls to the end of the list using transcript mode.
   */
  protected void scrollToEnd() {
    DebugLog.d("scrollToEnd: ");
    ListView lv = getListView();
    if (lv != null) {
      // Transcript mode keeps the list pinned to the bottom as items are added, not only once.
      lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
  }

  /**
   * Scrolls to the top of the list.
   */
  protected void scrollToTop() {
    ListView lv = getListView();
    if (lv != null) {
      // getListView throws if the content view is not yet created, so call only after
      // onCreateView.
      lv.smoothScrollToPosition(0);
    }
  }

}
