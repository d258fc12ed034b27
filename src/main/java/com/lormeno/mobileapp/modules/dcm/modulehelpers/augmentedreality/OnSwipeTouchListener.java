/*
 * Feeds every touch on a view to a GestureDetector and maps a fling to exactly one of four
 * abstract swipe callbacks. The detector is created on the first touch. The larger of the fling's
 * horizontal and vertical displacement picks the axis. Both the distance and the velocity on that
 * axis must exceed 100 for a callback to fire; otherwise the fling is not consumed.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipe callbacks in the fling's main direction.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Pixels of travel and pixels per second on the chosen axis. Both must be strictly exceeded;
     * equal values do not fire.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetector mGestureDetector;

    public abstract void onSwipeTop();

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onSwipeBottom();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector needs a Context, which comes from the first touched view, so it is built
        // then and reused for every later event.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event makes onTouch return true, so the view keeps
                    // delivering the rest of the gesture and the fling can be recognised.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The start event can be null when the detector never saw the down. Without it
                    // no displacement exists, so the fling is ignored.
                    if (e1 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // Ties go to the vertical branch. With dx=150 and dy=-150, the fling is tested
                    // as vertical and fires onSwipeTop if velocityY is past 100.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (Math.abs(dx) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (dx > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            return true;
                        }
                    } else if (Math.abs(dy) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (dy > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        return mGestureDetector.onTouchEvent(event);
    }
}
