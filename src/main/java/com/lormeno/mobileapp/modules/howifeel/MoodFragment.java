/*
 * Shows or edits the mood and medication flag stored for one calendar day. setDate picks the day
 * before the view is created. onCreateView parses the mood list, opens the calendar database and
 * looks that day up: a stored entry gives a read-only display, and no entry gives an edit view
 * with one selectable button per mood. The options menu shows either Edit or Save according to
 * inEditMode. Saving replaces any previously stored entry and pops the back stack on success. The
 * database adapter stays open from onCreateView until onDestroy.
 */
package com.lormeno.mobileapp.modules.howifeel;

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
import com.lormeno.mobileapp.modules.howifeel.extras.DayData;
import com.lormeno.mobileapp.modules.howifeel.extras.HIFCalendarDBAdapter;
import com.lormeno.mobileapp.modules.howifeel.extras.MoodComparator;
import com.lormeno.mobileapp.modules.howifeel.extras.MoodData;
import com.lormeno.mobileapp.modules.howifeel.extras.MoodHashMap;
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
	private static final String TAG = MoodFragment.class.getSimpleName();
	public static final String ACTION = "com.example.didyoutakemeds.MOOD_ACTIVITY";
	/**
	 * drawableIdByMoodId maps only these three mood ids to images.
	 */
	private static final int GOOD_MOOD_ID = 0;
	private static final int SOSO_MOOD_ID = 1;
	private static final int BAD_MOOD_ID = 2;
	/**
	 * Button states passed to drawableIdByMoodId.
	 */
	private static final int UNCHECKED = 0;
	private static final int CHECKED = 1;
	private static final int NOT_CHECKABLE = 2;
	/**
	 * selectedButton and selectedMood track the single selection in the edit view and stay null
	 * until a button is tapped.
	 */
	private ImageButton selectedButton;
	private MoodData selectedMood;
	private MoodHashMap moodHashMap;
	private LinearLayout.LayoutParams moodButtonsLayoutParams;
	private LayoutInflater moodInflater;
	private DayData hifDayData;
	/**
	 * Each view builder sets this and invalidates the menu so that Edit and Save swap.
	 */
	private boolean inEditMode = true;
	/**
	 * Used as passed to Date(year - 1900, month, day), so month is 0-based. These defaults give 1
	 * February 2000 if setDate is never called.
	 */
	private Integer year = 2000;
	private Integer month = 1;
	private Integer day = 1;
    private CheckBox medsCheckbox;
    private HIFCalendarDBAdapter dbAdapter;
    private TextView dateTextView;
    /**
     * The entry being replaced; editMood sets it and saveMood deletes and clears it.
     */
    private DayData storedDayData;
    
    private boolean isInEditMode()
    {
    	return inEditMode;
    }
    
    private void setInEditMode(boolean editModeOn)
    {
    	inEditMode = editModeOn;
    }
	
	public static MoodFragment newInstance()
	{
		MoodFragment frag = new MoodFragment();
		return(frag);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mSmartActivity = (SmartModuleActivity)activity;
		showActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		moodInflater = inflater;
    	// Height 0 with weight 1 gives each mood button an equal share of the layout height. This
    	// single params object is reused for every button.
    	moodButtonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
    	moodButtonsLayoutParams.weight = 1;
    	moodButtonsLayoutParams.topMargin = 5;
			
    	moodHashMap = new MoodHashMap();
		
		try
		{
			parseMoods(getActivity(), moodHashMap);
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
		// Must be open before the fetch below; onDestroy closes it.
		dbAdapter.open();

		hifDayData = dbAdapter.fetchCalendar(new Date(year.intValue() - 1900, month.intValue(), day.intValue()), moodHashMap);
		
		// A day with no stored entry opens straight into edit mode.
		return((hifDayData != null) ? fillFormWithData(hifDayData) : setEditMoodView());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{       
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		dbAdapter.close();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.howifeel_mood_menu, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		if(isInEditMode())
		{
			AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_edit, false);
			AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_save, true);
		}
		else
		{
			AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_edit, true);
			AppUtility.setOptionsMenuItemVisible(menu, R.id.hif_mood_save, false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		int id = item.getItemId();
		if(id == R.id.hif_mood_save)
		{
			Log.d(TAG, "onOptionsItemSelected: Save");
			saveMood();
		}
		else if(id == R.id.hif_mood_edit)
		{
			editMood();
		}	
		else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return(ret);
	}
	
	/**
	 * Must be called before the view is created, because onCreateView fetches the entry for this
	 * date.
	 */
	public void setDate(int y, int m, int d)
	{
		year = y;
		month = m;
		day = d;
	}
	
	private View setEditMoodView()
	{
		Log.d(TAG, "setEditView:");
		// Only the date is set here; the mood and medication flag come from selectedMood and the
		// checkbox at save time.
		hifDayData = new DayData();
		hifDayData.setDate(new Date(year.intValue() - 1900, month.intValue(), day.intValue()));
		
		View ret = moodInflater.inflate(R.layout.hif_fragment_mood_display, null);
		medsCheckbox = (CheckBox)ret.findViewById(R.id.medsCheckBox);
		
		LinearLayout moodsLayout = (LinearLayout)ret.findViewById(R.id.moodsLayout);
		Log.d("SCD ", "ml: " + moodsLayout);

		Iterator<MoodData> iterator = moodHashMap.values().iterator();
		
		// The map's values are copied into a list and sorted with MoodComparator, so the button
		// order comes from that comparator rather than from hash ordering.
		ArrayList<MoodData> sorted = new ArrayList<MoodData>();
		
		while (iterator.hasNext())
		{
			MoodData currentMood = iterator.next();
			sorted.add(currentMood);
		}
		
		Collections.sort(sorted, new MoodComparator());
		
		iterator = sorted.iterator();
		
		while (iterator.hasNext())
		{
			MoodData currentMood = iterator.next();
			
			addMoodToMoodsLayout(currentMood, true, moodsLayout);
		}

		setInEditMode(true);
		// Makes onPrepareOptionsMenu run again so that Save shows and Edit hides.
		getActivity().supportInvalidateOptionsMenu();

		return(ret);
	}
	
	private View fillFormWithData(DayData data)
	{
		Log.d(TAG, "fillFormWithData:");
		// Fails with a JUnit AssertionFailedError on a null entry; onCreateView only calls this
		// with a non-null entry.
		Assert.assertNotNull(data);
		MoodData mood = data.getMood();
		
		View ret = moodInflater.inflate(R.layout.hif_fragment_mood_display, null);
		LinearLayout moodsLayout = (LinearLayout)ret.findViewById(R.id.moodsLayout);
		
		if (mood != null)
		{
			// Only the stored mood is shown, as a disabled button.
			addMoodToMoodsLayout(mood, false, moodsLayout);
		}
		
		medsCheckbox = (CheckBox)ret.findViewById(R.id.medsCheckBox);
    	medsCheckbox.setChecked(data.isMeds());
    	
		// The date line is made visible only in this read-only display.
		if (data.getDate() != null)
		{
	    	dateTextView = (TextView)ret.findViewById(R.id.dateTextView);
	    	dateTextView.setText(DateFormat.getDateInstance().format(data.getDate()));
	    	dateTextView.setVisibility(View.VISIBLE);
		}

		setInEditMode(false);
		getActivity().supportInvalidateOptionsMenu();

		return(ret);
	}
	
	private int drawableIdByMoodId(int id, int checkbox)
	{
		// The fallback for any other id, and for a known id given an unknown state. For example,
		// id 1 with CHECKED gives soso_checked, while id 7 gives good_nocheck.
		int ret = R.drawable.howifeel_good_nocheck;
		
		if (id == GOOD_MOOD_ID)
		{
			if (checkbox == UNCHECKED)
			{
				ret = R.drawable.howifeel_good_unchecked;
			}
			else
			{
				if (checkbox == CHECKED)
				{
					ret = R.drawable.howifeel_good_checked;
				}
				else
				{
					if (checkbox == NOT_CHECKABLE)
					{
						ret = R.drawable.howifeel_good_nocheck;
					}
				}
			}
		}
		
		if (id == SOSO_MOOD_ID)
		{
			if (checkbox == UNCHECKED)
			{
				ret = R.drawable.howifeel_soso_unchecked;
			}
			else
			{
				if (checkbox == CHECKED)
				{
					ret = R.drawable.howifeel_soso_checked;
				}
				else
				{
					if (checkbox == NOT_CHECKABLE)
					{
						ret = R.drawable.howifeel_soso_nocheck;
					}
				}
			}
		}

		if (id == BAD_MOOD_ID)
		{
			if (checkbox == UNCHECKED)
			{
				ret = R.drawable.howifeel_bad_unchecked;
			}
			else
			{
				if (checkbox == CHECKED)
				{
					ret = R.drawable.howifeel_bad_checked;
				}
				else
				{
					if (checkbox == NOT_CHECKABLE)
					{
						ret = R.drawable.howifeel_bad_nocheck;
					}
				}
			}
		}
		
		return(ret);
	}
	
	private void addMoodToMoodsLayout(final MoodData currentMood, boolean editable, LinearLayout moodsLayout)
	{
		Log.d(TAG, "addMoodToMoodsLayout: ");
		final ImageButton button = new ImageButton(getActivity());
		button.setPadding(0, 0, 0, 0);
		// With the background cleared, only the state-list image is drawn.
		button.setBackgroundDrawable(null);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	
		Drawable normalDrawable;
		
		if (!editable)
		{
			normalDrawable = getResources().getDrawable(drawableIdByMoodId(currentMood.getId(), NOT_CHECKABLE));
		}
		else
		{
			normalDrawable = getResources().getDrawable(drawableIdByMoodId(currentMood.getId(), UNCHECKED));
		}
		
		Drawable checkedDrawable = getResources().getDrawable(drawableIdByMoodId(currentMood.getId(), CHECKED));
		
		StateListDrawable list = new StateListDrawable();
		// Order matters: StateListDrawable uses the first matching entry, and the empty state set
		// matches everything, so the selected state must come first.
		list.addState(new int[] {android.R.attr.state_selected}, checkedDrawable);
		list.addState(new int[] {}, normalDrawable);
		
		button.setImageDrawable(list);
		
		// Disabled buttons in the read-only view ignore taps and never show the selected image.
		button.setEnabled(editable);
    	
    	if (editable)
    	{
        	button.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v)
        		{
        			synchronized (this)
        			{
        				// Single selection: the previously selected button is deselected before
        				// this one is marked.
        				if (selectedButton != null)
        				{
        					selectedButton.setSelected(false);
        				}
        				
        				selectedMood = currentMood;
        				button.setSelected(true);
        				selectedButton = button;
        			}
        		}
        	});
    	}
		
		moodsLayout.addView(button, moodButtonsLayoutParams);
	}

	/**
	 * Each <mood> element becomes a MoodData whose id starts as its position (0, 1, 2, ...) and is
	 * replaced by an id attribute when one is present. Entries are keyed by id, so a repeated id
	 * overwrites the earlier mood. Bad color or id values throw unchecked exceptions that callers'
	 * catch blocks do not cover.
	 */
	public static void parseMoods(Context context, MoodHashMap moods) throws XmlPullParserException,
																			 IOException
	{
		// Clearing first means a reused map never keeps moods from an earlier parse.
		moods.clear();
		int count = 0;
		InputStream inStream = context.getResources().openRawResource(R.raw.moods);
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inStream, "UTF-8");
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
				{
					if (parser.getName().equals("mood"))
					{
						MoodData currentMood = new MoodData(count);
						count++;
						
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							if (parser.getAttributeName(i).equals("label"))
							{
								currentMood.setCaption(parser.getAttributeValue(i));
							}
							else if (parser.getAttributeName(i).equals("color"))
							{
								String color = parser.getAttributeValue(i);
								currentMood.setColor(Color.parseColor(color));
							}
							else if (parser.getAttributeName(i).equals("id"))
							{
								String id = parser.getAttributeValue(i);
								currentMood.setId(Integer.valueOf(id));
							}
						}
						
						moods.put(currentMood.getId(), currentMood);
					}
					
					break;
				}
				case XmlPullParser.END_TAG:
				{
					break;
				}
			}
			
			eventType = parser.next();
		}
	}
	
	private void editMood()
	{
		// The stored entry is kept until a save replaces it, so leaving without saving keeps
		// that day's data.
		storedDayData = hifDayData;
		// getView is the root returned by onCreateView; the edit view is built fresh and placed
		// inside it in place of the display.
		ViewGroup group = (ViewGroup)getView();
		group.removeAllViews();
		group.addView(setEditMoodView());
	}
	
	private void saveMood()
	{
		// Saving requires a mood to be tapped first.
		if (selectedMood == null)
		{
			showSaveErrorAlert();
		}
		else
		{
			if (storedDayData != null)
			{
				// The old entry is deleted before the new one is created, so the day does not end
				// up holding two entries.
				dbAdapter.deleteCalendarEntry(storedDayData);
				storedDayData = null;
			}
			// createCalendarEntry returns -1 on failure. The date comes from the DayData built in
			// setEditMoodView.
			if (dbAdapter.createCalendarEntry(selectedMood.getId(), hifDayData.getDate(), medsCheckbox.isChecked()) == -1)
			{
				showSaveErrorAlert();
			}
			else
			{
				// On success, returns to the calendar that added this fragment to the back stack.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}
	
	private void showSaveErrorAlert()
	{
		
		// The same no-mood message is shown both for a missing selection and for a failed insert.
		new AlertDialog.Builder(mSmartActivity)
					   .setMessage(R.string.hif_error_no_mood)
					   .setCancelable(true)
					   .setPositiveButton("OK", null)
					   .create()
					   .show();
	}
}
