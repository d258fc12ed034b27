/*
 * Picker button that holds an image chosen by the user. A string is its image URI: it is stored
 * under the selectedImageUri metadata and shown without corner rounding or label text. Config data
 * only sets up the placeholder text.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ImagePickerButtonComponent extends PickerButtonComponent {

    public ImagePickerButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public ImagePickerButtonComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public ImagePickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImagePickerButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // Set after super.init so that it overrides whatever the parent chose.
        bForceHeightWidth = false;
    }


    @Override
    protected void setupImage(String url) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setupImage()", url, "---");

        // The corner radius is zeroed before delegating, so super.setupImage always sees 0 here.
        mCornerRadius = 0;
        super.setupImage(url);
        if ( mTextView != null ) {
            mTextView.setText(null);
        }
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        if (data instanceof String) {
            mImageBackgroundUrl = (String) data;

            // The URI is recorded both as metadata and as mImageBackgroundUrl before the image is
            // displayed.
            setMetaData("selectedImageUri", mImageBackgroundUrl);

            setupImage(mImageBackgroundUrl);

        } else if (data instanceof ConfigJsonBaseData) {
            setupPlaceHolderText((ConfigJsonBaseData) data, mTextView);
        }
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");

        // Removes the picked image, then lets the parent clear the rest.
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }

        super.clear();
    }

    @Override
    public boolean dataReady() {
        // Optional fields are always ready. Required ones need a non-empty image URI.
        return !mRequired || !TextUtils.isEmpty(getImageUri());
    }

    @Override
    protected void setStretchImage(boolean fullImage) {
        // Never stretches, whatever the argument.
        ComponentUtilities.stretchImage(mImageView, false);
    }
}
