/*
 * Renders one tab button whose label and indicator image come from an inflated layout, coloured
 * from the app theme stored in preferences. When the host is a SmartModuleActivity, init reads the
 * stored config, parses the tab bar text and background colours, paints the background and then
 * builds the child views once. In any other context no child views are created.
 * updateComponentData turns a drawable name into the indicator image and resets the toggle state,
 * and setToggled dims or restores that image through its alpha.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class TabComponent extends ViewComponent {

    protected TextView mTextView;

    public TabComponent(Context context, String MCDDataType) {
        super(context, MCDDataType);
    }

    public TabComponent(Context context, String MCDDataType, String MBOID, int componentContentWidth, int componentContentHeight) {
        super(context, MCDDataType, MBOID, componentContentWidth, componentContentHeight);
    }

    public TabComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);

        if(ta != null) {
            // Recycling returns the TypedArray to the framework's pool; it must not be read after
            // this call.
            ta.recycle();
        }
    }

    @Override
    protected void init() {
        // Config loading happens only for a SmartModuleActivity host; in any other context
        // mAppData, the colours and the child views stay as they were.
        if (mContext instanceof SmartModuleActivity) {

            mAppData = AppConfigDataPrefs.getInstance(mContext).getAppConfigDataFromPrefs();
            initConfig();
        }
    }

    private void initConfig()
    {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initConfig()", "---");
        }

        if (mAppData != null) {
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise,
            // so both theme values must be valid colour strings such as '#RRGGBB'.
            mTextColor = Color.parseColor(mAppData.applicationConfigData.appTheme.tabBarColorText);
            mBackgroundColor = Color.parseColor(mAppData.applicationConfigData.appTheme.tabBarColorBg);
        }

        //Setup the background
        setupBackground(mBackgroundColor);

        // The guard keeps a repeated init call from inflating a second tab layout into this view.
        if (mTextView == null) {
            initializeComponent();
        }
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

        if (mContext instanceof SmartModuleActivity) {

            SmartModuleActivity smartContext = (SmartModuleActivity) mContext;

            if (mTextView == null) {

                // The layout is inflated and added only once, and both child references come from
                // it. The text colour below is reapplied on every call, so a colour parsed after
                // inflation still reaches the label.
                View view = smartContext.inflateView(R.layout.smart_app_tab_button_layout);

                mTextView = (TextView) view.findViewById(R.id.textViewTab);
                mImageView = (NetworkImageView) view.findViewById(R.id.imageViewTabIndicator);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                addView(view, params);

            }

            mTextView.setTextColor(mTextColor);

        }

        DebugLog.d(mTextView);
        DebugLog.d(mImageView);

    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        // A missing view triggers initialisation, but initializeComponent only creates views when
        // the host is a SmartModuleActivity.
        if (mTextView == null || mImageView == null) {
            initializeComponent();
        }

        if (data instanceof String) {

            String resourceName = (String) data;

            //Get the image resource.
            int drawableResID = AppUtility.getDrawableFromProject(mContext, resourceName);
            // The String is a drawable name looked up in the project's resources, and the
            // resulting resource ID is set directly on the indicator image.
            mImageView.setImageResource(drawableResID);

            // New image data always starts untoggled, so the indicator is shown at full opacity.
            setToggled(false);
        }
    }

    @Override
    public void setText(String title) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setText()", title, "---");
        }

        // Before the layout is inflated the title is dropped, not stored for later.
        if (mTextView != null) {
            mTextView.setText(title);
        }

    }

    @Override
    public void setToggled(boolean toggled) {

        if (mImageView != null) {
            // Toggled sets the image alpha to 0.5 and untoggled restores 1.0. With no image view
            // yet, the call does nothing and is not replayed later.
            if(toggled)
            {
                mImageView.setAlpha(0.5f);
            }
            else
            {
                mImageView.setAlpha(1f);
            }
        }
    }

}//end TabComponent class
