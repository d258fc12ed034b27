/*
 * Holds one calendar day's date, mood and treatment flag; setMeds turns the stored integer into a
 * boolean, treating only 1 as true.
 */
package com.lormeno.mobileapp.modules.howifeel.extras;

import java.util.Date;

public class DayData {
	private Date date;
	private MoodData mood;
	private boolean meds;

	public DayData() {
	}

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

	public void setMeds(int medsNum) {
		this.meds = medsNum == 1;
	}

	
}
