package com.lormeno.mobileapp.utilities.imagemanager.cache;

import android.content.Context;

import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of downloaded images: one file per URL, named by the URL's hash, in the app cache.
 */
public final class CacheUtils {

    private static final String DISK_CACHE_DIR = "image_cache";

    /** The cache folder; null until initDiskCache. */
    public static File sDiskCache;

    private CacheUtils() {
    }

    public static void initDiskCache(Context context) {
        File dir = new File(context.getCacheDir(), DISK_CACHE_DIR);
        // A failed mkdirs is only logged. The folder is still set, so reads then find nothing and
        // writes throw.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            DebugLog.w("Fail mkdir: " + dir);
        }
        sDiskCache = dir;
    }

    /**
     * The cached image of the URL, or null when it is not cached.
     */
    public static InputStream getInputStream(String url) {
        File file = getFile(url);
        try {
            // A missing entry gives null. A ".tmp" file is never read, because it has its own
            // name.
            return file != null && file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            DebugLog.ex(e);
            return null;
        }
    }

    /**
     * Stores the stream (read to its end) as the URL's image; a failed write leaves no entry.
     */
    public static void putInputStream(String url, InputStream inputStream) throws IOException {
        File file = getFile(url);
        if (file == null) {
            return;
        }
        // The image is written under a temporary name and renamed when complete, so readers never
        // see a partial image.
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            FileIOUtils.copyFileStream(inputStream, out);
        } finally {
            // Closing in finally releases the file even when the copy throws. The exception then
            // propagates before the rename, so nothing appears under the URL's name.
            out.close();
        }
        // When the rename fails, the temporary file is removed and the URL has no entry.
        if (!temp.renameTo(file)) {
            temp.delete();
        }
    }

    private static File getFile(String url) {
        // Before initDiskCache this is null: puts do nothing and gets return null.
        return sDiskCache == null ? null : new File(sDiskCache, CacheUtilities.toInternalKey(url));
    }
}
