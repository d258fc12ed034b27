/*
 * A menu button that switches between its normal and selected background images when selection
 * changes, then applies the inherited color changes.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ClassesMenuButtonComponent extends ButtonComponent {


    public ClassesMenuButtonComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    @Override
    protected void init() {
        // Replaces the inherited init without calling it, so no press-feedback listener is
        // installed and the size is not forced.
        bForceHeightWidth = false;
    }

    @Override
    public void setButtonSelected(boolean isSelected) {

        DebugLog.method(7, isSelected, mImageBackgroundUrl, mImageBackgroundSelectedUrl, mImageView);
        if (isSelected) {
            // change the image to selected state
            setupImage(mImageBackgroundSelectedUrl);
        } else {
            setupImage(mImageBackgroundUrl);
        }

        super.setButtonSelected(isSelected);
    }


}
