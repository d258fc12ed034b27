/*
 * Holds one day's date, mood and treatment flag; CalendarView and HIFCalendarDBAdapter create it,
 * and the adapter's update and delete read it back.
 */
package com.lormeno.mobileapp.modules.howifeelexercise.extras;

import java.util.Date;

public class DayData {
  private Date date;
  private MoodData mood;
  private boolean meds;
  
  
  public Date getDate() {
    return date;
  }
  public void setDate(Date date) {
    this.date = date;
  }
  public MoodData getMood() {
    return mood;
  }
  public void setMood(MoodData mood) {
    this.mood = mood;
  }
  public boolean isMeds() {
    return meds;
  }
  /**
   * Only 1 means true; 0 or any other value gives false, matching the 1/0 the adapter writes.
   */
  public void setMeds(int med) {
    if (med == 1) this.meds = true;
    else
      this.meds = false;
  }
}
