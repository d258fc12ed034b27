package com.lormeno.mobileapp.modules.howifeel;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * "How I Feel" and "Exercise Diary" opened from "All Modules": a mood picked for today is stored
 * and shown on today's calendar cell, where a tap opens it again; saving with no mood picked is
 * refused.
 */
public class HowIFeelModulesTest extends StubServerTest {

    private AppDriver mApp;

    @Before
    public void setUp() throws Exception {
        mApp = AppDriver.launch().click("Next").click("Done");
    }

    /** Opens the module, picks today, refuses a save with no mood, then saves the mood at this place. */
    private void pickMoodForToday(String title, int place) {
        // The today item opens the mood screen for today's date.
        mApp.click("All Modules").click(title).menu(R.id.hif_calendar_today);
        assertTrue("the mood screen fills the screen", mApp.fillsTheModuleArea());
        // Saving before a mood is picked shows a dialog; "OK" closes it.
        mApp.menu(R.id.hif_mood_save);
        assertTrue(mApp.texts().toString(), mApp.texts().contains("Please choose a mood before saving."));
        mApp.click("OK");
        ((ViewGroup) mApp.activity().findViewById(R.id.moodsLayout)).getChildAt(place).performClick();
        mApp.menu(R.id.hif_mood_save);
    }

    /**
     * Taps the day within these bounds on the calendar: its stored mood opens, with its date; Edit
     * then Back leaves it stored.
     */
    private void assertTapOpensTheStoredMood(View calendar, Rect day) {
        // Taps the centre of the day's bounds in the calendar's own coordinates.
        View date = mApp.tap(calendar, day.exactCenterX(), day.exactCenterY()).activity().findViewById(R.id.dateTextView);
        assertTrue("the tap reached the mood screen", date != null && date.isShown());
        mApp.menu(R.id.hif_mood_edit).back();
    }

    @Test
    public void howIFeelShowsTheStoredMoodOnTheCalendar() {
        pickMoodForToday("How I Feel", 2);
        // Each module has its own CalendarView class, hence the full names.
        com.lormeno.mobileapp.modules.howifeel.extras.CalendarView calendar = mApp.activity().findViewById(R.id.calendar);
        assertEquals("Bad", calendar.getToday().getData().getMood().getCaption());
        assertTapOpensTheStoredMood(calendar, calendar.getToday().getBound());
        // Looked up again, so the check is made on the calendar shown after returning.
        calendar = mApp.activity().findViewById(R.id.calendar);
        assertEquals("Bad", calendar.getToday().getData().getMood().getCaption());
    }

    @Test
    public void exerciseDiaryShowsTheStoredMoodOnTheCalendar() {
        pickMoodForToday("Exercise Diary", 0);
        com.lormeno.mobileapp.modules.howifeelexercise.extras.CalendarView calendar = mApp.activity().findViewById(R.id.calendar);
        assertEquals("Good", calendar.getToday().getData().getMood().getCaption());
        assertTapOpensTheStoredMood(calendar, calendar.getToday().getBound());
        calendar = mApp.activity().findViewById(R.id.calendar);
        assertEquals("Good", calendar.getToday().getData().getMood().getCaption());
    }
}
