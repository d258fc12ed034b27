/*
 * Button that shows the label of a chosen option. A string is taken as an option ID and looked up
 * in the options metadata, while config data supplies the initial text and placeholder.
 * mPickerText remembers the last text passed to setText, so getText returns that text.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PickerButtonComponent extends ButtonComponent {

    /**
     * Last text given to setText. getText returns this, not the text view's contents.
     */
    private String mPickerText;

    public PickerButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public PickerButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public PickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PickerButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(String text) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setText()", text, "---");

        if (mTextView != null) {
            // Resets the text color to mTextColor on every call, before the parent sets the text.
            mTextView.setTextColor(mTextColor);
        }
        mPickerText = text;
        super.setText(text);
    }

    @Override
    public String getText() {
        return mPickerText;
    }

    @Override
    protected void setStretchImage(boolean fullImage) {
        ComponentUtilities.stretchImage(mImageView, true);
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        if (mTextView == null) {
            initializeComponent();
        }

        String text = "";
        if (data instanceof String) {
            String returnedId = (String) data;
            boolean textFound = false;

            // Now find the selected text for the ID from the options
            //    see if we have the REST dropdown meta data for one....
            Object o = getMetaDataObject("options");

            // Matching ignores case and stops at the first hit, and an empty ID never matches. For
            // options containing value 2 with label Medium, the data "2" shows Medium and stores 2
            // as selectedOptionId.
            if (o instanceof ConfigRESTDropdown) {
                ConfigRESTDropdown restDrop = (ConfigRESTDropdown) o;
                if (restDrop.options != null) {
                    for (ConfigRESTDropdownOption option : restDrop.options) {
                        if (!TextUtils.isEmpty(returnedId) && returnedId.equalsIgnoreCase(option.value)) {
                            textFound = true;
                            setMetaData("selectedOptionId", returnedId);
                            text = option.label;
                            break;
                        }
                    }
                }
            } else {
                // Without options metadata the ID is stored unchecked. With options but no match,
                // selectedOptionId keeps its old value.
                setMetaData("selectedOptionId", returnedId);
            }

            // An unmatched ID is shown as it is and goes through translateDataFormat just like a
            // found label.
            if (!textFound) {
                // We weren't able to find the text for the selected ID
                text = returnedId;
            }
            translateDataFormat(text);
        } else {
            if (data instanceof ConfigJsonBaseData) {

                ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;

                text = getTextFromConfig(baseData);
                setupPlaceHolderText(baseData, mTextView);

                // A placeholder color other than 0 or black returns early, leaving the text view
                // as setupPlaceHolderText left it.
                if ( mPlaceHolderTextColor != 0 && mPlaceHolderTextColor != Color.BLACK ) {
                    return;
                }
            }

            // Null and other non-string data end up here with empty text.
            mTextView.setTextColor(mTextColor);
            mTextView.setText(text);
        }
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");

        clearTextView();
    }
}
