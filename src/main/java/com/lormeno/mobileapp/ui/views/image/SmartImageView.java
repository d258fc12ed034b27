package com.lormeno.mobileapp.ui.views.image;

import android.content.Context;

import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

/**
 * Image view that downloads its image from a URL and reports when it is shown.
 */
public class SmartImageView extends NetworkImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url, SmartImageTask.OnCompleteListener listener) {
        // Each call makes a new task carrying that call's listener.
        loadImage(url, new SmartImageTask(listener));
    }
}
