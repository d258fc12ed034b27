package com.lormeno.mobileapp.modules.howifeel.extras;

/**
 * One mood read from R.raw.moods: its place in the file (ordinal), the id stored in the calendar
 * table, its label and its colour.
 */
public class MoodData {
	/**
	 * The ordinal never changes after construction. Only the id can be replaced, so the two differ
	 * once an id attribute has been read.
	 */
	private final int mOrdinal;
	private int mId;
	private String mCaption;
	private int mColor;

	/**
	 * The id starts as the ordinal until an "id" attribute sets it.
	 */
	public MoodData(int ordinal) {
		mOrdinal = ordinal;
		mId = ordinal;
	}

	public int getOrdinal() {
		return mOrdinal;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String caption) {
		mCaption = caption;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}
}
