package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Intent;

/**
 * Receives the result of an image retrieval started with ImageRetriever.
 */
public interface OnImageRetrieve {
    /**
     * @param imageData the result intent (its data is the picked image), or null
     */
    void onImageRetrieved(Intent imageData);
}
