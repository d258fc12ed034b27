/*
 * Button whose visibility follows its data: non-empty content shows it, and anything else hides
 * it.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/*
 * Button that stays hidden until it receives non-empty content.
 */
public class ExternalButtonComponent extends ButtonComponent {

    public ExternalButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public ExternalButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public ExternalButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExternalButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // The button is initially hidden; it is shown once non-empty data is set.
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        if (mTextView == null) {
            initializeComponent();
        }

        // Starts out as empty, so null and any other data type fall through to hiding the button.
        boolean empty = true;

        if (data instanceof String) {
            // A plain string becomes the content value even when it is empty, and its emptiness
            // alone decides visibility. The label text is not touched on this path.
            mContentValue = (String) data;

            empty = TextUtils.isEmpty(mContentValue);
        }
        else if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;

            // For config data the stored content value changes only when the display text is
            // non-empty, but the label is set from getDisplayTextFromData either way.
            empty = TextUtils.isEmpty(baseData.mDisplayText);
            if (!empty) {
                mContentValue = baseData.mDisplayText;
            }

            String text = getDisplayTextFromData(baseData);
            setText(text);
        }

        // INVISIBLE, rather than GONE, keeps the button's space in the layout while it is hidden.
        if (!empty) {
            this.setVisibility(View.VISIBLE);
        }
        else {
            this.setVisibility(View.INVISIBLE);
        }
    }
}
