/*
 * Provides helpers for the standalone cache: opening files from the APK assets, turning URLs into
 * asset names by MD5-hashing them and keeping their extension, reading a stream into a string, and
 * loading parsed cache XML into database tables. Failures when opening or hashing are swallowed
 * and reported as null or "", so callers check return values rather than catching. Each parseXml
 * method returns true only when the parsed data was non-empty and was handed to its table.
 */
package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;

public final class CacheUtilities
{
    private static final int BIG_INT_SIGN = 1;
    private static final int BIG_INT_BASE = 16;
    private static final String HASHING_ALGORITHM = "MD5";
    private static final String PNG_EXTENSION = ".png";

    private static final String MCD_ICON_FILE = "geticonfile.cfm";
    public static final String STANDALONE_FILE_DIR = "standalone/";
    private static final String CLUMP_FOLDER = "ms_clump";

    private CacheUtilities()
    {
        // allow no construction
    }

    /**
     * Builds "<cache dir>/ms_clump" from the context's cache directory; the folder is not created
     * here.
     */
    public static String getClumpFolderDir(Context context)
    {
        return String.format("%s/%s", context.getCacheDir().getAbsolutePath(), CLUMP_FOLDER);
    }

    /**
     * Opens from the bundled assets, not from the cache directory on disk. Any failure, such as a
     * missing asset, yields null and is logged only in debug mode.
     */
    public static InputStream getInputStreamFromFile(Context context, String filename)
    {
        DebugLog.method(DebugLog.START_METHOD, filename);
        InputStream fis = null;

        try
        {
            AssetManager assetManager = context.getAssets();
            fis = assetManager.open(filename);
        }
        catch(Exception ex)
        {
            DebugLog.ex(ex);
        }
        DebugLog.method(DebugLog.END_METHOD, fis);

        return fis;
    }

    /**
     * Any name containing geticonfile.cfm is treated as PNG. Otherwise an extension is returned
     * only when the last dot comes after the last slash and the string has more than two slashes,
     * so a bare "dir/a.jpg" yields "". Null or empty input also yields "".
     */
    protected static String getExtension(String filename)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_START, "getExtension()", filename); }

        String retVal = "";

        if (!TextUtils.isEmpty(filename))
        {
            if (filename.contains(MCD_ICON_FILE))
            {
                retVal = PNG_EXTENSION;
            }
            else
            {
                // e.g. http://host.example/images/banner.jpg
                int numSeparators = filename.length() - filename.replace("/", "").length();

                int slash = filename.lastIndexOf('/');
                int question = filename.lastIndexOf('?');
                int dot = (question > 0) ? filename.lastIndexOf('.', question) : filename.lastIndexOf('.');

                if (dot > slash && numSeparators > 2)
                {
                    if (question > 0)
                    {
                        // has parameters
                        retVal = filename.substring(dot, question);
                    }
                    else
                    {
                        retVal = filename.substring(dot);
                    }
                }
            }
        }

        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_END, retVal); }

        return retVal;
    }

    /**
     * Reads to end of stream and appends lines with no separator, so "a\nb" becomes "ab". The
     * finally block closes the readers, which also closes the given stream, even when reading
     * throws.
     */
    public static String readStringFromInputStream(InputStream stream) throws IOException
    {
        InputStreamReader reader = null;
        BufferedReader buffReader = null;
        String line;
        StringBuilder retVal = new StringBuilder();

        try
        {
            reader = new InputStreamReader(stream);
            buffReader = new BufferedReader(reader);

            while((line = buffReader.readLine()) != null)
            {
                retVal.append(line);
            }
        }
        finally
        {
            if(reader != null)
            {
                reader.close();
            }

            if(buffReader != null)
            {
                buffReader.close();
            }
        }

        return retVal.toString();
    }

    /**
     * The same input always gives the same 32-character lowercase hex key, so it works as a stable
     * asset file name. Returns "" if hashing fails.
     */
    public static String toInternalKey(String filename)
    {
        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_START, "toInternalKey()", filename); }

        String retVal = md5(filename);

        if (DebugLog.isInDebugMode()) { DebugLog.v(DebugLog.METHOD_END, "toInternalKey()", retVal); }

        return retVal;
    }

    private static String md5(String value)
    {
        DebugLog.method(DebugLog.START_METHOD, value);
        String retVal = "";

        try
        {
            MessageDigest m = MessageDigest.getInstance(HASHING_ALGORITHM);

            m.update(value.getBytes("UTF-8"));

            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();

            // 0xFF & maps the signed byte to 0–255, and the padding turns byte 0x0A into "0a"
            // rather than "a", keeping every key 32 characters long.
            for (byte aDigest : digest)
            {
                String h = Integer.toHexString(0xFF & aDigest);

                while (h.length() < 2)
                {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            retVal = hexString.toString();
        }
        catch(Exception ex)
        {
            DebugLog.ex(ex);
        }

        return retVal;
    }


    public static boolean parseXmlKeywords(Context context, ListXmlParser parser, CacheXmlFile cacheXML, String mboId)
    {
        boolean retVal = true;

        // Returns false without touching the database when the parser yields a null or invalid
        // list.
        ArrayList<String> aKeywordAL = parser.parseXmlKeywordData(cacheXML, false);

        if (AppUtility.isValidArrayList(aKeywordAL))
        {
            KeywordsTable keywordsTable = new KeywordsTable(context, mboId);

            keywordsTable.storeListKeywordsToDataBase(aKeywordAL, true);
        }
        else
        {
            retVal = false;
        }

        return retVal;
    }


    public static boolean parseXmlCTI(Context context, CacheXmlFile cacheXML, String mboId)
    {
        boolean retVal = false;

        CTIsConfigData ctiData = cacheXML.getCTIsFromCacheXML(false);

        // Both the config object and its list must be valid before a table is created for this
        // mboId; otherwise false is returned.
        if ((ctiData != null) && AppUtility.isValidArrayList(ctiData.mCTIConfigDataAL))
        {
            ClassificationToItemsTable ctiTable = new ClassificationToItemsTable(context, mboId);
            ctiTable.insertCTIData(ctiData);
            retVal = true;
        }

        return retVal;
    }


    /**
     * Follows the same pattern as parseXmlCTI, applied to classifications.
     */
    public static boolean parseXmlClassifications(Context context, CacheXmlFile cacheXml, String mboId)
    {
        boolean retVal = false;

        ClassificationsConfigData classData = cacheXml.getClassificationsFromCacheXML(false);

        if ((classData != null) && AppUtility.isValidArrayList(classData.mClassConfigDataAL))
        {
            ClassificationsTable classTable = new ClassificationsTable(context, mboId);
            classTable.insertClassificationsData(classData);
            retVal = true;
        }

        return retVal;
    }
}
