package com.lormeno.mobileapp.modules.howifeel.extras;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of the month grid: draws the day's mood colour behind its number, a dot when treatment
 * was taken and a frame while selected. Subclasses change the number colour through mPaint.
 */
public class Cell {
	/**
	 * getBound returns this same Rect, so changing it moves both the drawing and the hit area.
	 */
	protected Rect mBound;
	protected int mDayOfMonth;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	private Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DayData mData;
	private boolean mSelected;

	public Cell(int dayOfMon, Rect rect, float textSize) {
		mDayOfMonth = dayOfMon;
		mBound = rect;
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.BLACK);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getBound() {
		return mBound;
	}

	public DayData getData() {
		return mData;
	}

	public void setData(DayData data) {
		mData = data;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public void draw(Canvas canvas) {
		// A day without data gets no mood fill and no dot.
		draw(canvas, mBound, mDayOfMonth, mPaint, mMarkPaint, mData == null ? null : mData.getMood(),
				mData != null && mData.isMeds(), mSelected);
	}

	/**
	 * Draws one day cell; also used by the How I Feel exercise calendar.
	 */
	public static void draw(Canvas canvas, Rect bound, int dayOfMonth, Paint textPaint, Paint markPaint,
			MoodData mood, boolean meds, boolean selected) {
		// The drawing order is mood fill, selection frame, number, then dot, so the frame and dot
		// stay visible over the fill.
		if (mood != null) {
			markPaint.setStyle(Paint.Style.FILL);
			markPaint.setColor(mood.getColor());
			canvas.drawRect(bound, markPaint);
		}
		if (selected) {
			// markPaint's style and colour are changed in place and left as the last step set
			// them.
			markPaint.setStyle(Paint.Style.STROKE);
			markPaint.setColor(Color.BLUE);
			canvas.drawRect(bound, markPaint);
		}
		String day = String.valueOf(dayOfMonth);
		// The text is centred horizontally by its measured width. A baseline a third of the text
		// size below the centre places it roughly in the middle vertically.
		canvas.drawText(day, bound.centerX() - textPaint.measureText(day) / 2,
				bound.centerY() + textPaint.getTextSize() / 3, textPaint);
		if (meds) {
			markPaint.setStyle(Paint.Style.FILL);
			markPaint.setColor(Color.BLACK);
			// In a 60 px tall cell the dot has radius 5, with its centre 10 px above the bottom
			// edge.
			canvas.drawCircle(bound.centerX(), bound.bottom - bound.height() / 6f, bound.height() / 12f, markPaint);
		}
	}
}
