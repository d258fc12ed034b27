package com.lormeno.mobileapp.ui.views.image;

import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

/**
 * Completion of a SmartImageView load: tells its listener once the image is shown.
 */
public class SmartImageTask implements ImageManager.ImageLoadListener {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final OnCompleteListener mListener;

    public SmartImageTask(OnCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void onImageLoaded(boolean success) {
        // A failed load never calls the listener, and a null listener is allowed.
        if (success && mListener != null) {
            mListener.onComplete();
        }
    }
}
