package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service parses the overlay configuration JSON, caches the referenced overlay images
 * and stores the overlay records in the Flex overlay table.
 *
 */
public class OverlayDownloadService extends SmartIntentServiceBase {

    // Intent extra holding the overlay configuration JSON string
    private static final String OVERLAY_CONFIG_JSON = "overlay_config_json";

    /**
     * Broadcast count values: -1 means the configuration JSON could not be parsed, 0 means it held
     * no overlays.
     */
    public static final int OVERLAY_DOWNLOAD_ERROR = -1;
    public static final int OVERLAY_EMPTY = 0;

    // Broadcast information
    public static final String IMAGE_DOWNLOAD_COUNT = "download_count";
    /**
     * Used both as the SERVICE_REQUEST value and as the prefix of the broadcast action, so
     * receivers must register for this string followed by the mboId.
     */
    public static final String DOWNLOAD_IMAGES = "download_images";

    // JSON  parsing
    public static final String OVERLAY_ID = "fileID";
    public static final String OVERLAY_SORT_ORDER = "sortOrder";
    public static final String OVERLAY_PUB_DATE = "pubDate";
    public static final String OVERLAY_EXP_DATE = "expDate";
    public static final String OVERLAY_URL = "url";
    public static final String OVERLAY_IS_ACTIVE = "isActive";

    // Variables
    private int mCount = -1;
    /**
     * Set from SERVICE_EXTRA1 before parsing; a JSON failure before that line leaves the previous
     * value, or null, in the broadcast action.
     */
    private String mMboId;

    /**
     * Parses the overlay configuration, stores it and broadcasts the number of overlays.
     * @param intent the intent created for launch
     */
    @Override
    protected void doIntentServiceJob(Intent intent) {
        // Stays null when the JSON object has no keys, so storeToDB receives null rather than an
        // empty list.
        ArrayList<ContentValues> valuesAL = null;
        JSONObject overlaysJO;
        try{
            overlaysJO = new JSONObject(intent.getStringExtra(OVERLAY_CONFIG_JSON));
            mMboId = intent.getStringExtra(SERVICE_EXTRA1);
            Iterator<String> keys = overlaysJO.keys();
            // Reset here so a parse failure on the constructor above keeps the broadcast count at
            // -1; a failure inside the loop leaves a partial count and nothing stored.
            mCount = 0;
            while(keys.hasNext()) {
                mCount++;
                String key = keys.next();
                if(valuesAL == null) {
                    valuesAL = new ArrayList<>();
                }
                // Downloads each image synchronously before the record is added, so one missing
                // field or failed image aborts all remaining overlays.
                valuesAL.add(buildOverlayObject(key, overlaysJO));
            }
            // store to database
            storeToDB(valuesAL);
        }catch(JSONException je) {
            // Only the stack trace is printed; the broadcast below still goes out with whatever
            // count was reached.
            je.printStackTrace();
        }

        // send broadcast with information result
        sendLocalBroadcast(mCount);
    }

    /**
     * Builds a ContentValues object to store in the database.
     * @param key index in the JSONObject
     * @param overlaysJO the complete Flex Overlay JSONObject response
     * @return ContentValues to be stored in the database.
     * @throws JSONException
     */
    private ContentValues buildOverlayObject(String key, JSONObject overlaysJO) throws JSONException {
        ContentValues value = new ContentValues();
        // The config is an object keyed by file ID, so the key itself becomes the stored
        // OVERLAY_ID.
        JSONObject overlayJO = overlaysJO.getJSONObject(key);
        // retrieve local values
        value.put(OVERLAY_ID, key);
        value.put(OVERLAY_SORT_ORDER, overlayJO.getString(OVERLAY_SORT_ORDER));
        value.put(OVERLAY_PUB_DATE, overlayJO.getString(OVERLAY_PUB_DATE));
        value.put(OVERLAY_EXP_DATE, overlayJO.getString(OVERLAY_EXP_DATE));
        // Every stored overlay is marked active; any isActive value in the JSON is never read.
        value.put(OVERLAY_IS_ACTIVE, 1);
        String url = overlayJO.getString(OVERLAY_URL);
        value.put(OVERLAY_URL, url);
        downloadImage(url);
        return value;
    }

