package com.lormeno.mobileapp.modules.howifeel.extras;

/**
 * A day number of the month grid while it is built: whether it lies in the shown month, and the
 * day's data.
 */
public class CellItem {
	private int mDay;
	private boolean mThisMonth;
	private DayData mDayData;

	/**
	 * A cell made with only a day lies outside the shown month, and its day data stays null until
	 * setDayData is called.
	 */
	public CellItem(int day) {
		this(day, false);
	}

	public CellItem(int day, boolean thisMonth) {
		mDay = day;
		mThisMonth = thisMonth;
	}

	public int getDay() {
		return mDay;
	}

	public boolean isThisMonth() {
		return mThisMonth;
	}

	public DayData getDayData() {
		return mDayData;
	}

	public void setDayData(DayData dayData) {
		mDayData = dayData;
	}
}
