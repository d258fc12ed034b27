/*
 * Turns the text component into a centred label that ignores incoming data and click listeners.
 * Its initializeComponent builds the same full-size TextView but applies only the text colour, end
 * ellipsis, centring and typeface, leaving out the parent's size, padding and link settings.
 * setText falls back to the stored display text when given an empty value.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class TextLabelComponent extends TextComponent {

    public TextLabelComponent(Context context, String MCDDataType) {
        super(context, MCDDataType);
    }

    public TextLabelComponent(Context context, String MCDDataType, String MBOID, int componentContentWidth, int componentContentHeight) {
        super(context, MCDDataType, MBOID, componentContentWidth, componentContentHeight);
    }

    public TextLabelComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLabelComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextLabelComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    @Override
    protected void setTextGravity() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTextGravity()", "---");
        }

        if (mTextView != null) {
            //	Always center text on labels
            mTextView.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        // Data is never applied here; the call only ensures the TextView exists, so content comes
        // from setText alone.
        if (mTextView == null) {
            initializeComponent();
        }
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

        if (mTextView == null) {
            mTextView = new TextView(mContext);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            addView(mTextView, params);
            bringChildToFront(mTextView);
        }

        mTextView.setTextColor(mTextColor);
        // Text too long for the view is cut at the end with an ellipsis.
        mTextView.setEllipsize(TextUtils.TruncateAt.END);

        setTextGravity();
        setTypeFace(mTextView);
    }

    /**
     * Blocks listeners on the component itself only. TextComponent.setText can still attach a tap
     * action to the inner TextView.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        //	Never allow the parents click listener to be set.
    }

    @Override
    public void setText(String data) {
        // The parent runs first with the given value. For empty data a second pass renders
        // mDisplayText and rebinds any data-type tap action to it, so setText('') shows
        // mDisplayText.
        super.setText(data);

        if (TextUtils.isEmpty(data)) {
            super.setText(mDisplayText);
        }
    }

}//end TextLabelComponent class
