package com.lormeno.mobileapp.utilities.imagemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images into views: URLs through Picasso with ImageDownloader (disk cache) and a memory
 * cache, local files and content through sampled decoding. Also handles retrieved images.
 */
public final class ImageManager {

    /** Local copy of the most recently retrieved image, until its user takes it. */
    public static Uri sOutputFileUri;

    private static Picasso sPicasso;
    private static LruCache sMemoryCache;
    private static int sScreenWidth;
    private static int sScreenHeight;

    /**
     * Told when an image load has finished.
     */
    public interface ImageLoadListener {
        void onImageLoaded(boolean success);
    }

    private ImageManager() {
    }

    /**
     * Stores the screen size, used as the decode size of images whose view has no size yet.
     */
    public static void setupImageSizes(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }

    /**
     * Synchronized so that concurrent first calls build only one Picasso and one memory cache. The
     * application context is used so the singleton never holds an activity.
     */
    private static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            Context appContext = context.getApplicationContext();
            // Kept in a field so trimMemoryCache empties the same cache that Picasso uses.
            sMemoryCache = new LruCache(appContext);
            sPicasso = new Picasso.Builder(appContext).downloader(new ImageDownloader(appContext))
                    .memoryCache(sMemoryCache).build();
        }
        return sPicasso;
    }

    /**
     * Loads the URL into the view, scaled down to the minimum size when one is given and with
     * rounded corners when cornerRadius is above 0.
     */
    public static void loadImage(NetworkImageView view, String url, int minWidth, int minHeight,
                                 final float cornerRadius, final ImageLoadListener listener) {
        DebugLog.method(7, url, minWidth, minHeight, cornerRadius, listener);
        final Context context = view.getContext();
        RequestCreator request = getPicasso(context).load(url);
        // Both sizes must be above 0. centerInside keeps the aspect ratio, and onlyScaleDown
        // leaves images already smaller than the size as they are.
        if (minWidth > 0 && minHeight > 0) {
            request.resize(minWidth, minHeight).centerInside().onlyScaleDown();
        }
        if (cornerRadius > 0) {
            request.transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                    RoundedCornersDrawable drawable = new RoundedCornersDrawable(context, source,
                            source.getWidth(), source.getHeight(), cornerRadius);
                    drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
                    drawable.draw(new Canvas(result));
                    // Picasso requires a transformation that returns a new bitmap to recycle the
                    // source.
                    source.recycle();
                    return result;
                }

                @Override
                public String key() {
                    // This becomes part of Picasso's cache key, so each radius is cached apart,
                    // e.g. "rounded8.0".
                    return "rounded" + cornerRadius;
                }
            });
        }
        // Without a listener no callback is passed.
        request.into(view, listener == null ? null : new Callback() {
            @Override
            public void onSuccess() {
                listener.onImageLoaded(true);
            }

            @Override
            public void onError() {
                listener.onImageLoaded(false);
            }
        });
    }

    public static void cancelRequest(ImageView view) {
        // Nothing has been loaded before the first getPicasso, so there is nothing to cancel.
        if (sPicasso != null) {
            sPicasso.cancelRequest(view);
        }
    }

    /**
     * Empties the memory cache of loaded images.
     */
    public static void trimMemoryCache() {
        if (sMemoryCache != null) {
            sMemoryCache.evictAll();
        }
    }

    /**
     * Decodes a file path or a file, content or resource URI, sampled down to about the requested
     * size (the screen size when none is given). Null when it can't be read.
     */
    public static Bitmap decodeSampledBitmapFromFile(Context context, String path, int reqWidth, int reqHeight) {
        DebugLog.method(7, path, reqWidth, reqHeight);
        Uri uri = Uri.parse(path);
        // A plain path such as "/sdcard/a.jpg" has no scheme and is read as a file URI.
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(path));
        }
        // Before setupImageSizes the screen size is still 0, and then sampling is skipped and the
        // image decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            reqWidth = sScreenWidth;
            reqHeight = sScreenHeight;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);

        options.inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // This finds the largest power of two that keeps both sides at or above the request.
            // For example, 4000x3000 requested at 800x600: 2 gives 2000x1500 and 4 gives 1000x750,
            // but 8 would give 500 < 800, so the sample size is 4.
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            DebugLog.ex(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.ex(e);
                }
            }
        }
    }

    /**
     * Hands an OK result of an image request to the retriever that started it; other results pass
     * through. Returns the result data for the activity.
     */
    public static Intent processActivityResult(Activity activity, ImageRetriever retriever,
                                               int requestCode, int resultCode, Intent data) {
        DebugLog.method(7, requestCode, resultCode, data);
        // Without a retriever, with another request code or with a cancelled result, the data is
        // only passed back.
        if (retriever != null && requestCode == ImageRetriever.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            retriever.onResult(data);
        }
        return data;
    }
}
