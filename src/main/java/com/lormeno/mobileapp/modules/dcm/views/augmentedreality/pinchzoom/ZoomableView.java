/*
 * An ImageView drawn entirely through its own image matrix. resetMatrix sets a centred starting
 * scale whenever the bitmap, the default scale mode or the view size changes. The pinch and drag
 * detectors then post further changes onto that same matrix, so every reset discards the user's
 * zoom and pan. An area size passed with the bitmap is used instead of the view's own size,
 * including before layout.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose picture the user pinches to zoom and drags to pan while the view is enabled.
 * The picture starts centred, scaled by the default scale mode.
 */
public class ZoomableView extends ImageView {
    /**
     * Scaled so the whole picture fits inside the area, leaving empty space on one axis unless the
     * aspect ratios match.
     */
    public static final int DEFAULT_SCALE_FIT_INSIDE = 0;
    /** Scaled so the picture covers the whole area. */
    public static final int DEFAULT_SCALE_FILL = 2;

    private Matrix mMatrix = new Matrix();
    private int mDefaultScale = DEFAULT_SCALE_FIT_INSIDE;
    private int mAreaWidth;
    private int mAreaHeight;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mPanDetector;

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw with mMatrix exactly as set, which the
        // gestures below rely on.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point under the fingers in place.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mPanDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /**
     * @param defaultScale DEFAULT_SCALE_FIT_INSIDE, DEFAULT_SCALE_FILL, or 1 for the original size
     */
    public void setDefaultScale(int defaultScale) {
        mDefaultScale = defaultScale;
        resetMatrix();
    }

    /**
     * Shows the bitmap placed in an area of the given size, for use before the view is laid out.
     */
    public void setImageBitmap(Bitmap bitmap, int areaWidth, int areaHeight) {
        // Once these are above zero, they take precedence over the laid-out size in every later
        // reset.
        mAreaWidth = areaWidth;
        mAreaHeight = areaHeight;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Each new bitmap starts again from the default placement.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout and resizing also reset the matrix, which drops any zoom and pan.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // Both detectors see every event, so a pinch and a drag can act in the same gesture.
        // Returning true keeps the rest of the gesture coming.
        mPanDetector.onTouchEvent(event);
        return true;
    }

    private void resetMatrix() {
        int areaWidth = mAreaWidth > 0 ? mAreaWidth : getWidth();
        int areaHeight = mAreaHeight > 0 ? mAreaHeight : getHeight();
        // Nothing can be placed before a drawable exists and an area size is known; the next
        // bitmap or size change tries again.
        if (getDrawable() == null || areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        float bmpWidth = getDrawable().getIntrinsicWidth();
        float bmpHeight = getDrawable().getIntrinsicHeight();
        float scale = 1f;
        if (mDefaultScale == DEFAULT_SCALE_FIT_INSIDE) {
            // Take a 400x200 picture in a 300x300 area. Fit gives min(0.75, 1.5) = 0.75, a 300x150
            // image shifted 75 down. Fill gives 1.5, a 600x300 image shifted 150 left. Any other
            // mode keeps scale 1.
            scale = Math.min(areaWidth / bmpWidth, areaHeight / bmpHeight);
        } else if (mDefaultScale == DEFAULT_SCALE_FILL) {
            scale = Math.max(areaWidth / bmpWidth, areaHeight / bmpHeight);
        }
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((areaWidth - bmpWidth * scale) / 2, (areaHeight - bmpHeight * scale) / 2);
        setImageMatrix(mMatrix);
    }
}
