/*
 * Draws a six-row, seven-column month grid inside an ImageView, with a month title band and a
 * weekday header above it, and fills each cell with that day's mood and treatment record from
 * HIFCalendarDBAdapter. init opens the database and wires a fling detector to the view. Each
 * measure pass sizes the cells in the shared static fields and calls initCells, which queries the
 * visible date range, builds the days map and recreates mCells. Navigation methods move or replace
 * mHelper, the MonthDisplayHelper that holds the shown month, then rebuild the cells and
 * invalidate so onDraw repaints. Records are loaded only once setMoods has been given a map, and
 * touches select or report a cell only while an OnCellTouchListener is set.
 */
package com.lormeno.mobileapp.modules.howifeel.extras;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.mobileapp.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarView extends ImageView {

	private static final String TAG = "CalendarView";

	/**
	 * These sizes are static, so every CalendarView shares them, and initCalendarView overwrites
	 * all but WEEK_DAY_TEXT_SIZE on each measure; the starting values matter only before the first
	 * measure.
	 */
	private static int WEEK_DAY_TEXT_SIZE = 20;
	private static float CELL_TEXT_SIZE;
	private static int CELL_WIDTH = 58;
	private static int CELL_HEIGHT = 53;
	private static int CELL_MARGIN_TOP = 92;
	private static int CELL_MARGIN_LEFT = 39;
	/**
	 * Null until the first measure, setTimeInMillis or goToday creates it; getYear, getMonth and
	 * the navigation methods read it without a check.
	 */
	MonthDisplayHelper mHelper;

	/**
	 * Picks the starting month and is what getDate returns; nextMonth, previousMonth and goToday
	 * leave it unchanged.
	 */
	private Calendar mRightNow = null;
	/**
	 * Holds the cell for today's date only while the shown month is the current one; onDraw draws
	 * the decoration only when it is set.
	 */
	private Cell mToday = null;
	private static final String sunday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.SUNDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);
	private static final String monday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.MONDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);
	private static final String tuesday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.TUESDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);
	private static final String wednesday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.WEDNESDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);
	private static final String thirsday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.THURSDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);
	private static final String friday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.FRIDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);
	private static final String saturday = android.text.format.DateUtils
			.getDayOfWeekString(Calendar.SATURDAY,
					android.text.format.DateUtils.LENGTH_MEDIUM);

	/**
	 * Sunday-first order matches the columns of the two-argument MonthDisplayHelper, which starts
	 * weeks on Sunday, and drawWeekTitle draws these left to right.
	 */
	private final static String[] weekDays = { sunday, monday, tuesday,
			wednesday, thirsday, friday, saturday };

	private Cell[][] mCells = new Cell[6][7];

	private OnCellTouchListener mOnCellTouchListener = null;
	Drawable mDecoration = null;

	/**
	 * All three constructors end up here, so init runs once per view.
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDecoration = context.getResources().getDrawable(
				R.drawable.typeb_calendar_today);
		init(context);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Used for in-month cells in columns 0 and 6, Sunday and Saturday, with semi-transparent red
	 * text.
	 */
	private class RedCell extends Cell {
		public RedCell(int dayOfMon, Rect rect, float textSize) {
			super(dayOfMon, rect, textSize);
			mPaint.setColor(0xBBBB0000);
		}
	}

	/**
	 * Used for the leading and trailing days that belong to the neighbouring months.
	 */
	public class GrayCell extends Cell {
		public GrayCell(int dayOfMon, Rect rect, float textSize) {
			super(dayOfMon, rect, textSize);
			mPaint.setColor(Color.GRAY);
		}
	}

	/**
	 * Receives the cell under the finger on ACTION_UP, and only for cells whose date is not after
	 * the current time.
	 */
	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	private HIFCalendarDBAdapter dbAdapter;

	private Paint textPaint;

	private Paint weekdayBGPaint;

	/**
	 * Maps the stored mood integer to its MoodData; while it is null, initCells keeps no database
	 * row at all.
	 */
	private MoodHashMap moods;

	/**
	 * Does not rebuild the grid; the map is used from the next initCells, on measure or
	 * navigation.
	 */
	public void setMoods(MoodHashMap moods) {
		this.moods = moods;
	}

	public void init(Context context) {

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(WEEK_DAY_TEXT_SIZE);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		weekdayBGPaint = new Paint();
		weekdayBGPaint.setColor(Color.WHITE);
		weekdayBGPaint.setStyle(Style.FILL);

		// open DB connection
		dbAdapter = new HIFCalendarDBAdapter(context);
		// The connection stays open while the view is attached; onDetachedFromWindow closes it and
		// onAttachedToWindow reopens it.
		dbAdapter.open();

		gestureDetector = new GestureDetector(context, flingListener);

		// When the detector reports an event handled, the View skips onTouchEvent for it, so cell
		// selection only sees events the detector leaves unhandled.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	GestureDetector gestureDetector;

	/**
	 * Instance initializers run right after super(), so this listener exists before the
	 * constructor calls init and hands it to the GestureDetector.
	 */
	GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// Only mostly horizontal flings count: dx of -150 with dy of 30 and velocityX of
				// -800 passes both thresholds and calls onSwipeLeft; vertical flings return false.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							result = onSwipeRight();
						} else {
							result = onSwipeLeft();
						}
					}
				}
			} catch (Exception exception) {
				// Any exception is printed and the fling is reported as unhandled.
				exception.printStackTrace();
			}
			return result;
		}

		// A rightward swipe shows the previous month and a leftward swipe the next, as on a paper
		// calendar.
		public boolean onSwipeRight() {
			previousMonth();
			return true;
		}

		public boolean onSwipeLeft() {
			nextMonth();
			return true;
		}
	};

	/**
	 * The view takes the full size it is offered and rebuilds the grid on every measure, starting
	 * from today's month on the first pass only, so a re-layout keeps the month shown.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(parentWidth, parentHeight);
		// Runs on every measure pass, so each layout also re-queries the database.
		initCalendarView(parentWidth, parentHeight);
	}

	private void initCalendarView(int width, int height) {

		if (mRightNow == null) {
			mRightNow = Calendar.getInstance();
		}
		Resources res = getResources();

		// Cells are square unless height is short: 110 px tall by 480 px wide gives width/7 = 68
		// but (110-80)/6 = 5, so CELL_HEIGHT is 5.
		CELL_WIDTH = width / 7;
		// The 80 px subtracted are the month title band (0 to 40) and the weekday header (40 to
		// 80), which is why the grid starts at CELL_MARGIN_TOP 80.
		CELL_HEIGHT = Math.min(width / 7, (height - 80) / 6);
		CELL_MARGIN_TOP = 40 + 40;
		// Centres the grid in the width left over by integer division: 500 px gives CELL_WIDTH 71,
		// 7*71 = 497, so the left margin is 1.
		CELL_MARGIN_LEFT = (width - CELL_WIDTH * 7) / 2;
		CELL_TEXT_SIZE = res.getDimension(R.dimen.cell_text_size);
		if (mHelper == null) {
			mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
					mRightNow.get(Calendar.MONTH));
		}
		initCells();
	}

	/**
	 * Keyed by DATEFORMAT strings, holding one DayData for every visible date; initCells replaces
	 * it on each rebuild.
	 */
	HashMap<String, DayData> days;

	/**
	 * Formats in the default time zone with the time of day included, so a stored row matches a
	 * grid cell only when its millis fall on local midnight, as new Date(y, m, d) does.
	 */
	private String getDate(long milliSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return HIFCalendarDBAdapter.DATEFORMAT.format(calendar.getTime());
	}

	private void initCells() {
		days = new HashMap<String, DayData>();

		// The first grid cell may belong to the previous month: March 2024 starts on a Friday, so
		// cell (0,0) is 25 with the month stepped back to February.
		Date fromDate = null;
		if (mHelper.isWithinCurrentMonth(0, 0)) {
			fromDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth(),
					mHelper.getDayAt(0, 0));
		} else {
			int year = mHelper.getYear() - 1900;
			int month = mHelper.getMonth();
			if (mHelper.getMonth() == 0) {
				year -= 1;
				month = 11;
			} else {
				month -= 1;
			}
			fromDate = new Date(year, month, mHelper.getDayAt(0, 0));
		}

		// Likewise the last cell may fall in the next month: for March 2024, row 5 runs from 31
		// March to 6 April, so toDate is 6 April.
		Date toDate = null;
		if (mHelper.isWithinCurrentMonth(5, 6)) {
			toDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth(),
					mHelper.getDayAt(5, 6));
		} else {
			int year = mHelper.getYear() - 1900;
			int month = mHelper.getMonth();
			if (mHelper.getMonth() == 11) {
				year += 1;
				month = 0;
			} else {
				month += 1;
			}
			toDate = new Date(year, month, mHelper.getDayAt(5, 6));
		}

		// Both bounds are inclusive, and toDate is midnight of the last visible day, so a row
		// stamped at that midnight is included.
		Cursor dates = dbAdapter.fetchCalendars(fromDate, toDate);
		if (dates.moveToFirst()) {
			while (!dates.isAfterLast()) {
				DayData dayData = new DayData();
				int moodColor = dates.getInt(dates.getColumnIndex("mood"));
				// Without a mood map the row is dropped, and every cell later gets a blank
				// DayData.
				if (moods != null) {
					dayData.setMood(moods.get(moodColor));

					dayData.setMeds(dates.getInt(dates
							.getColumnIndex("treatment")));
					try {
						long millis = dates.getLong(dates
								.getColumnIndex("date"));
						String dateString = getDate(millis);
						dayData.setDate(HIFCalendarDBAdapter.DATEFORMAT
								.parse(dateString));
						days.put(dateString, dayData);
					} catch (ParseException e) {
						e.printStackTrace();
						Log.e(TAG, "Error parsing date string");
					}
				}
				dates.moveToNext();
			}
		}
		dates.close();

		CellItem[][] tmp = new CellItem[6][7];
		// Becomes true at the first in-month cell and stays true, letting insertProperDayData tell
		// leading cells of the previous month from trailing cells of the next.
		boolean currentMonthStarted = false;
		for (int i = 0; i < tmp.length; i++) {
			int[] digits = mHelper.getDigitsForRow(i);
			for (int j = 0; j < digits.length; j++) {
				boolean withinCurrent = mHelper.isWithinCurrentMonth(i, j);
				if (withinCurrent) {
					tmp[i][j] = new CellItem(digits[j], true);
					currentMonthStarted = true;
				} else {
					tmp[i][j] = new CellItem(digits[j]);
				}
				insertProperDayData(tmp[i][j], withinCurrent,
						currentMonthStarted);
			}
		}

		Calendar today = Calendar.getInstance();
		int thisDay = 0;
		// thisDay stays 0 when another month is shown, and since no cell has day 0, mToday then
		// stays null.
		mToday = null;
		if (mHelper.getYear() == today.get(Calendar.YEAR)
				&& mHelper.getMonth() == today.get(Calendar.MONTH)) {
			thisDay = today.get(Calendar.DAY_OF_MONTH);
		}

		// One rect is walked across each row by CELL_WIDTH, then reset to the left margin and
		// moved down CELL_HEIGHT; each cell gets its own copy so later offsets do not move it.
		Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH
				+ CELL_MARGIN_LEFT, CELL_HEIGHT + CELL_MARGIN_TOP);
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				if (tmp[i][j].isThisMonth()) {
					if (j == 0 || j == 6) {
						mCells[i][j] = new RedCell(tmp[i][j].getDay(),
								new Rect(Bound), CELL_TEXT_SIZE);
					} else {
						mCells[i][j] = new Cell(tmp[i][j].getDay(), new Rect(
								Bound), CELL_TEXT_SIZE);
					}
				} else {
					mCells[i][j] = new GrayCell(tmp[i][j].getDay(), new Rect(
							Bound), CELL_TEXT_SIZE);
				}
				mCells[i][j].setData(tmp[i][j].getDayData());
				Bound.offset(CELL_WIDTH, 0);
				// The isThisMonth check keeps a gray neighbouring-month cell with the same number
				// from becoming today.
				if (tmp[i][j].getDay() == thisDay && tmp[i][j].isThisMonth()) {
					mToday = mCells[i][j];
					mDecoration.setBounds(mToday.getBound());
				}
			}
			Bound.offset(0, CELL_HEIGHT);
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	public HIFCalendarDBAdapter getDbAdapter() {
		return dbAdapter;
	}

	/**
	 * Chooses the month of a cell from the two flags, wrapping the year at January and December,
	 * then reuses the day's record or creates a blank DayData with its date, so every cell ends up
	 * with a non-null date that onTouchEvent relies on.
	 */
	private void insertProperDayData(CellItem cellItem,
			boolean withinCurrentMonth, boolean currentMonthStarted) {
		Date currentDate = null;
		if (withinCurrentMonth) {
			currentDate = new Date(mHelper.getYear() - 1900,
					mHelper.getMonth(), cellItem.getDay());
		} else if (!currentMonthStarted) {
			if (mHelper.getMonth() != Calendar.JANUARY) {
				currentDate = new Date(mHelper.getYear() - 1900,
						mHelper.getMonth() - 1, cellItem.getDay());
			} else {
				currentDate = new Date(mHelper.getYear() - 1900 - 1,
						Calendar.DECEMBER, cellItem.getDay());
			}
		} else {
			if (mHelper.getMonth() != Calendar.DECEMBER) {
				currentDate = new Date(mHelper.getYear() - 1900,
						mHelper.getMonth() + 1, cellItem.getDay());
			} else {
				currentDate = new Date(mHelper.getYear() - 1900 + 1,
						Calendar.JANUARY, cellItem.getDay());
			}
		}
		String currentDateKey = HIFCalendarDBAdapter.DATEFORMAT
				.format(currentDate);
		if (days.containsKey(currentDateKey)) {
			cellItem.setDayData(days.get(currentDateKey));
		} else {
			DayData dayData = new DayData();
			dayData.setDate(currentDate);
			days.put(currentDateKey, dayData);
			cellItem.setDayData(dayData);
		}
	}

	/**
	 * Moves mRightNow as well as the shown month, so getDate follows this call.
	 */
	public void setTimeInMillis(long milliseconds) {
		if (mRightNow == null) {
			mRightNow = Calendar.getInstance();
		}
		mRightNow.setTimeInMillis(milliseconds);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		initCells();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	/**
	 * Both steps move only mHelper and rebuild from the database; mRightNow keeps its value.
	 */
	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

	public boolean firstDay(int day) {
		return (day == 1);
	}

	/**
	 * Compares with the length of the shown month, so for February 2024 only 29 returns true.
	 */
	public boolean lastDay(int day) {
		return (mHelper.getNumberOfDaysInMonth() == day);
	}

	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		initCells();
		invalidate();
	}

	public void goMonth(int year, int month) {

	}

	public Calendar getDate() {
		return mRightNow;
	}

	/**
	 * Every cell containing the point is handled, but dates after now are skipped; a cell at
	 * today's midnight is earlier than now and stays selectable. ACTION_UP reports the cell, and
	 * other actions only highlight it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mOnCellTouchListener != null) {
			Calendar c = Calendar.getInstance();
			Date currentTime = c.getTime();
			for (Cell[] cellArray : mCells) {
				for (Cell cell : cellArray) {
					if (cell.hitTest((int) event.getX(), (int) event.getY())) {
						if (cell.getData().getDate().after(currentTime)) {
							continue; // will not select days after toDay
						} else {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								mOnCellTouchListener.onTouch(cell);
							} else {
								selectSingleDay(mCells, cell);
								invalidate();
							}
						}
					}
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Marks the given cell selected and clears the selection on every other cell in mCells.
	 */
	private void selectSingleDay(Cell[][] cells2, Cell unselected) {
		for (Cell[] cellArray : mCells) {
			for (Cell cell : cellArray) {
				if (cell != unselected) {
					cell.setSelected(false);
				} else
					cell.setSelected(true);
			}
		}
	}

	public void setOnCellTouchListener(OnCellTouchListener p) {
		mOnCellTouchListener = p;
	}

	/**
	 * The decoration is drawn last so it sits on top of today's cell.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawMonthTitle(canvas);
		drawWeekTitle(canvas);
		for (Cell[] cellArray : mCells) {
			for (Cell cell : cellArray) {
				cell.draw(canvas);
			}
		}
		if (mDecoration != null && mToday != null) {
			mDecoration.draw(canvas);
		}

	}

	/**
	 * Uses default-locale month names indexed from zero, matching Calendar and MonthDisplayHelper
	 * months.
	 */
	public String getMonthName(int monthNum) {
		String[] months = new DateFormatSymbols().getMonths();
		return months[monthNum];
	}

	private void drawMonthTitle(Canvas canvas) {
		int width = canvas.getWidth();
		// Integer division makes this margin 0 for any width, so the title is centred on the full
		// width: 480 px with text 100 px wide starts at x 190, baseline 40.
		int margin = (width - (width / 2) * 2) / 2;
		int rightMargin = width;
		String title = getMonthName(getMonth());
		float width2 = textPaint.measureText(title);
		canvas.drawRect(margin, 0, margin + width, 40, weekdayBGPaint);
		canvas.drawText(title, (rightMargin / 2 + margin) - ((int) width2 / 2),
				40, textPaint);
	}

	private void drawWeekTitle(Canvas canvas) {
		int width = canvas.getWidth();
		// Columns are width/7 wide, with the leftover split evenly: 480 px gives columns of 68 and
		// a margin of 2, and each label is centred in its column on baseline 70.
		int margin = (width - (width / 7) * 7) / 2;
		int rightMargin = width / 7;
		for (int i = 0; i < weekDays.length; i++) {
			String title = weekDays[i];
			float width2 = textPaint.measureText(title);
			canvas.drawRect(margin, 40, margin + width / 7, 80, weekdayBGPaint);
			canvas.drawText(title,
					(rightMargin / 2 + margin) - ((int) width2 / 2), 80 - 10,
					textPaint);
			margin += width / 7;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dbAdapter.close();
		mDbClosed = true;
	}

	/**
	 * Set on detach so that onAttachedToWindow reopens the adapter only after it was actually
	 * closed.
	 */
	private boolean mDbClosed = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mDbClosed) {
			dbAdapter.open();
			mDbClosed = false;
		}
	}

	/**
	 * Returns null when the shown month is not the current month.
	 */
	public Cell getToday() {
		return mToday;
	}

}
