package com.lormeno.mobileapp.utilities.imagemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartCameraActivity;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;

/**
 * Lets the user take a photo with the app camera or pick an image from the gallery; the result
 * comes back through ImageManager.processActivityResult to the OnImageRetrieve listener.
 */
public class ImageRetriever {

    public static final int SOURCE_CAMERA = 1;
    public static final int SOURCE_GALLERY = 2;
    public static final int SOURCE_CAMERA_OR_GALLERY = 3;

    public static final int REQUEST_IMAGE = 3003;

    private final Activity mActivity;
    private final OnImageRetrieve mOnImageRetrieve;
    private final String mMboId;

    public ImageRetriever(Activity activity, OnImageRetrieve onImageRetrieve, String mboId) {
        mActivity = activity;
        mOnImageRetrieve = onImageRetrieve;
        mMboId = mboId;
    }

    /**
     * @param sourceCode SOURCE_CAMERA, SOURCE_GALLERY or SOURCE_CAMERA_OR_GALLERY (a chooser)
     */
    public void start(int sourceCode) {
        DebugLog.method(7, sourceCode);
        // Both intents are always built because the chooser needs both.
        Intent camera = new Intent(mActivity, SmartCameraActivity.class);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent intent;
        if (sourceCode == SOURCE_CAMERA) {
            intent = camera;
        } else if (sourceCode == SOURCE_GALLERY) {
            intent = gallery;
        } else {
            // EXTRA_INITIAL_INTENTS lists the app camera next to the gallery apps in the chooser.
            intent = Intent.createChooser(gallery, mActivity.getString(R.string.Select_local_image))
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        // ImageManager.processActivityResult only forwards results with this request code.
        mActivity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Keeps a local copy of the retrieved image (under the module's folder) in
     * ImageManager.sOutputFileUri and tells the listener.
     */
    void onResult(Intent data) {
        // With no data or no URI, sOutputFileUri keeps its previous value, but the listener is
        // still told.
        Uri uri = data == null ? null : data.getData();
        if (uri != null) {
            String path = new SmartLocalImage(mActivity, mMboId, null).duplicateImageByUrl(uri);
            // When the copy gives no path, the picked URI itself is kept.
            ImageManager.sOutputFileUri = path == null ? uri : Uri.fromFile(new File(path));
        }
        mOnImageRetrieve.onImageRetrieved(data);
    }
}
