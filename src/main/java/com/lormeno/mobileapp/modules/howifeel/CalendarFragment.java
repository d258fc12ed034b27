/*
 * Shows a month calendar of recorded moods and opens a MoodFragment for whichever date the user
 * taps. When the activity is created, moods are parsed from the raw resource into a MoodHashMap
 * and handed to the CalendarView found in the activity. goMonth only stores a target year and
 * month, and onActivityCreated applies it, so it must be called before that point to have any
 * effect. The Today menu item reuses the cell-touch path with the view's today cell.
 */
package com.lormeno.mobileapp.modules.howifeel;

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
import com.lormeno.mobileapp.modules.howifeel.extras.CalendarView;
import com.lormeno.mobileapp.modules.howifeel.extras.Cell;
import com.lormeno.mobileapp.modules.howifeel.extras.FragmentTransactionUtils;
import com.lormeno.mobileapp.modules.howifeel.extras.MoodHashMap;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CalendarFragment extends FragmentBase implements CalendarView.OnCellTouchListener
{
	private static final String TAG = CalendarFragment.class.getSimpleName();
	
	/**
	 * Holds whichever instance newInstance created last; each call overwrites it.
	 */
	static CalendarFragment mHIFCalendarFrag = null;

	private CalendarView mHIFCalendarView = null;
	private MoodHashMap moods = null;

	/**
	 * -1 means no month has been requested, and onActivityCreated moves the calendar only when
	 * both fields are set.
	 */
	private int yearToSet=-1; 
	private int monthToSet=-1;

	/**
	 * Creates the calendar fragment and keeps it as the current instance
	 */
	public static CalendarFragment newInstance()
	{
		mHIFCalendarFrag = new CalendarFragment();
		return(mHIFCalendarFrag);
	}
	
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
		
		View view = inflater.inflate(R.layout.hif_fragment_calendar, null);	
		
        return(view);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {       
    	moods = new MoodHashMap();
		try {
			// Failures are only logged. parseMoods clears the map before parsing, so the view may
			// then receive an empty or partial map.
			MoodFragment.parseMoods(getActivity(), moods);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e(TAG, "Failed to parse moods");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Failed to parse moods - I/O error");
		}
       
    	super.onActivityCreated(savedInstanceState);
    	
		// Looked up through the activity, so the calendar layout must already be attached; a null
		// here would throw on the next line.
		mHIFCalendarView = (CalendarView)getActivity().findViewById(R.id.calendar);
		mHIFCalendarView.setOnCellTouchListener(this);
		mHIFCalendarView.setMoods(moods);
		
		if(yearToSet != -1 && monthToSet != -1)
		{
			mHIFCalendarView = (CalendarView)getActivity().findViewById(R.id.calendar);
			mHIFCalendarView.goMonth(yearToSet, monthToSet);
		}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.howifeel_calendar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Stays true when the Today item is handled here; other items take the base class's
    	// answer.
    	boolean ret = true;
		if(item.getItemId() == R.id.hif_calendar_today)
		{
			Log.d(TAG, "onOptionsItemSelected: Today");
			hifToday();
		}
		else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return(ret);
    }
    
	/**
	 * Set the date to show
	 * @param year = calendar year
	 * @param month = calendar month
	 */
	public void goMonth(int year, int month)
	{
		// Only stored; an already-built calendar does not move until onActivityCreated runs again.
		yearToSet = year;
		monthToSet =month;
	}

	@Override
	public void onTouch(Cell cell)
	{
		Log.d(TAG, "onTouch:");
		int year = mHIFCalendarView.getYear();
		int month = mHIFCalendarView.getMonth();
		
		int day = cell.getDayOfMonth();
		
		// Gray cells belong to the previous or next month
		if (cell instanceof CalendarView.GrayCell)
		{
			// Months are 0-based, as the 11/0 wrap shows. A gray cell with a small day number
			// belongs to the next month, and a large one to the previous month. For example,
			// viewing month 11 of year Y, a gray 3 opens month 0 of Y+1; viewing month 0, a gray
			// 28 opens month 11 of Y-1.
			if (day < 15)
			{
				if (month == 11)
				{
					month = 0;
					year++;
				}
				else
				{
					month++;
				}
			}
			else
			{
				if (month == 0)
				{
					month = 11;
					year--;
				}
				else
				{
					month--;
				}
			}
		}
		
		MoodFragment frag = MoodFragment.newInstance();
		// The date is set before the transaction so that MoodFragment's onCreateView looks up this
		// day. Adding to the back stack lets MoodFragment's save pop back to this calendar.
		frag.setDate(year, month, day);
		FragmentTransactionUtils.replaceFragment(mSmartActivity, frag, R.id.view_content, true);
	}
	
    private void hifToday()
    {	
    	// Does nothing when the view reports no today cell.
    	if(mHIFCalendarView.getToday() != null)
    	{
    		onTouch(mHIFCalendarView.getToday());
    	}
    }
}
