/*
 * Image view component that falls back to a theme default image when it is given no URL. String
 * data is shown as an image URL, and config data with a mapping turns off stretching. setData
 * filters out empty input before handing it to the base class, and updateComponentData then
 * displays it.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ImageComponent extends ViewComponent {

    public ImageComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public ImageComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public ImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; no child view is built here.
     */
    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
    }

    @Override
    public void setData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setData()", data, "---");

        // Null or an empty string uses mDefaultBackgroundUrl, or an empty string when no default
        // exists. Any other value goes to the base setData unchanged.
        if (data == null) {
            setupThemeImage();
        } else {
            if (data instanceof String) {
                String url = (String) data;
                if (TextUtils.isEmpty(url)) {
                    setupThemeImage();
                } else {
                    super.setData(data);
                }
            } else {
                // Catch all other formats
                super.setData(data);
            }
        }
    }

    private void setupThemeImage() {
        if (!TextUtils.isEmpty(mDefaultBackgroundUrl)) {
            super.setData(mDefaultBackgroundUrl);
        } else {
            super.setData("");
        }
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        if (data instanceof String) {
            // The string is kept as mImageBackgroundUrl before it is displayed.
            mImageBackgroundUrl = (String) data;

            setupImage(mImageBackgroundUrl);

        } else if (data instanceof ConfigJsonBaseData) {
            // A mapping in the config disables stretching of the image
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;
            // Only a non-empty mapping changes anything. Config data without one leaves the image
            // and the stretching as they are.
            if (!TextUtils.isEmpty(baseData.mMapping)) {
                ComponentUtilities.stretchImage(mImageView, false);
            }
        } else if (data == null) {
            setupImage("");
        }
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");

        // The drawable is dropped only when needsClear agrees, but the base clear runs in every
        // case.
        if (needsClear()) {
            if (mImageView != null) {
                mImageView.setImageDrawable(null);
            }
        }

        super.clear();
    }

}
