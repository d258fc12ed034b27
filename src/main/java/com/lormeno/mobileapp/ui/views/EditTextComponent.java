/*
 * Wraps an Android EditText in a component that takes its look from a theme and its value,
 * keyboard type and placeholder from config data. setTheme stores color, size and alignment in
 * fields. initializeComponent lazily creates the EditText, picks a single- or multi-line layout
 * from mDataType and applies those fields. updateComponentData then sets the input type, password
 * masking and either the text or the hint, creating the EditText first if it is missing; setText
 * and clear do nothing until it exists.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class EditTextComponent extends ViewComponent {

    /**
     * Keyboard kinds matched against mKeyboardTypeInt in updateComponentData: 0 normal text, 1
     * email, 2 numeric. The switch there uses the literal values, so these must stay in step with
     * it.
     */
    public static final int INPUT_HINT_NORMAL = 0;
    public static final int INPUT_HINT_EMAIL = 1;
    public static final int INPUT_HINT_NUMERIC = 2;

    protected EditText mEditTextView;

    /**
     * Styling held until initializeComponent applies it to the EditText, and setTheme overwrites
     * all four when given theme data. mTextSize is in sp, as setTextSize(int) reads it. A hint
     * color of 0 is fully transparent until a theme sets one.
     */
    protected int mTextColor = Color.BLACK;
    protected String mPlaceHolderText = "";
    protected int mPlaceHolderTextColor = 0;
    protected int mTextSize = 14;

    /**
     * Exact, case-sensitive column name or tag that turns the field into a masked password input.
     */
    private static final String PASSWORD = "Password";

    public EditTextComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public EditTextComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public EditTextComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        // The placeholder read from XML attributes here is later replaced by the config
        // placeholder in updateComponentData.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);
        if (typedArray != null) {
            // placeholder text attribute of the ComponentView styleable
            mPlaceHolderText = typedArray.getString(8);
        }
    }

    @Override
    public void setTheme(Object theme) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTheme()", theme, "---");

        if (theme instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData themeData = (ConfigJsonThemeData) theme;
            mPlaceHolderTextColor = ColorUtils.parseMCDColor(themeData.colorPlaceholderText);
            mTextColor = ColorUtils.parseMCDColor(themeData.colorText);
            // The theme text size arrives in pixels, is scaled by the screen ratio and is
            // converted to sp, matching how setTextSize(int) reads mTextSize.
            mTextSize = ViewUtilities.pixelsToSp(mContext, ViewUtilities.adjustTextPxByRatio(themeData.textSize));
            mTextAlignment = ComponentUtilities.parseTextAlignment(themeData.textAlignH);
        }

        super.setTheme(theme);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");

        final InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The EditText is built only once. Later calls skip creation and only reapply the styling,
        // listeners and typeface below, so calling this again after a theme change refreshes the
        // look.
        if (mEditTextView == null) {
            mEditTextView = new EditText(mContext);

            int height = LayoutParams.MATCH_PARENT;
            // A TextBox gets the single-line text class, wraps its height and sits vertically
            // centered. Every other type gets the multi-line flag and fills the component's
            // height.
            if ( "TextBox".equalsIgnoreCase(mDataType) ) {
                mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                height = LayoutParams.WRAP_CONTENT;
            }
            else {
                mEditTextView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            if ( "TextBox".equalsIgnoreCase(mDataType) ) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
            addView(mEditTextView, layoutParams);
        }

        mEditTextView.setTextColor(mTextColor);
        mEditTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
        mEditTextView.setTextSize(mTextSize);
        mEditTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        mEditTextView.setHintTextColor(mPlaceHolderTextColor);

        mEditTextView.setCursorVisible(false);
        // The cursor and soft keyboard follow focus: both are shown when the field gains focus and
        // hidden, using its window token, when it loses it. The cursor starts hidden because the
        // field is not focused yet.
        mEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    mEditTextView.setCursorVisible(true);
                    inputMethodManager.showSoftInput(mEditTextView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mEditTextView.setCursorVisible(false);
                    inputMethodManager.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
                }
            }
        });
        mEditTextView.setCursorVisible(false);

        mEditTextView.setFocusable(true);
        mEditTextView.setFocusableInTouchMode(true);
        mEditTextView.setBackgroundColor(Color.TRANSPARENT);

        // Taps anywhere on the surrounding component, padding included, become a focus request on
        // the EditText, which in turn fires the focus listener above.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditTextView.requestFocus();
            }
        });

        setTypeFace(mEditTextView);
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        if (mEditTextView == null) {
            initializeComponent();
        }

        if (data instanceof String) {
            mEditTextView.setText((String) data);
        } else if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;
            if (DebugLog.isInDebugMode()) DebugLog.d("baseData.mKeyboardTypeInt",baseData.mKeyboardTypeInt);
            // This replaces the input type chosen at creation. The default branch drops the
            // multi-line flag, which is why a TextArea is switched back to multi-line right after.
            switch (baseData.mKeyboardTypeInt) {
                // INPUT_HINT_EMAIL
                case 1: {
                    mEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    mEditTextView.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                break;
                // INPUT_HINT_NUMERIC
                case 2: {
                    mEditTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
                // INPUT_HINT_NORMAL
                default:
                    mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
            if ( "TextArea".equalsIgnoreCase(mDataType) ) {
                mEditTextView.setSingleLine(false);
            }

            // A column named exactly Password masks the input. This call runs after the keyboard
            // switch so that its input type wins.
            checkPasswordField(baseData.mColName);

            mPlaceHolderText = baseData.mPlaceholderText;

            // Existing display text is shown as the value. Otherwise the config placeholder
            // becomes the hint, so a field that has a value gets no hint set here.
            if (!TextUtils.isEmpty(baseData.mDisplayText)) {
                mEditTextView.setText(baseData.mDisplayText);
            } else {
                mEditTextView.setHint(mPlaceHolderText);
            }
        }
    }

    @Override
    public void setText(String data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setText()", data, "---");
        if (mEditTextView != null) {
            mEditTextView.setText(data);
        }
    }

    @Override
    public String getText() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getText()");
        // Falls back to the base class text when the EditText has not been created or returns no
        // Editable.
        String returnData = super.getText();

        if (mEditTextView != null) {
            Editable text = mEditTextView.getText();
            if (text != null) {
                returnData = text.toString();
            }
        }
        if (DebugLog.isInDebugMode()) DebugLog.v("---", returnData);

        return returnData;
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");
        if (mEditTextView != null) {
            // Clearing restores the default value when one is set, instead of always emptying the
            // field. Nothing happens before the EditText exists.
            if (TextUtils.isEmpty(mDefaultValue)) {
                mEditTextView.setText("");
            } else {
                mEditTextView.setText(mDefaultValue);
            }
        }
    }

    @Override
    public String getPlaceholderText() {
        return mPlaceHolderText;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        // A tag that is not a string only reaches the base class. A string tag can switch on
        // password mode the same way a column name does.
        if (tag instanceof String) {
            checkPasswordField((String) tag);
        }
    }

    /**
     * Expects mEditTextView to exist. The sans-serif typeface is set after the password input
     * type, because that input type switches the face to monospace on Android.
     */
    private void checkPasswordField(String tag) {
        if (PASSWORD.equals(tag)) {
            mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEditTextView.setTypeface(Typeface.SANS_SERIF);
        }
    }
}
