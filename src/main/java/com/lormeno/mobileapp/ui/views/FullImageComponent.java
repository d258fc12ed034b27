/*
 * Image component that passes the full-image flag through to stretchImage unchanged, unlike the
 * picker and image-button variants, which force one value.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class FullImageComponent extends ImageComponent {

    public FullImageComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public FullImageComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public FullImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FullImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stretches only when the caller asks for a full image.
     */
    @Override
    protected void setStretchImage(boolean fullImage) {
        ComponentUtilities.stretchImage(mImageView, fullImage);
    }
}