    /**
     * If the file is not already downloaded in the cache,
     * download the file and store it in the <cacheDir>/images directory.
     * Falls back to the standalone cache when the network is unavailable.
     * @param url URL of the image to download
     */
    private void downloadImage(String url) {
        // Images live in <cacheDir>/images, created on demand; a failed mkdirs only surfaces later
        // when the file write fails.
        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath()+"/images";
        File dir = new File(cacheDir);
        if(!dir.isDirectory()){
            dir.mkdirs();
        }
        // The file name is the URL's hashCode, so two URLs with the same hash share one cache file
        // and the first one written wins.
        String filename = String.valueOf(url.hashCode());
        // check if file already exists
        File f = new File(cacheDir, filename);
        // Decoding doubles as the existence check: a missing or corrupt file both return null and
        // trigger a new download.
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        if(bitmap == null) {
            InputStream is = null;
            try{
                if(AppUtility.isNetworkConnected(mApplication)) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    is = connection.getInputStream();
                }
            } catch(IOException e) {
                DebugLog.e(e);
            }
            // A null stream here means either no network or an IOException, so the bundled
            // standalone PNG is tried in both cases.
            if(is == null){
                is = CacheUtilities.getInputStreamFromFile(mApplication,
                        String.format("%s%s.png", "standalone/", CacheUtilities.toInternalKey(url)));
            }
            // If the fallback also fails, the bitmap may be null and writeFile then logs the
            // resulting exception instead of writing.
            bitmap = BitmapFactory.decodeStream(is);
            writeFile(bitmap, f);
        }
    }

    /**
     * Writes downloaded image file to <cacheDir>/images
     * @param bmp Bitmap of image file.
     * @param f File to write stream of image to.
     */
    private void writeFile(Bitmap bmp, File f) {
        // The Exception catch also covers a null bitmap, so a failed decode leaves at most an
        // empty file behind.
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 80 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            try{
                if (out != null)
                    out.close();
            } catch (Exception e)  { DebugLog.e(e); }
        }
    }

    /**
     * Store data in the FLEX overlay Table.
     * @param valuesAL ArrayList of ContentValues objects for each overlays config record.
     * @return boolean success status of updating the table.
     */
    private boolean storeToDB(ArrayList<ContentValues> valuesAL) {
        // replace the stored overlays
        FlexOverlayDataTable overlayTable = new FlexOverlayDataTable(getApplicationContext(), mMboId);
        // Table name and scope come from mMboId, which doIntentServiceJob must set before this
        // call.
        return overlayTable.replaceOverlays(valuesAL);
    }

    /**
     * Broadcasts the count of overlays processed, with the mboId appended to the action.
     * @param count number of overlays processed, or -1 if the configuration could not be parsed.
     */
    private void sendLocalBroadcast(int count) {
        // send broadcast with info
        Intent intent = new Intent(DOWNLOAD_IMAGES + mMboId);
        // The action already carries the mboId, so the extra only identifies the request type to
        // shared receivers.
        intent.putExtra(SERVICE_REQUEST, DOWNLOAD_IMAGES);
        intent.putExtra(IMAGE_DOWNLOAD_COUNT, count);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Creates and launches the Overlay Download service.
     * @param context Context of the Activity creating the intent
     * @param overlaysJO JSONString of the standalone url data
     * @param mboId full mboId of this API service call
     */
    public static void downloadImages(Context context, String overlaysJO, String mboId) {
        Intent intent = new Intent(context, OverlayDownloadService.class);
        // Sets the request type read into mServiceRequest by the base class before the job runs.
        intent.putExtra(SERVICE_REQUEST, DOWNLOAD_IMAGES);
        intent.putExtra(OVERLAY_CONFIG_JSON, overlaysJO);
        intent.putExtra(SERVICE_EXTRA1, mboId);
        context.startService(intent);
    }
}
