/*
 * Looks up files bundled under the app's "standalone/" asset folder, but only when a context and a
 * non-empty key are given and the app credentials report standalone mode on. When those conditions
 * fail, every lookup returns null or "". getInputStream names the asset by hashing the requested
 * path and keeping its extension, while getConfiguration and getContent build fixed "config_" and
 * "content_" names from an id. All three use shouldCache as the gate and CacheUtilities to open
 * the asset.
 */
package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;

public final class CacheManager
{
    private CacheManager()
    {
        // allow no constructions
    }

    /**
     * Returns false for a null context, a null or empty key, or standalone mode being off.
     */
    private static boolean shouldCache(Context context, String filepath)
    {
        DebugLog.method(DebugLog.START_METHOD, context, filepath);
        boolean retVal = true;

        if ((context == null) || TextUtils.isEmpty(filepath) || !SmartApplication.sAppCredentials.isStandAloneModeEnabled())
        {
            retVal = false;
        }

        DebugLog.method(DebugLog.END_METHOD, retVal);
        return retVal;
    }

    public static InputStream getInputStream(Context context, String filename) throws Exception
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_START, "getImageInputStream()", context, filename); }

        InputStream retVal = null;

        if (shouldCache(context,filename))
        {
            StringBuilder name = new StringBuilder(CacheUtilities.STANDALONE_FILE_DIR);
            name.append(CacheUtilities.toInternalKey(filename));
            name.append(CacheUtilities.getExtension(filename));
            DebugLog.d("fileName", name);

            // Null when the asset is missing; otherwise the caller owns the stream and must close
            // it.
            retVal = CacheUtilities.getInputStreamFromFile(context, name.toString());
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_END, retVal); }

        return retVal;
    }

    /**
     * Returns "" when caching does not apply or the asset is missing.
     */
    public static String getConfiguration(Context context, String mboid) throws Exception
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_START, "getConfiguration()", context, mboid); }

        String retVal = "";

        if (shouldCache(context, mboid))
        {
            // For mboid "42" this opens "standalone/config_42.json".
            String filename = String.format("%sconfig_%s.json", CacheUtilities.STANDALONE_FILE_DIR, mboid);
            DebugLog.d(filename);

            InputStream stream = CacheUtilities.getInputStreamFromFile(context, filename);
            if (stream != null)
            {
                // Reading closes the stream and drops line breaks, so the JSON comes back as one
                // line.
                retVal = CacheUtilities.readStringFromInputStream(stream);
            }
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_END, retVal); }

        return retVal;
    }

    /**
     * Returns null, not "", when caching does not apply or "standalone/content_<mboid>.xml" is
     * missing; the caller must close a returned stream.
     */
    public static InputStream getContent(Context context, String mboid) throws IOException
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_START, "getConfiguration()", context, mboid); }

        InputStream retVal = null;

        if (shouldCache(context, mboid))
        {
            String filename = String.format("%scontent_%s.xml", CacheUtilities.STANDALONE_FILE_DIR, mboid);
            DebugLog.d(filename);

            retVal = CacheUtilities.getInputStreamFromFile(context, filename);
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_END, retVal); }

        return retVal;
    }
}
