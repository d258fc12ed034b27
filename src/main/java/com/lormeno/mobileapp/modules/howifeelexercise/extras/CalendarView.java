/*
 * Draws a month calendar as a six-by-seven grid and fills each cell with that day's stored mood
 * and treatment flag from HIFCalendarDBAdapter. onMeasure sizes the cells from the space offered
 * and calls initCells. initCells queries the database for the dates the grid covers, builds a
 * DayData for every cell keyed by its formatted date, and lays out Cell, RedCell or GrayCell
 * objects row by row. Horizontal flings and the month methods move MonthDisplayHelper, rebuild the
 * cells and invalidate; onDraw paints the titles, the cells and today's decoration. The database
 * opens in init, closes on detach and reopens on reattach.
 */
package com.lormeno.mobileapp.modules.howifeelexercise.extras;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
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

public class CalendarView extends ImageView
{
  private static final String TAG = "CalendarView";
  /**
   * These sizes are static, so every CalendarView shares them; initCalendarView overwrites them on
   * each measure.
   */
  private static int WEEK_DAY_TEXT_SIZE = 20;
  private static float CELL_TEXT_SIZE;
  private static int CELL_WIDTH = 58;
  private static int CELL_HEIGHT = 53;
  private static int CELL_MARGIN_TOP = 92;
  private static int CELL_MARGIN_LEFT = 39;
  private MoodHashMap moods;
  private static final String sunday = DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM);
  private static final String monday = DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM);
  private static final String tuesday = DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM);
  private static final String wednesday = DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM);
  private static final String thirsday = DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM);
  private static final String friday = DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM);
  private static final String saturday = DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM);
  private Paint textPaint;
  private Paint weekdayBGPaint;
  private HIFCalendarDBAdapter dbAdapter;
  /**
   * Columns run Sunday to Saturday, so initCells treats column 0 and column 6 as weekend days.
   */
  private static final String[] weekDays = { sunday, monday, tuesday, wednesday, thirsday, friday, saturday };
  MonthDisplayHelper mHelper;
  private Calendar mRightNow = null;
  private Cell mToday = null; 
  /**
   * Rows and columns match MonthDisplayHelper's grid; initCells replaces every entry on each
   * rebuild.
   */
  private Cell[][] mCells = new Cell[6][7];
  private OnCellTouchListener mOnCellTouchListener = null;
  GestureDetector gestureDetector;
  /**
   * Keys are DATEFORMAT strings of local dates; initCells creates a new map on each rebuild.
   */
  HashMap<String,DayData> days;
  Drawable mDecoration = null;

  /**
   * Only this constructor loads mDecoration. The other two reach it through this(), so init
   * runs once for each view.
   */
  public CalendarView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    mDecoration = context.getResources().getDrawable(R.drawable.typeb_calendar_today);
    init(context);
  }

  public CalendarView(Context context) {
    this(context, null);
  }

  public CalendarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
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
    weekdayBGPaint.setStyle(Paint.Style.FILL);

    
    dbAdapter = new HIFCalendarDBAdapter(context);
    dbAdapter.open();
           
    // Receives every event that reaches the touch listener below; only its onFling is overridden.
    gestureDetector = new GestureDetector(context, flingListener);
    
    // When this listener returns true, Android skips the view's own onTouchEvent for that event,
    // so cell taps are handled only when the detector returns false.
    this.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
				}
			});
 }
  
  GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		
		// Distance is in pixels and velocity in pixels per second, as reported to onFling.
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			boolean result = false;
			try {
	
				float diffY = e2.getY() - e1.getY();
	
				float diffX = e2.getX() - e1.getX();
	
				// Only mostly horizontal flings count. For example, diffX 150, diffY 40 and
				// velocityX 500 pass both thresholds, and the positive diffX calls onSwipeRight,
				// which shows the previous month.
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
	
				exception.printStackTrace();
	
			}
	
			return result;
	
		}
		
		public boolean onSwipeRight() {
			previousMonth();
			return true;

		}
		
		public boolean onSwipeLeft() {
			nextMonth();
			return true;
		}
	};	
	
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Only the size part of each spec is used, so the view takes all the space its parent offers,
    // whatever the mode.
    int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);

    int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(parentWidth, parentHeight);
    // The cells and the database query are rebuilt on every measure pass.
    initCalendarView(parentWidth, parentHeight);
  }

  /**
   * Sets the displayed month to the current one on the first pass only, so a re-measure keeps any
   * month the user has navigated to.
   */
  private void initCalendarView(int width, int height) {
    if (mRightNow == null) {
      mRightNow = Calendar.getInstance();
    }

    Resources res = getResources();
    // Example: with width 720 and height 1000, CELL_WIDTH = 102 and CELL_HEIGHT = min(102, 920 / 6
    // = 153) = 102.
    CELL_WIDTH = width / 7;
    // Cells may be no taller than they are wide; the 80 px title rows are subtracted from the
    // height before dividing it among six rows.
    CELL_HEIGHT = Math.min(width / 7, (height - 80) / 6);
    // 80 covers the 0–40 month title band and the 40–80 weekday band drawn by drawMonthTitle and
    // drawWeekTitle.
    CELL_MARGIN_TOP = 80;
    // Centres the pixels left over by integer division: for width 720, (720 - 714) / 2 = 3.
    CELL_MARGIN_LEFT = (width - width / 7 * 7) / 2;
    CELL_TEXT_SIZE = res.getDimension(R.dimen.cell_text_size);
    
    
    // The month is counted from zero.
    if (mHelper == null) {
      // The helper is created only here or replaced in setTimeInMillis and goToday, so a
      // re-measure keeps the shown month.
      mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
    }
    initCells();
  }
  
  /**
   * Uses the default time zone. The result is both the DayData date text and the key into days.
   */
  private String getDate(long milliSeconds) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(milliSeconds);
    return HIFCalendarDBAdapter.DATEFORMAT.format(calendar.getTime());
  }
  
  /**
   * Loads stored rows for the span the grid shows, then builds cell items and places Cell objects.
   */
  private void initCells()
  {
	days = new HashMap<String,DayData>();
	Cursor c;
	Date fromDate;
	// The deprecated Date constructor takes years since 1900 and sets midnight. If the top-left
	// cell belongs to the previous month, the year and month step back, with January wrapping to
	// December of the prior year. Example: March 2024 starts on a Friday, getDayAt(0,0) is 25, and
	// fromDate becomes 25 February 2024.
	if (mHelper.isWithinCurrentMonth(0, 0)) { 
	  fromDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth(), mHelper.getDayAt(0, 0));
	} else {
	  int fromYear = mHelper.getYear() - 1900;
	  int fromMonth;
	  if (mHelper.getMonth() == Calendar.JANUARY) {
		fromYear -= 1;
		fromMonth = Calendar.DECEMBER;
	  } else {
		fromMonth = mHelper.getMonth() - 1;
	  }		
	  fromDate = new Date(fromYear, fromMonth,  mHelper.getDayAt(0, 0));
	}
	
	Date toDate;
	// The bottom-right cell is often in the next month; December wraps to January of the following
	// year.
	if (mHelper.isWithinCurrentMonth(5, 6)) {
	  toDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth(), mHelper.getDayAt(5, 6));
	} else {
      int toYear = mHelper.getYear() - 1900;
      int toMonth;
      if (mHelper.getMonth() == Calendar.DECEMBER) {
      	toYear += 1; 
      	toMonth = Calendar.JANUARY;
      } else {
      	toMonth = mHelper.getMonth() + 1;
      }
      
      toDate = new Date(toYear,  toMonth, mHelper.getDayAt(5, 6));
	}
	// The query returns rows with dates between these two midnights inclusive.
	c = dbAdapter.fetchCalendars(fromDate, toDate);
	
	if (c.moveToFirst()) {
	  while (!c.isAfterLast()) {
        DayData dayData = new DayData();
        int moodID = c.getInt(c.getColumnIndex(dbAdapter.KEY_CALENDAR_MOOD));
        // Without a mood map no row is stored in days, so every cell gets an empty DayData from
        // insertProperDayData.
        if (moods != null) {
          MoodData md = moods.get(moodID);
          dayData.setMood(md);
          dayData.setMeds(c.getInt(c.getColumnIndex(dbAdapter.KEY_CALENDAR_MEDS)));
          try {
         	// The stored millis are formatted and parsed back, so the date and its key share the
         	// same text. Keys include HH:mm:ss, so a cell only finds a row whose time is local
         	// midnight.
         	long dateInt = c.getLong(c.getColumnIndex(HIFCalendarDBAdapter.KEY_CALENDAR_DATE));
         	String dateString = getDate(dateInt); 
         	Date date = HIFCalendarDBAdapter.DATEFORMAT.parse(dateString);
            dayData.setDate(date);
            days.put(dateString, dayData);
            
          } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "Error parsing date string");
          }          
        }
        c.moveToNext();
      }
	}
	c.close();
    
    CellItem[][] tmp = new CellItem[6][7];
    // Before any in-month cell is seen, out-of-month cells belong to the previous month; after
    // that, to the next month.
    boolean currentMonthStarted = false;
    for (int i = 0; i < tmp.length; i++) {//For each row in the tmp array
      // This local array hides the days map field inside the loop; insertProperDayData still reads
      // the field.
      int[] days = mHelper.getDigitsForRow(i);//Find the day numbers shown in this row
      for (int j = 0; j < days.length; j++) {//for each day of the row...
        boolean isThisMonth = mHelper.isWithinCurrentMonth(i, j);//Check whether currently processing Date is of this month, or the last|next month
        if (isThisMonth) {
          tmp[i][j] = new CellItem(days[j], true);
          currentMonthStarted = true;
        } else
          tmp[i][j] = new CellItem(days[j]);
        
        insertProperDayData(tmp[i][j], isThisMonth, currentMonthStarted);
      }
    }
    Calendar today = Calendar.getInstance();
    // todayDay stays 0 unless the shown month is the current one. No cell has day 0, so mToday
    // stays null and the decoration is not drawn.
    int todayDay = 0;
    mToday = null;
    if ((mHelper.getYear() == today.get(Calendar.YEAR)) && (mHelper.getMonth() == today.get(Calendar.MONTH))) {
      todayDay = today.get(Calendar.DAY_OF_MONTH);
    }
    // Starts at the top-left cell; each Cell gets its own copy, so moving Bound later leaves
    // earlier cells unchanged.
    Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH + CELL_MARGIN_LEFT, CELL_HEIGHT + CELL_MARGIN_TOP);
    for (int i = 0; i < mCells.length; i++) {
      for (int j = 0; j < mCells[i].length; j++) {
        if (tmp[i][j].isThisMonth()) {
          if ((j == 0) || (j == 6))//for days like Saturday and Sunday 
            mCells[i][j] = new RedCell(tmp[i][j].getDay(), new Rect(Bound), CELL_TEXT_SIZE);
          else 
            mCells[i][j] = new Cell(tmp[i][j].getDay(), new Rect(Bound), CELL_TEXT_SIZE);
        }
        else {
          mCells[i][j] = new GrayCell(tmp[i][j].getDay(), new Rect(Bound), CELL_TEXT_SIZE);
        }
        mCells[i][j].setData(tmp[i][j].getDayData());
        
        // Moves one column right. This happens before the today check, but mToday holds the copied
        // Rect, so its bounds are unaffected.
        Bound.offset(CELL_WIDTH, 0);
        if ((tmp[i][j].getDay() == todayDay) && (tmp[i][j].isThisMonth()))
        {
          mToday = mCells[i][j];
          mDecoration.setBounds(mToday.getBound());
        }
      }

      // After a row, moves down one row height and resets left and right to the first column.
      Bound.offset(0, CELL_HEIGHT);
      Bound.left = CELL_MARGIN_LEFT;
      Bound.right = (CELL_MARGIN_LEFT + CELL_WIDTH);
    }

  }  
  
  public HIFCalendarDBAdapter getDbAdapter() {
	return dbAdapter;
  }

  /**
   * Builds the cell's local-midnight date, choosing the month as initCells does, and attaches the
   * DayData loaded from the database. If none was loaded, it adds a new DayData holding only the
   * date. Example for March 2024: the first cell, 25 with nothing started, gives 25 February; day
   * 3 in the last row gives 3 April.
   */
  private void insertProperDayData(CellItem cellItem, boolean isThisMonth, boolean currentMonthStarted) {
	Date currentDate;
    if (isThisMonth) {
      currentDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth(), cellItem.getDay());
    } else { 
      if (!currentMonthStarted) {
      	/* Days before the current month belong to the previous month */
      	if (mHelper.getMonth() != Calendar.JANUARY) {
        currentDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth() - 1  , cellItem.getDay());
      	} else {
        currentDate = new Date(mHelper.getYear() - 1900 - 1, Calendar.DECEMBER, cellItem.getDay());
      	}
      } else {
        if (mHelper.getMonth() != Calendar.DECEMBER) {
          currentDate = new Date(mHelper.getYear() - 1900, mHelper.getMonth() + 1, cellItem.getDay());
        } else {
          currentDate = new Date(mHelper.getYear() - 1900 + 1, Calendar.JANUARY, cellItem.getDay());
        }
      } 
    }
    String currentDateKey = HIFCalendarDBAdapter.DATEFORMAT.format(currentDate);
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
   * Also stores the time in mRightNow, which getDate returns; goToday and the month methods leave
   * mRightNow unchanged.
   */
  public void setTimeInMillis(long milliseconds) {
    if (mRightNow == null) {
      mRightNow = Calendar.getInstance();
    }
    mRightNow.setTimeInMillis(milliseconds);
    mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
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
   * MonthDisplayHelper moves to January of the next year after December.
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

  public boolean firstDay(int day)
  {
    return day == 1;
  }

  /**
   * Compares against the length of the month currently shown, not today's month.
   */
  public boolean lastDay(int day) {
    return mHelper.getNumberOfDaysInMonth() == day;
  }

  public void goToday()
  {
    Calendar cal = Calendar.getInstance();
    mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
    initCells();
    invalidate();
  }

  public void goMonth(int year, int month)
  {
  }

  public Calendar getDate() {
    return mRightNow;
  }

  /**
   * Only cells dated no later than the current time respond. ACTION_UP hands the cell to the
   * listener; any other action selects that cell and redraws. The super result is returned either
   * way.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.mOnCellTouchListener != null) {
      Calendar c = Calendar.getInstance();
      Date currentTime = c.getTime();

      for (Cell[] week : this.mCells) {
        for (Cell day : week) {
          // Every cell has DayData with a date set by insertProperDayData, so getDate does not
          // return null here.
          if (day.hitTest((int)event.getX(), (int)event.getY()) && !day.getData().getDate().after(currentTime))
          {
	          if (event.getAction() == MotionEvent.ACTION_UP) {
	            this.mOnCellTouchListener.onTouch(day);
	          }
	          else {
	        	  selectSingleDay(this.mCells, day);
	        	  invalidate();
	          }
          }
        }
      }

    }

    return super.onTouchEvent(event);
  }
  
  /**
   * Marks the touched cell selected and clears the selection on every other cell in mCells.
   */
  private void selectSingleDay(Cell[][] cells, Cell day) {
	    for (Cell[] week : this.mCells) {
	      for (Cell singleDay : week) {
	    	if (singleDay == day) {
	    	  singleDay.setSelected(true);
	    	} else {
	    	  singleDay.setSelected(false);
	    	}  
	      }
	    }	
  }
  

  public void setOnCellTouchListener(OnCellTouchListener p) {
    this.mOnCellTouchListener = p;
  }

  /**
   * Titles first, then the cells; the decoration is drawn last so it sits on top of today's cell.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawMonthTitle(canvas);
    drawWeekTitle(canvas);
    for (Cell[] week : this.mCells) {
      for (Cell day : week) {
        day.draw(canvas);
      }
    }

    if ((mDecoration != null) && (mToday != null))
      mDecoration.draw(canvas);
  }
  
  /**
   * Returns the default locale's month name; index 0 is January, matching the helper's zero-based
   * month.
   */
  public String getMonthName(int month) {
	
	DateFormatSymbols dfs = new DateFormatSymbols();
	String[] months = dfs.getMonths();
	
	return months[month];
  }

  private void drawMonthTitle(Canvas canvas) {
    int width = canvas.getWidth();
    // (width % 2) / 2 is always 0 in integer division, so the band spans the full width and the
    // text is centred with its baseline at y 40.
    int dx = (width - width / 2 * 2) / 2;
    int unitWidth = width;
    String date = getMonthName(getMonth());
    float textWidth = this.textPaint.measureText(date);
    canvas.drawRect(dx, 0.0F, dx + width, 40.0F, this.weekdayBGPaint);
    canvas.drawText(date, dx + unitWidth / 2 - (int)textWidth / 2, 40.0F, this.textPaint);
  }

  private void drawWeekTitle(Canvas canvas) {
    int width = canvas.getWidth();
    // Uses the same left margin as CELL_MARGIN_LEFT, so each label centres over its column, with
    // the baseline at 70 inside the 40–80 band.
    int dx = (width - width / 7 * 7) / 2;
    int unitWidth = width / 7;
    for (String day : weekDays) {
      float textWidth = this.textPaint.measureText(day);

      canvas.drawRect(dx, 40.0F, dx + width / 7, 80.0F, this.weekdayBGPaint);
      canvas.drawText(day, dx + unitWidth / 2 - (int)textWidth / 2, 70.0F, this.textPaint);
      dx += width / 7;
    }
  }

  /**
   * The flag lets onAttachedToWindow reopen the same adapter if the view is attached again.
   */
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    dbAdapter.close();
    mDbClosed = true;
  }

  private boolean mDbClosed = false;

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mDbClosed) {
      dbAdapter.open();
      mDbClosed = false;
    }
  }

  public Cell getToday() {
    return this.mToday;
  }

  /**
   * Weekend days of the shown month; sets its own colour on the inherited mPaint.
   */
  private class RedCell extends Cell {
    public RedCell(int dayOfMon, Rect rect, float s) {
      super(dayOfMon, rect, s);
      this.mPaint.setColor(-1145372672);
    }
  }

  /**
   * Days shown from the previous or next month.
   */
  public class GrayCell extends Cell
  {
    public GrayCell(int dayOfMon, Rect rect, float s)
    {
      super(dayOfMon, rect, s);
      this.mPaint.setColor(Color.GRAY);
    }

  }

  /**
   * Called with the touched cell on ACTION_UP, and only for cells dated no later than now.
   */
  public static abstract interface OnCellTouchListener
  {
    public abstract void onTouch(Cell paramCell);
  }
}
