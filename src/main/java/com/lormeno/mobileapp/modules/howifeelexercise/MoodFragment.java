/*
 * Shows or edits the mood and medication entry for one day. setDate stores the day before the view
 * is built. onCreateView then parses the mood list, opens the database adapter (closed in
 * onDestroy) and fetches that day's entry. An existing entry gives a read-only form, otherwise an
 * editable one with one image button per mood. mInEditMode decides which of the edit and save menu
 * items is visible, and each form builder invalidates the menu so it refreshes. Saving replaces
 * the stored entry and pops the back stack. The static parseMoods is also used by
 * CalendarFragment.
 */
package com.lormeno.mobileapp.modules.howifeelexercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.DayData;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.HIFCalendarDBAdapter;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.MoodComparator;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.MoodData;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.MoodHashMap;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoodFragment extends FragmentBase
{
  public static final String ACTION = "com.sampledev.didyoutakemeds.MOOD_ACTIVITY";

  /**
   * Values of the moods' "id" attribute that drawableIdByMoodId knows about; any other id gets the
   * default image.
   */
  private static final int GOOD_MOOD_ID = 0;
  private static final int SOSO_MOOD_ID = 1;
  private static final int BAD_MOOD_ID = 2;

  /**
   * Button states passed to drawableIdByMoodId to pick an image.
   */
  private static final int UNCHECKED = 0;
  private static final int CHECKED = 1;
  private static final int NOT_CHECKABLE = 2;

  private static final String TAG = MoodFragment.class.getSimpleName();

  
  private TextView dateTextView;
  private DayData hifDayData;
  private DayData storedDayData;
  private HIFCalendarDBAdapter dbAdapter;
  private MoodHashMap mMoodHashMap;
  private LayoutInflater mMoodInflater;
  private LinearLayout.LayoutParams mMoodButtonsLayoutParams;

  private CheckBox medsCheckbox;
  /**
   * Set only by the click listeners of an editable form; saveMood refuses to save while it is
   * null.
   */
  private MoodData selectedMood;
  private ImageButton selectedButton;

  private boolean mInEditMode = true;
  private boolean isInEditMode()
  {
    return mInEditMode;
  }
  private void setInEditMode(boolean state)
  {
    mInEditMode = state;
  }

  /**
   * Defaults used until setDate is called. year is a full year and month is 0-based, because the
   * Date constructor below takes year minus 1900 and a 0-based month.
   */
  private Integer year = 2000;
  private Integer month = 1;
  private Integer day = 1;

  public static MoodFragment newInstance()
  {
    MoodFragment frag = new MoodFragment();
    return frag;
  }// newInstance
  
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    mSmartActivity = (SmartModuleActivity) activity;
    showActionBar();
  }// onAttach

  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.mMoodInflater = inflater;

    // A height of 0 with weight 1 makes the mood buttons share the layout's height equally, each
    // with a 5-pixel top margin.
    mMoodButtonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    mMoodButtonsLayoutParams.weight = 1.0f;
    mMoodButtonsLayoutParams.topMargin = 5;

    mMoodHashMap = new MoodHashMap();
    try
    {
      parseMoods(getActivity(), mMoodHashMap);
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
      Log.e(TAG, "Failed to parse moods");
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Log.e(TAG, "Failed to parse moods - I/O error");
    }

    dbAdapter = new HIFCalendarDBAdapter(getActivity());
    dbAdapter.open();
    // A null result is treated as no entry for that day and leads to the editable form.
    hifDayData = dbAdapter.fetchCalendar(new Date(year - 1900, month, day), mMoodHashMap);

    if (hifDayData != null)
    {
      return fillFormWithData(hifDayData);
    }// if
    else
    {
      return setEditMoodView();
    }// else
  }// onCreateView

  
  @Override
  public void onActivityCreated(Bundle savedState)
  {
    super.onActivityCreated(savedState);
    setHasOptionsMenu(true);
  }// onActivityCreated

  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with the open() in onCreateView.
    dbAdapter.close();
  }// onDestroy

  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.howifeel_mood_menu, menu);
  }// onCreateOptionsMenu

  
  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    
    // Exactly one of edit and save is visible: save while editing, edit while viewing.
    if(isInEditMode())
    {
      AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_edit, false);
      AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_save, true);
    }// if
    else
    {
      AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_edit, true);
      AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_save, false);      
    }// else
  }// onPrepareOptionsMenu
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean isSelected = true;
    int itemId = item.getItemId();

    if(itemId==R.id.hif_mood_save)
    {
      Log.d(TAG, "onOptionsItemSelected: Save");
      saveMood();
    }// if
    else if(itemId==R.id.hif_mood_edit)
    {
      editMood();
    }// else if
    else
    {
      isSelected = super.onOptionsItemSelected(item);
    }// else
    
    return isSelected;
  }// onOptionsItemSelected

  
  public void setDate(int year, int month, int day)
  {
    this.year = year;
    this.month = month;
    this.day = day;
  }// setDate

  
  /*
   * Set the UI to an editable state.
   */
  private View setEditMoodView()
  {
    Log.d(TAG, "setEditView:");
    
    // Replaces any fetched data with an entry holding only the date. When this form is reached
    // through editMood, the old entry survives in storedDayData.
    hifDayData = new DayData();
    hifDayData.setDate(new Date(year - 1900, month, day));
    
    View ret = mMoodInflater.inflate(R.layout.hife_fragment_mood_display, null);
    
    medsCheckbox = (CheckBox) ret.findViewById(R.id.medsCheckBox);
    LinearLayout moodsLayout = (LinearLayout) ret.findViewById(R.id.moodsLayout);
    
    Log.d("SCD ", "ml: " + moodsLayout);
    Iterator<MoodData> iterator = mMoodHashMap.values().iterator();

    // List to sort the moods with MoodComparator, which orders the moodsLayout.
    ArrayList<MoodData> sorted = new ArrayList<MoodData>();
    while (iterator.hasNext())
    {
      MoodData currentMood = iterator.next();
      sorted.add(currentMood);
    }// while
    
    // Sort and add moods to the moodsLayout.
    Collections.sort(sorted, new MoodComparator());
    iterator = sorted.iterator();
    while (iterator.hasNext())
    {
      MoodData currentMood = iterator.next();
      addMoodToMoodsLayout(currentMood, true, moodsLayout);
    }// while

    // Invalidating the menu makes onPrepareOptionsMenu run again and swap edit for save.
    setInEditMode(true);
    getActivity().supportInvalidateOptionsMenu();
    return ret;
  }//setEditView

  
  /*
   * Fill the form with the given data and set the state to !editable.
   */
  private View fillFormWithData(DayData data)
  {
    Log.d(TAG, "fillFormWithData:");
    // Throws AssertionFailedError on null; onCreateView only calls this with a non-null entry.
    Assert.assertNotNull(data);
    MoodData mood = data.getMood();

    View ret = mMoodInflater.inflate(R.layout.hife_fragment_mood_display, null);

    LinearLayout moodsLayout = (LinearLayout) ret.findViewById(R.id.moodsLayout);
    // An entry without a mood shows no mood button, only the checkbox and the date.
    if (mood != null)
    {
      addMoodToMoodsLayout(mood, false, moodsLayout);
    }// if

    medsCheckbox = (CheckBox) ret.findViewById(R.id.medsCheckBox);
    medsCheckbox.setChecked(data.isMeds());
    
    if (data.getDate() != null)
    {
      dateTextView = (TextView) ret.findViewById(R.id.dateTextView);
      dateTextView.setText(DateFormat.getDateInstance().format(data.getDate()));
      dateTextView.setVisibility(View.VISIBLE);
    }// if

    setInEditMode(false);
    
    getActivity().supportInvalidateOptionsMenu();
    return ret;
  }// fillFormWithData

  
  /**
   * The good and so-so branches return at once; the bad branch assigns and falls through. An
   * unknown id or state yields the good "nocheck" image. For example, id 2 with CHECKED gives
   * bad_checked, and id 7 gives good_nocheck.
   */
  private int drawableIdByMoodId(int id, int state)
  {
    int drawableId = R.drawable.howifeel_good_nocheck;

    if (id == GOOD_MOOD_ID)
    {
      if (state == UNCHECKED)
      {
        return R.drawable.howifeel_good_unchecked;
      }// if
      else if (state == CHECKED)
      {
        return R.drawable.howifeel_good_checked;
      }// else if
      else if (state == NOT_CHECKABLE)
      {
        return drawableId;
      }// else if
    }// if

    if (id == SOSO_MOOD_ID)
    {
      if (state == UNCHECKED)
      {
        return R.drawable.howifeel_soso_unchecked;
      }// if
      else if (state == CHECKED)
      {
        return R.drawable.howifeel_soso_checked;
      }// else if
      else if (state == NOT_CHECKABLE)
      {
        return R.drawable.howifeel_soso_nocheck;
      }// else if
    }// if

    if (id == BAD_MOOD_ID)
    {
      if (state == UNCHECKED)
      {
        drawableId = R.drawable.howifeel_bad_unchecked;
      }// if
      else if (state == CHECKED)
      {
        drawableId = R.drawable.howifeel_bad_checked;
      }// else if
      else if (state == NOT_CHECKABLE)
      {
        drawableId = R.drawable.howifeel_bad_nocheck;
      }// else if
    }// if

    return drawableId;
  }// drawableIdByMoodId

  
  /*
   * Add the mood to the moodsLayout.
   */
  private void addMoodToMoodsLayout(MoodData currentMood, boolean enabled, LinearLayout moodsLayout)
  {
    Log.d(TAG, "addMoodToMoodsLayout: ");
    
    ImageButton button = new ImageButton(getActivity());
    button.setPadding(0, 0, 0, 0);
    // Removing the background leaves only the state-dependent image visible.
    button.setBackgroundDrawable(null);
    button.setScaleType(ImageView.ScaleType.FIT_CENTER);

    Drawable normalDrawable;
    if (!enabled)
    {
      normalDrawable = getResources().getDrawable(drawableIdByMoodId(currentMood.getId(), NOT_CHECKABLE));
    }// if
    else
    {
      normalDrawable = getResources().getDrawable(drawableIdByMoodId(currentMood.getId(), UNCHECKED));
    }// else

    // A StateListDrawable uses the first state set that matches. The selected entry must come
    // before the empty set, which matches everything and would otherwise hide it.
    Drawable checkedDrawable = getResources().getDrawable(drawableIdByMoodId(currentMood.getId(), CHECKED));
    StateListDrawable list = new StateListDrawable();
    list.addState(new int[]
    { android.R.attr.state_selected }, checkedDrawable);
    list.addState(new int[]
    {}, normalDrawable);
    button.setImageDrawable(list);
    // Buttons in the read-only form are disabled and get no listener.
    button.setEnabled(enabled);

    if (enabled)
    {// Set onclick listener, if view is editable.
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          synchronized (this)
          {
            // Deselecting the previous button keeps at most one selected; the selected state
            // switches that button to its checked image.
            if (selectedButton != null)
            {
              selectedButton.setSelected(false);
            }// if
            selectedMood = currentMood;
            button.setSelected(true);
            selectedButton = button;
          }// synchronized
        }// onClick
      });
    }// if
    moodsLayout.addView(button, mMoodButtonsLayoutParams);
  }// addMoodToMoodsLayout

  
  public static void parseMoods(Context context, MoodHashMap moods) throws XmlPullParserException, IOException
  {
    // Clearing first keeps repeated calls from mixing results into an earlier list.
    moods.clear();

    int eventType = 0;
    // Counts mood tags in document order; the count is passed to the MoodData constructor,
    // separate from the "id" attribute.
    int ordinal = 0;
    InputStream inputStream = context.getResources().openRawResource(R.raw.moods);

    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlPullParser parser = factory.newPullParser();
    parser.setInput(inputStream, "UTF-8");
    eventType = parser.getEventType();

    MoodData currentMood = null;
    while (eventType != XmlPullParser.END_DOCUMENT)
    {
      switch (eventType)
      {
        case XmlPullParser.START_TAG:
          // Only start tags named "mood" are handled; every other event is skipped until
          // END_DOCUMENT.
          if (parser.getName().equals("mood"))
          {
            currentMood = new MoodData(ordinal++);

            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
              if (parser.getAttributeName(i).equals("label"))
              {
                currentMood.setCaption(parser.getAttributeValue(i));
              }// if
              else if (parser.getAttributeName(i).equals("color"))
              {
                String color = parser.getAttributeValue(i);
                // Color.parseColor throws IllegalArgumentException for a value it does not
                // recognize, which the callers' catch clauses do not cover.
                currentMood.setColor(Color.parseColor(color));
              }// else if
              else if (parser.getAttributeName(i).equals("id"))
              {
                String id = parser.getAttributeValue(i);
                // Integer.valueOf throws NumberFormatException for a non-numeric id.
                currentMood.setId(Integer.valueOf(id));
              }// else if
            }// for
            // Keyed by id, so a later mood with the same id replaces the earlier one.
            moods.put(currentMood.getId(), currentMood);
          }// if
          break;
      }// switch
      eventType = parser.next();
    }// while
  }// parseMoods

  
  private void editMood()
  {
    // The stored entry is kept until a save replaces it, so leaving without saving keeps that
    // day's data.
    storedDayData = hifDayData;

    // The fragment's root view is reused: its children are swapped for a fresh editable form.
    ViewGroup group = (ViewGroup) getView();
    group.removeAllViews();
    group.addView(setEditMoodView());
  }// editMood

  
  private void saveMood()
  {
    if (selectedMood == null)
    {
      showSaveErrorAlert();
    }// if
    else
    {
      // The old entry is deleted before the new one is inserted, so an edited day keeps a single
      // entry.
      if (storedDayData != null)
      {
        dbAdapter.deleteCalendarEntry(storedDayData);
        storedDayData = null;
      }
      // A returned row id of -1 is treated as a failed insert.
      long rowId = dbAdapter.createCalendarEntry(selectedMood.getId(), hifDayData.getDate(),
          medsCheckbox.isChecked());
      if (rowId != -1)
      {
        // Leaves this fragment and returns to the previous back-stack entry.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
      }// if
      else
      {
        showSaveErrorAlert();
      }// else
    }// else
  }// saveMood

  
  private void showSaveErrorAlert()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
    // The same message is shown both for a missing mood and for a failed insert.
    builder.setMessage(R.string.hif_error_no_mood).setCancelable(true).setPositiveButton("OK",
        null);

    AlertDialog errorDialog = builder.create();
    errorDialog.show();
  }// showSaveErrorAlert


}// MoodFragment
