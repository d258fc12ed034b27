/*
 * Holds one day cell's bounds, day number, paints, data and selection, and draws it through the
 * static draw of the How I Feel module's Cell. The mood and the meds mark come from mData, and
 * hitTest decides whether a touch falls on this cell.
 */
package com.lormeno.mobileapp.modules.howifeelexercise.extras;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day of the month grid, drawn like the How I Feel calendar's cells. Subclasses change the
 * number colour through mPaint.
 */
public class Cell {
  protected Rect mBound;
  protected int mDayOfMonth;
  protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
  private Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private DayData mData;
  private boolean mSelected;

  public Cell(int dayOfMon, Rect rect, float textSize) {
    mDayOfMonth = dayOfMon;
    // The Rect is stored as given, so a caller that later changes it also moves the cell.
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

  /**
   * Rect.contains counts the left and top edges as inside but not the right and bottom ones, so a
   * touch on a shared border goes to only one cell.
   */
  public boolean hitTest(int x, int y) {
    return mBound.contains(x, y);
  }

  public void draw(Canvas canvas) {
    // With no data the cell draws with a null mood and no meds mark.
    com.lormeno.mobileapp.modules.howifeel.extras.Cell.draw(canvas, mBound, mDayOfMonth, mPaint, mMarkPaint,
        mData == null ? null : mData.getMood(), mData != null && mData.isMeds(), mSelected);
  }
}
