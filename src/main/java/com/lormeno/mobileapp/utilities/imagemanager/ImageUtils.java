package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;

import com.lormeno.mobileapp.global.AppConstants;

import java.io.File;

/**
 * Bitmap helpers: screen-sized resource images, scaling, and adding saved photos to the gallery.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The drawable resource decoded at about the usable screen size, or null when it can't be read.
     */
    public static Drawable resizeImage(Context context, int resId) {
        // Resource ids are positive, so 0 or less means there is no image.
        if (resId <= 0) {
            return null;
        }
        String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
        Bitmap bitmap = ImageManager.decodeSampledBitmapFromFile(context, uri, AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Scales a width x height bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int maxWidth, int maxHeight, int width, int height) {
        // The smaller ratio makes both sides fit. For example, 2000x1000 into 500x500 gives
        // min(0.25, 0.5) = 0.25, so 500x250. A smaller bitmap is scaled up.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Each side is at least 1 pixel, since createScaledBitmap rejects a size of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * Has the media scanner add the file to the phone's gallery.
     */
    public static void updatePhoneGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
