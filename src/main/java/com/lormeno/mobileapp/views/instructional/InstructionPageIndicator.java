/*
 * Each dot takes a cell one spacing wide, and the dp sizes are turned into pixels once at
 * construction. A new count remeasures as well as redraws, since the width depends on it; a new
 * current item only redraws.
 */
package com.lormeno.mobileapp.views.instructional;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Row of dots below the instructional pages, one per page, with the current page's dot filled.
 */
public class InstructionPageIndicator extends View {

	private static final float DOT_RADIUS_DP = 4;
	private static final float DOT_SPACING_DP = 12;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private int mItemCount;
	private int mCurrentItem;

	public InstructionPageIndicator(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = DOT_RADIUS_DP * density;
		mSpacing = DOT_SPACING_DP * density;
	}

	public void setItemCount(int itemCount) {
		mItemCount = itemCount;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		mCurrentItem = currentItem;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the spacing is 24 px, so three dots need 72 px by 24 px, plus padding.
		int width = (int) (mItemCount * mSpacing + getPaddingLeft() + getPaddingRight());
		int height = (int) (mSpacing + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This is the centre of the first cell, with the row centred on the full width: 3 dots in
		// 100 px give (100-72)/2+12 = 26, then 50 and 74.
		float x = (getWidth() - mItemCount * mSpacing) / 2 + mSpacing / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mItemCount; i++) {
			// A current item outside 0..count-1 leaves every dot gray.
			mPaint.setColor(i == mCurrentItem ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * mSpacing, y, mRadius, mPaint);
		}
	}
}
