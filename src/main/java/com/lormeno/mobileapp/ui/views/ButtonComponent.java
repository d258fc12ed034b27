/*
 * Turns a text component into a pressable button. A full-size overlay view drawn over the content
 * tints the button when it is disabled, and a touch listener swaps the background while a finger
 * or pointer is on it. initializeComponent builds that overlay, and it must run before setEnabled
 * for any type other than btn_optin_submit, because setActive paints the overlay. setEnabled keeps
 * the mEnabled flag, the touch feedback, the disabled look and the click listener in step.
 * setButtonSelected switches the background and text colors.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ButtonComponent extends  TextComponent {

    // Constants
    public static final int BUTTON_DISABLED_COLOR = (0x5AABABAB);

    /**
     * Darkening fraction used for the pressed background when no selected color is set. Each RGB
     * channel is scaled by 1 - 0.25, so a red of 200 becomes 150.
     */
    public static final double FRACTION = 0.25;

    protected boolean mEnabled;
    /**
     * Full-size child drawn above the content. Its background is either BUTTON_DISABLED_COLOR or
     * transparent.
     */
    protected View mOverlayView;

    public ButtonComponent(Context context, String dataType) {
		super(context, dataType);
	}

    public ButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

	public ButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public ButtonComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

        super.initializeComponent();

        // The null check stops repeated calls, such as the one from updateComponentData, from
        // stacking a second overlay.
        if (mOverlayView == null) {
            mOverlayView = new View(mContext);
            FrameLayout.LayoutParams darkViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(mOverlayView, darkViewLayoutParams);
            // Moves the overlay to the end of the child order so it draws over every other child.
            bringChildToFront(mOverlayView);
        }
        mOverlayView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

        resetButtonOverlay();

    }

    @Override
    protected void init() {
        // Does not call the superclass init. It only forces the size flag and turns on press
        // feedback.
        bForceHeightWidth = true;
        setupOnTouchListener(true);
    }

    @Override
    public void clear() {
        // Buttons keep their content; nothing to clear.
    }

    private void resetButtonOverlay() {
        mOverlayView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
    }


    private void setupOnTouchListener(boolean enabled) {
        if (enabled) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Press, move and hover actions show the pressed background. Every other
                    // action, such as ACTION_UP or ACTION_CANCEL, restores the normal one.
                    switch (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_HOVER_ENTER:
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_HOVER_EXIT:
                        case MotionEvent.ACTION_HOVER_MOVE:
                            // A selected color of 0 means none is set, so the normal color
                            // darkened by FRACTION is used instead.
                            if (mBackgroundColorSelected != 0) {
                                setupBackground(mBackgroundColorSelected);
                            } else {
                                setupBackground(ComponentUtilities.changeColor(mBackgroundColor, FRACTION, false));
                            }
                            break;
                        default:
                            setupBackground(mBackgroundColor);
                            break;

                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling, including click detection, still runs.
                    return false;
                }
            }); // end of OnTouch Listener
        } else {
            setOnTouchListener(null);
        }

    }


    @Override
    protected void setTextGravity() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTextGravity()", "---");
        }

        if (mTextView != null) {
            // Passing true adds vertical centering to the horizontal alignment; for example, right
            // becomes RIGHT | CENTER_VERTICAL.
            mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
        }
    }

    @Override
	protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

		// Initializes first when no text view exists yet, because the non-String branch writes to
		// mTextView directly.
		if (mTextView == null)  {
		    initializeComponent();
		}

        String btnText = "";
        // A String goes through setText and config data is reduced to its text. Any other object,
        // including null, sets empty text.
        if (data instanceof String) {
            setText((String) data);
        } else {
            if (data instanceof ConfigJsonBaseData) {
                btnText = getTextFromConfig((ConfigJsonBaseData) data);
            }

            mTextView.setText(btnText);
        }

	}

    /**
     * Returns the display text, or the placeholder when the display text is null or empty. Only a
     * real display text is stored in mContentValue, so a placeholder never counts as content.
     */
    protected String getTextFromConfig(ConfigJsonBaseData data) {

        String value = data.mDisplayText;
        if (TextUtils.isEmpty(value)) {
            value = data.mPlaceholderText;
        } else {
            mContentValue = data.mDisplayText;
        }
        return value;
    }

    @Override
    protected void setStretchImage(boolean stretchImage) {
        // This will force the image to have the FULL aspect ratio,
        // and it will NOT stretch
        ComponentUtilities.stretchImage(mImageView, false);
    }

    @Override
    protected String getDisplayTextFromData(ConfigJsonBaseData data) {
        // Falls back to the config label when the inherited display text is null or empty.
        String btnText = super.getDisplayTextFromData(data);

        if (TextUtils.isEmpty(btnText)) {
            btnText = data.mLabel;
        }

        return btnText;
    }

    @Override
    public void setButtonSelected(boolean isSelected) {
        if (isSelected) {
            setupBackground(mBackgroundColorSelected);
            mTextView.setTextColor(mTextSelectedColor);
        } else {
            setupBackground(mBackgroundColor);
            mTextView.setTextColor(mTextColor);
        }
        setSelected(isSelected);
    }



    @Override
    public void setEnabled(boolean enabled) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setEnabled()", enabled, "---");
        }

        mEnabled = enabled;

        // Touch feedback, the visual state and the click listener change together, so a disabled
        // button stops reacting to presses and clicks.
        setupOnTouchListener(enabled);

        setActive(enabled);

        if (enabled) {
            resetOnClickListener();
        } else {
            removeOnClickListener();
        }
    }

    /**
     * Returns the stored flag. super.setEnabled is not called, so setEnabled leaves the View's
     * built-in enabled state unchanged.
     */
    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * btn_optin_submit buttons fade to 25% opacity, with the alpha set on the view and on its
     * image and text children. Every other type is tinted through the overlay and cleared back to
     * transparent on enable.
     */
    private void setActive(boolean enabled) {
        if (enabled) {
            if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType)) {
                setAlpha(1.0f);
                if (mImageView != null) {
                    mImageView.setAlpha(1.0f);
                }
                if (mTextView != null) {
                    mTextView.setAlpha(1.0f);
                }
            } else {
                resetButtonOverlay();
            }
        } else {
            if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType)) {
                setAlpha(0.25f);
                if (mImageView != null) {
                    mImageView.setAlpha(0.25f);
                }
                if (mTextView != null) {
                    mTextView.setAlpha(0.25f);
                }
            } else {
                mOverlayView.setBackgroundColor(BUTTON_DISABLED_COLOR);
            }
        }
    }

}
