/*
 * Image button that gives visual feedback on touch. While a pointer is down, moving or hovering,
 * it swaps in a selected image or tints an overlay. On any other action it restores the normal
 * background and image. The image is always stretched to fill.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageButtonComponent extends ButtonComponent {

    /**
     * Cached tint for the selected state. Its start value WHITE is negative as an int, so the
     * first press computes the tint. The computed alpha of 33 keeps it positive, so it is reused
     * on later touches.
     */
    private int mSelectedColor = Color.WHITE;

    public ImageButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public ImageButtonComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    public ImageButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public ImageButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_HOVER_MOVE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_HOVER_ENTER:
                        // Preference order: a selected-state image URL first, then a default gray
                        // overlay when no selected color is set, then an overlay tinted from the
                        // selected color.
                        if (!TextUtils.isEmpty(mImageBackgroundSelectedUrl)) {
                            setupImage(mImageBackgroundSelectedUrl);
                        } else if (mBackgroundColorSelected == 0) { // no selected color defined
                            if (mOverlayView != null) {
                                // translucent gray overlay
                                mOverlayView.setBackgroundColor(0x33949494);
                            }
                        } else {
                            if (mOverlayView != null) {
                                if (mSelectedColor <= 0) {
                                    // Keeps the selected color's RGB at an alpha of 33 out of 255.
                                    // For 0xFF3366CC the channels are 0x33, 0x66 and 0xCC, and the
                                    // tint becomes 0x213366CC.
                                    int selectValue = 33;
                                    int red = (mBackgroundColorSelected >> 16) & 0xFF;
                                    int green = (mBackgroundColorSelected >> 8) & 0xFF;
                                    int blue = (mBackgroundColorSelected) & 0xFF;
                                    mSelectedColor = Color.argb(selectValue, red, green, blue);
                                }
                                mOverlayView.setBackgroundColor(mSelectedColor);
                            }
                        }
                        break;
                    // Covers up, cancel and every other action: the overlay is cleared and the
                    // normal background color and image are set again.
                    default:
                        if (mOverlayView != null) {
                            mOverlayView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        setupBackground(mBackgroundColor);
                        setupImage(mImageBackgroundUrl);
                        break;
                }

                // Returning false leaves the event unconsumed, so click handling on the button
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void setStretchImage(boolean fullImage) {
        // Ignores the argument and always stretches.
        ComponentUtilities.stretchImage(mImageView, true);
    }
}
