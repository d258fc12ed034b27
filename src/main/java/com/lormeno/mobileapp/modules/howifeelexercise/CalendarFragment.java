/*
 * Shows a month calendar, given the parsed mood list, and opens a MoodFragment for the day the
 * user picks. onActivityCreated parses the moods with MoodFragment.parseMoods, looks up the
 * CalendarView and registers this fragment as its cell-touch listener. goMonth only records a year
 * and month, which take effect in onActivityCreated, so it must be called before that point.
 * Touching a cell, or choosing the "today" menu item, works out a year, month and day and replaces
 * the content view with a MoodFragment.
 */
package com.lormeno.mobileapp.modules.howifeelexercise;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.howifeel.extras.FragmentTransactionUtils;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.CalendarView;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.Cell;
import com.lormeno.mobileapp.modules.howifeelexercise.extras.MoodHashMap;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CalendarFragment extends FragmentBase implements CalendarView.OnCellTouchListener
{
  private static final String TAG = CalendarFragment.class.getSimpleName();
  /**
   * Set by each newInstance call, so it holds the most recently created instance.
   */
  static CalendarFragment mHIFCalendarFrag = null;

  private CalendarView mHIFCalendarView = null;
  private MoodHashMap moods = null;

  /**
   * -1 means no month was requested; goMonth sets both fields together, and both must differ from
   * -1 for the jump to happen.
   */
  private int yearToSet = -1;
  private int monthToSet = -1;

  public static CalendarFragment newInstance()
  {
    mHIFCalendarFrag = new CalendarFragment();
    return mHIFCalendarFrag;
  }// newInstance

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    showActionBar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    setHasOptionsMenu(true);

    View view = inflater.inflate(R.layout.hife_fragment_calendar, null);
    
    return view;
  }// onCreateView

  
  @Override
  public void onActivityCreated(Bundle savedState)
  {
    // A parse failure is only logged; the view still gets the map, which parseMoods has cleared
    // and may have partly filled.
    moods = new MoodHashMap();
    try
    {
      MoodFragment.parseMoods(getActivity(), moods);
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

    super.onActivityCreated(savedState);
    // The view is found through the activity rather than the fragment's root, so the calendar
    // layout must already be attached when this runs.
    mHIFCalendarView = (CalendarView) getActivity().findViewById(R.id.calendar);
    mHIFCalendarView.setOnCellTouchListener(this);
    mHIFCalendarView.setMoods(moods);
    
    //Show the month requested through goMonth, if any
    if ((yearToSet != -1) && (monthToSet != -1))
    {
      mHIFCalendarView = (CalendarView) getActivity().findViewById(R.id.calendar);
      mHIFCalendarView.goMonth(yearToSet, monthToSet);
    }
  }// onActivityCreated

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.howifeel_calendar_menu, menu);
  }// onCreateOptionsMenu

  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean isSelected = true;
    
    if(item.getItemId()==R.id.hif_calendar_today)
    {
      Log.d(TAG, "onOptionsItemSelected: Today");
      hifToday();
    }
    else
    {
      isSelected = super.onOptionsItemSelected(item);
    }// else
    
    return isSelected;
  }// onOptionsItemSelected

  
  /**
   * Only stores the values; a call made after onActivityCreated has no effect until the view is
   * created again.
   */
  public void goMonth(int year, int month)
  {
    yearToSet = year;
    monthToSet = month;
  }// goMonth 

  
  /**
   * Open the mood view for the date of the touched cell. Gray cells belong
   * to the previous or next month.
   */
  @Override
  public void onTouch(Cell cell)
  {
    Log.d(TAG, "onTouch:");
    int newYear = mHIFCalendarView.getYear();
    int newMonth = mHIFCalendarView.getMonth();
    int date = cell.getDayOfMonth();
    // Gray cells show days of the neighbouring months, and the day number tells which one. For
    // example, a gray 3 while month 11 of year Y is shown maps to month 0 of Y+1; a gray 29 while
    // month 0 is shown maps to month 11 of Y-1.
    if (cell instanceof CalendarView.GrayCell)
    {
      if (date < 15)
      {
        if (newMonth == 11)
        {
          newMonth = 0;
          newYear++;
        }// if
        else
        {
          newMonth++;
        }// else
      }// if
      else
      {
        if (newMonth == 0)
        {
          newMonth = 11;
          newYear--;
        }// if
        else
        {
          newMonth--;
        }// else
      }// else
    }// if

    // Instantiate a new fragment.
    MoodFragment mHifMoodFrag = MoodFragment.newInstance();
    mHifMoodFrag.setDate(newYear, newMonth, date);
    // Passes true, unlike the false that HowIFeelModule passes when it shows the calendar.
    FragmentTransactionUtils.replaceFragment(mSmartActivity, mHifMoodFrag, R.id.view_content, true);
  }// onTouch

  
  /**
   * Does nothing when the view reports no today cell; otherwise it behaves exactly as if the user
   * had touched that cell.
   */
  private void hifToday()
  {
    if(mHIFCalendarView.getToday()!=null)
    {
      onTouch(mHIFCalendarView.getToday());
    }// if
  }// hifToday


}// CalendarFragment
