/*
 * Shows a text value inside a single full-size TextView, styled from the theme and page config,
 * and attaches a tap action chosen by its data type. The constructors set black placeholder and
 * selected colours, and setTheme may replace them before the base class handles the rest of the
 * theme. initializeComponent creates the TextView once and restyles it on every call.
 * updateComponentData copies display texts from config data and passes the resolved text to
 * setText, which renders it as HTML and binds an address, email or phone action. clear and
 * clearTextView reset the view to a dropdown default label or to the placeholder text.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class TextComponent extends ViewComponent {

    protected TextView mTextView;
    /**
     * Parsed from the theme's selected-text colour in setTheme; black until then.
     */
    protected int mTextSelectedColor;
    /**
     * A value of 0 makes setupPlaceHolderText skip showing the placeholder, and makes
     * clearTextView show it without recolouring.
     */
    protected int mPlaceHolderTextColor;
    /**
     * Every constructor sets it to empty. It is later replaced by the styled attribute read in
     * init or by page config in setupPlaceHolderText.
     */
    protected String mPlaceHolderText;

    public TextComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
        mTextSelectedColor = Color.BLACK;
        mPlaceHolderTextColor = Color.BLACK;
        mPlaceHolderText = "";
    }

    public TextComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSelectedColor = Color.BLACK;
        mPlaceHolderTextColor = Color.BLACK;
        mPlaceHolderText = "";
    }

    public TextComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSelectedColor = Color.BLACK;
        mPlaceHolderTextColor = Color.BLACK;
        mPlaceHolderText = "";
    }

    public TextComponent(Context context, String MCDDataType) {
        super(context, MCDDataType);
        mTextSelectedColor = Color.BLACK;
        mPlaceHolderTextColor = Color.BLACK;
        mPlaceHolderText = "";
    }

    public TextComponent(Context context, String MCDDataType, String mboid, int componentContentWidth, int componentContentHeight) {
        super(context, MCDDataType, mboid, componentContentWidth, componentContentHeight);
        mTextSelectedColor = Color.BLACK;
        mPlaceHolderTextColor = Color.BLACK;
        mPlaceHolderText = "";
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);

        if(ta != null) {
            // getString returns null when the attribute is not set, so mPlaceHolderText can be
            // null after this line.
            mPlaceHolderText = ta.getString(8);
            ta.recycle();
        }
    }

    @Override
    public void setTheme(Object data)
    {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "setTheme()", data, "---");

        if(data instanceof  ConfigJsonThemeData) {
            ConfigJsonThemeData themeData = (ConfigJsonThemeData)data;
            mPlaceHolderTextColor = ColorUtils.parseMCDColor(themeData.colorPlaceholderText);
            mTextSelectedColor = ColorUtils.parseMCDColor(themeData.colorTextSelected);
        }

        // Data that is not theme data skips the colour parsing but is still passed on to the base
        // class.
        super.setTheme(data);
    }

    @Override
    protected void initializeComponent() {

        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "initializeComponent()", "---");

        // The view is created only once. The styling below runs on every call, so calling again
        // after the colour, size or padding changes restyles the existing view.
        if (mTextView == null) {
            mTextView = new TextView(mContext);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            addView(mTextView, params);
            // Brought to the front so it draws above any children added earlier.
            bringChildToFront(mTextView);
        }

        mTextView.setTextColor(mTextColor);
        mTextView.setLinkTextColor(mTextColor);
        mTextView.setLinksClickable(true);
        mTextView.setTextSize(mTextSize);
        mTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

        // setTextGravity needs mTextView to be non-null, so it must run after the creation above.
        setTextGravity();
        setTypeFace(mTextView);
    }

    @Override
    protected void updateComponentData(Object data) {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "updateComponentData()", data, "---");

        if (mTextView == null) {
            initializeComponent();
        }

        String text = "";

        if (data instanceof String) {
            // String data goes to translateDataFormat and does not reach setText here.
            translateDataFormat((String) data);
        }
        else {
            if (data instanceof ConfigJsonBaseData) {

                ConfigJsonBaseData customData = (ConfigJsonBaseData) data;

                // The display texts are overwritten only when the new display text is non-empty.
                // An empty one keeps the previous texts, but the view text still becomes the empty
                // string.
                if (TextUtils.isEmpty(customData.mDisplayText) == false) {
                    mContentValue = customData.mDisplayText;
                    mDisplayText = customData.mDisplayText;
                    mDisplayTextSelected = customData.mDisplayTextSelected;
                }

                text = getDisplayTextFromData(customData);
                // setupPlaceHolderText briefly shows the placeholder in its colour. The next line
                // restores mTextColor and setText then replaces the visible text, so only
                // mPlaceHolderText is kept for clearTextView.
                setupPlaceHolderText((ConfigJsonBaseData)data, mTextView );
                mTextView.setTextColor(mTextColor);
            }
            DebugLog.d("mDisplayTextSelected=" + mDisplayTextSelected, "mDisplayText=" + mDisplayText , "showing text=" + mTextView.getText());
            // Any other data, null included, reaches this call with text still empty, so the view
            // is cleared.
            setText(text);
        }
    }

    @Override
    public void setText(final String text) {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "setText()", text, "---");

        if (mTextView != null) {

            // In stand-alone mode no tap action is attached.
            if (!SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
                if ("text_address".equals(mDataType)) {
                    // Each call installs a new listener that captures this call's text and
                    // replaces the previous one. Other data types keep whatever listener was set
                    // before.
                    mTextView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            IntentUtils.showGoogleMaps(mContext, text.trim());
                        }
                    });
                } else if ("text_email".equals(mDataType)) {
                    mTextView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/html");
                            // The text becomes the single recipient in EXTRA_EMAIL, and the
                            // chooser lets the user pick a mail app.
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{text});

                            getContext().startActivity(Intent.createChooser(emailIntent, "Send Email"));
                        }
                    });
                } else if ("text_phone".equals(mDataType)) {
                    mTextView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                            // The permission is requested at tap time, and the call is placed only
                            // when onNext reports it was granted.
                            RxPermissions.getInstance(mContext)//
                                    .request(
                                            "android.permission.CALL_PHONE")//
                                    .subscribe(new Subscriber<Boolean>() {
                                        @Override
                                        public void onCompleted() {
                                            // no-op
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            String err = mContext.getString(R.string.Permission_error);
                                            DebugLog.d(err);
                                        }

                                        @Override
                                        public void onNext(Boolean aBoolean) {
                                            if (aBoolean) {
                                                try {
                                                    // For text '555 0100' the URI is 'tel:555 0100'; the
                                                    // text is neither trimmed nor encoded here.
                                                    String url = "tel:" + text;

                                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                    callIntent.setData(Uri.parse(url));

                                                    mContext.startActivity(callIntent);
                                                } catch (SecurityException in) {
                                                    // A SecurityException is logged, and the tap then
                                                    // has no effect.
                                                    DebugLog.w(in);
                                                }
                                            } else {
                                                DebugLog.d(mContext.getString(R.string.Permission_not_granted));
                                            }
                                        }
                                    });


                        }

                    });
                }
            }


            // In layout-editor preview the raw string is shown without HTML parsing.
            if (isInEditMode()) {
                mTextView.setText(text);
            }
            else {
                try {
                    //	Support HTML formatting.
                    CharSequence content = "";
                    if(text != null)
                        content = Html.fromHtml(text);

                    mTextView.setText(content);
                }
                catch(OutOfMemoryError ex) {
                    // If parsing runs out of memory, the error is logged and the previous text
                    // stays on screen.
                    DebugLog.ex(ex);
                }
            }
        }
    }

    @Override
    public String getText() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getText()");
        }
            
        String data = super.getText();
        
        // The base value is only a fallback. Once the TextView exists its displayed text wins, so
        // after clearTextView this returns the placeholder or the dropdown label rather than an
        // empty string.
        if (mTextView != null) {
            CharSequence text = mTextView.getText();
    
            if (text != null) {
                data = text.toString();
            }
        }
    
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("---", data);
        }
        
        return data;
    }

    @Override
    public void clear() {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "clear()", "---");

        if (needsClear()) {
            clearTextView();
        }
    }

    @Override
    public String getPlaceholderText() {
        return mPlaceHolderText;
    }

    protected void setupPlaceHolderText(ConfigJsonBaseData pageData, TextView textView)
    {
        // Null page data or a null view leaves both the stored placeholder and the view unchanged.
        if(pageData != null && textView != null) {
            String placeholderText = pageData.mPlaceholderText;
            if (!TextUtils.isEmpty(placeholderText)) {
                // The pattern matches each line feed, so 'A' + LF + 'B' becomes 'A' + CR LF + 'B'.
                mPlaceHolderText = placeholderText.replaceAll("\\n", "\r\n");
            } else {
                mPlaceHolderText = "";
            }
            // A colour of 0 skips both the recolouring and the display. The placeholder is still
            // stored for clearTextView.
            if (mPlaceHolderTextColor != 0) {
                textView.setTextColor(mPlaceHolderTextColor);
                textView.setText(mPlaceHolderText);
            }
        }
    }


    protected void clearTextView() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "clearTextView()", "---");
        }

        if (mTextView != null) {
            // The view is cleared first, so it ends up empty when neither branch below applies.
            mTextView.setText(null);

            // Allow dropdown's to have a defaultValue, and display the label that corresponds to the value
            boolean isDropdown  = ComponentConstants.ComponentType.DropDown.name().equals(mDataType);
            if (isDropdown && !TextUtils.isEmpty(mDefaultValue)) {

                // get the label the corresponds to the default value
                String label = getDropdownLabel();

                if (!TextUtils.isEmpty(label)) {
                    mTextView.setText(label);
                } else {
                    mTextView.setText( mDefaultValue);
                }
                // The default value, not the label, is recorded as selectedOptionId.
                setMetaData("selectedOptionId", mDefaultValue);
            }
            else if (!TextUtils.isEmpty(mPlaceHolderText)) {
                if (mPlaceHolderTextColor != 0) {
                    mTextView.setTextColor(mPlaceHolderTextColor);
                }
                mTextView.setText(mPlaceHolderText);
            }
        }
    }

    /**
     * Returns the label of the option whose value equals mDefaultValue. With duplicate values the
     * last match wins, and the result is null when the options metadata is missing or nothing
     * matches.
     */
    private String getDropdownLabel() {
        String result = null;
        ConfigRESTDropdown options = (ConfigRESTDropdown) this.getMetaDataObject("options");
        if (options != null) {
            for (ConfigRESTDropdownOption option : options.options ) {
                if (option.value.equals(mDefaultValue)) {
                    result = option.label;
                }
            }
        }
        return result;
    }

    protected void setTextGravity() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTextGravity()", "---");
        }

        // Passes false to convertTextAlignment, whereas ToggleComponent passes true.
        mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
    }

    /**
     * A null display text maps to an empty string, so updateComponentData never passes null to
     * setText.
     */
    protected String getDisplayTextFromData(ConfigJsonBaseData pageData) {
        String displayText;
        displayText = pageData.mDisplayText;

        if (null == displayText)
        {
            displayText = "";
        }

        return displayText;
    }

}//end TextComponent class
