/*
 * Holds the overlay's transform as four plain fields, not a matrix: scale, angle in degrees, and
 * the offset of the bitmap's centre. The getters hand these out, and the five-argument setBitmap
 * restores them. A pinch multiplies the scale, and a drag moves the offset. A change in the angle
 * of the line between the first two pointers turns the bitmap. onDraw rebuilds the canvas
 * transform from the fields on every frame.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Draws a bitmap that the user pinches to scale, twists with two fingers to rotate and drags to
 * move while the view is enabled. The position is the offset of the bitmap's centre from the
 * view's centre, the angle is in degrees.
 */
public class ZoomableRotateView extends View {
    private Bitmap mBitmap;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float mScale = 1f;
    private float mAngle;
    private float mPosX;
    private float mPosY;
    /**
     * The angle of the two-finger line at the previous event, in degrees. Each move turns it into
     * a rotation delta.
     */
    private float mLastTouchAngle;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mMoveDetector;

    public ZoomableRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale is multiplied by each pinch step and has no bounds.
                mScale *= detector.getScaleFactor();
                invalidate();
                return true;
            }
        });
        mMoveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so
                // subtracting them moves the bitmap with the finger.
                mPosX -= distanceX;
                mPosY -= distanceY;
                invalidate();
                return true;
            }
        });
    }

    /**
     * Replaces the bitmap and keeps the current scale, angle and position.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, float scale, float angle, float posX, float posY) {
        mScale = scale;
        mAngle = angle;
        mPosX = posX;
        // The fields are set before the bitmap, so the invalidate in setBitmap draws the restored
        // pose.
        mPosY = posY;
        setBitmap(bitmap);
    }

    public float getScale() {
        return mScale;
    }

    public float getAngle() {
        return mAngle;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        if (event.getPointerCount() >= 2) {
            float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                    event.getX(1) - event.getX(0)));
            // Only move events add rotation. On a pointer-down the angle is just recorded, so a
            // second finger landing does not make the bitmap jump.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The delta is not wrapped. Going from 179 to -179 adds -358 degrees, which draws
                // the same as +2.
                mAngle += touchAngle - mLastTouchAngle;
                invalidate();
            }
            mLastTouchAngle = touchAngle;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.save();
            // Order matters. The canvas moves to the view centre plus the offset, then rotates and
            // scales about that point, and the bitmap is drawn centred on it.
            canvas.translate(getWidth() / 2f + mPosX, getHeight() / 2f + mPosY);
            canvas.rotate(mAngle);
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
            canvas.restore();
        }
    }
}
