/*
 * downloadFile starts the service with an Intent carrying the URL, mboId and file name, and
 * doIntentServiceJob reads them back. It fetches the URL with GET into a temporary file beside the
 * target, moves that file into place, then broadcasts the outcome. Only an HTTP 200 answer whose
 * body is fully copied and then renamed counts as success.
 */
package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file into the cache directory and reports the result with the local broadcast
 * "DOWNLOAD_FILE" + mboId: service_result "SUCCESS" and service_data the file's path, or
 * "FAILURE" (an earlier copy of the file is then left as it was).
 */
public class DownloadService extends SmartIntentServiceBase {

    public static final String DOWNLOAD_FILE = "DOWNLOAD_FILE";
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAILURE = "FAILURE";

    private static final String KEY_FILE_NAME = "download_file_name";

    public static void downloadFile(Context context, String mboId, String url, String fileName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(SERVICE_REQUEST, DOWNLOAD_FILE);
        intent.putExtra(SERVICE_EXTRA1, url);
        intent.putExtra(SERVICE_MBOID, mboId);
        intent.putExtra(KEY_FILE_NAME, fileName);
        context.startService(intent);
    }

    @Override
    protected void doIntentServiceJob(Intent intent) {
        String url = intent.getStringExtra(SERVICE_EXTRA1);
        String mboId = intent.getStringExtra(SERVICE_MBOID);
        // The name is taken relative to the app's cache directory, e.g. "a.pdf" becomes a.pdf
        // inside getCacheDir().
        File file = new File(getCacheDir(), intent.getStringExtra(KEY_FILE_NAME));
        DebugLog.d("url=" + url, "file=" + file);

        // An invalid URL skips the download and is reported as a failure.
        boolean success = HttpUtils.isValidUrl(url) && download(url, file);

        // The action carries the mboId, so a receiver registered for one module's action gets only
        // that module's downloads.
        Intent broadcast = new Intent(DOWNLOAD_FILE + mboId);
        broadcast.putExtra(SERVICE_REQUEST, DOWNLOAD_FILE);
        broadcast.putExtra(SERVICE_MBOID, mboId);
        broadcast.putExtra(SERVICE_RESULT, success ? RESULT_SUCCESS : RESULT_FAILURE);
        if (success) {
            broadcast.putExtra(SERVICE_DATA, file.getAbsolutePath());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Writes to a temporary file first, which replaces the target only when complete.
     */
    private boolean download(String url, File file) {
        // The partial copy sits beside the target, so a failed or cut-off download never
        // overwrites the earlier file.
        File tmpFile = new File(file.getPath() + ".tmp");
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            conn = HttpUtils.getUrlConnection(this, "GET", url, null, null, false, null, null, false, null, false);
            // Any other response code is only logged and leaves success false.
            if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(tmpFile);
                try {
                    FileIOUtils.copyFileStream(is, os);
                } finally {
                    os.close();
                    is.close();
                }
                // Success hangs on the rename, so a complete copy that could not be moved into
                // place still reports failure.
                success = tmpFile.renameTo(file);
            } else if (conn != null) {
                DebugLog.d("responseCode=" + conn.getResponseCode());
            }
        } catch (IOException e) {
            // An I/O error, including one while copying, ends here with success still false.
            DebugLog.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every path: after a successful rename the temporary file no longer exists,
            // otherwise the partial copy is removed.
            tmpFile.delete();
        }
        return success;
    }
}
