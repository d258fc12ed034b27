package com.lormeno.mobileapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the values of an input form to its upload URL: as JSON, or as multipart/form-data when
 * image fields hold pictures. The server's answer is broadcast to
 * SmartInputViewFragment.ResponseReceiver under "responseJson".
 */
public class UploadService extends SmartIntentServiceBase {

    private static final String UPLOAD_USER_INPUT = "upload_user_input";
    private static final String KEY_VALUES = "upload_values";
    private static final String KEY_IMAGE_COLS = "upload_image_cols";
    private static final String KEY_GUID = "guid";
    private static final String KEY_RESPONSE_JSON = "responseJson";
    private static final String LINE_END = "\r\n";

    /**
     * @param imageCols the value columns that hold picture files or URIs; may be null
     * @param guid the item's guid, sent as "guid" when valid (an update of that item)
     */
    public static void uploadUserInput(Context context, String uploadUrl, ContentValues values,
                                       ArrayList<String> imageCols, String guid, String mboId) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(SERVICE_REQUEST, UPLOAD_USER_INPUT);
        intent.putExtra(SERVICE_EXTRA1, uploadUrl);
        intent.putExtra(SERVICE_MBOID, mboId);
        intent.putExtra(KEY_VALUES, values);
        intent.putStringArrayListExtra(KEY_IMAGE_COLS, imageCols);
        intent.putExtra(KEY_GUID, guid);
        context.startService(intent);
    }

    @Override
    protected void doIntentServiceJob(Intent intent) {
        String url = intent.getStringExtra(SERVICE_EXTRA1);
        ContentValues values = intent.getParcelableExtra(KEY_VALUES);
        ArrayList<String> imageCols = intent.getStringArrayListExtra(KEY_IMAGE_COLS);
        String guid = intent.getStringExtra(KEY_GUID);
        DebugLog.d("url=" + url, "mboId=" + intent.getStringExtra(SERVICE_MBOID));

        // A copy, so adding the guid does not change the values carried by the intent. A valid
        // guid replaces any "guid" already among the values.
        ContentValues fields = new ContentValues();
        if (values != null) {
            fields.putAll(values);
        }
        if (AppUtility.isValidString(guid)) {
            fields.put(KEY_GUID, guid);
        }

        // Stays -1 when the URL is invalid, no connection opens, or an IOException is thrown;
        // failureJson then reports it.
        int responseCode = -1;
        String response = null;
        if (HttpUtils.isValidUrl(url)) {
            try {
                HttpURLConnection conn = post(this, url, fields, imageCols);
                if (conn != null) {
                    responseCode = conn.getResponseCode();
                    // getInputStream throws for error statuses, so their body is read from the
                    // error stream, which may be null.
                    InputStream is = HttpUtils.isBadRequest(responseCode) ? conn.getErrorStream() : conn.getInputStream();
                    response = (is != null) ? FileIOUtils.readInputStream(is) : null;
                    conn.disconnect();
                }
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
        DebugLog.d("responseCode=" + responseCode, "response=" + response);

        Intent broadcast = new Intent(SmartInputViewFragment.ResponseReceiver.ACTION_RESP);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to receivers in this app.
        broadcast.setPackage(getPackageName());
        // An empty body is treated like no answer.
        broadcast.putExtra(KEY_RESPONSE_JSON, AppUtility.isValidString(response) ? response : failureJson(responseCode));
        sendBroadcast(broadcast);
    }

    /**
     * Posts the values as JSON, or as multipart/form-data when image columns hold pictures (the
     * DCM sync sends its items' pictures so too).
     *
     * @param imageCols the value columns that hold picture files or URIs; may be null
     * @return the connection with the request sent, or null when none could be opened
     */
    public static HttpURLConnection post(Context context, String url, ContentValues values,
                                         List<String> imageCols) throws IOException {
        // A copy, so removing the picture columns does not change the caller's values.
        ContentValues fields = new ContentValues(values);
        // filled picture columns make the request multipart
        ContentValues files = new ContentValues();
        if (imageCols != null) {
            for (String col : imageCols) {
                String source = fields.getAsString(col);
                // Empty picture columns stay among the plain fields. When none are filled, the
                // whole request goes as JSON.
                if (AppUtility.isValidString(source)) {
                    files.put(col, source);
                    fields.remove(col);
                }
            }
        }
        if (files.size() == 0) {
            return HttpUtils.getUrlConnection(context, "POST", url, null, null, false, null, null,
                    false, JSONUtility.generateJsonObjectfromContentValues(fields), false);
        }
        return postMultipart(context, url, fields, files);
    }

    /**
     * The answer broadcast when the server sent nothing: STATUS "Failure", an empty MESSAGE and the
     * HTTP code (-1 without a connection).
     */
    private static String failureJson(int responseCode) {
        // put throws only for a null name or a non-finite number, neither of which occurs here.
        JSONObject jo = new JSONObject();
        try {
            jo.put("STATUS", "Failure");
            jo.put("MESSAGE", "");
            jo.put("responseCode", responseCode);
        } catch (JSONException e) {
            DebugLog.ex(e);
        }
        return jo.toString();
    }

    /**
     * A stream on a picture given as a content/file URI or a plain path, or null when unreadable.
     */
    private static InputStream openSource(Context context, String source) {
        try {
            Uri uri = Uri.parse(source);
            // Schemes other than file, such as content, go through the ContentResolver. An http
            // URI fails there and yields null.
            if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
                return context.getContentResolver().openInputStream(uri);
            }
            File file = new File(uri.getScheme() != null ? uri.getPath() : source);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException | SecurityException e) {
            DebugLog.d("unreadable " + source);
            return null;
        }
    }

    private static HttpURLConnection postMultipart(Context context, String url, ContentValues fields, ContentValues files) throws IOException {
        // A fresh GUID makes it unlikely that the boundary text appears inside a field or a
        // picture.
        String boundary = "----" + AppUtility.getGUIDAsString();
        ContentValues headers = new ContentValues();
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        HttpURLConnection conn = HttpUtils.getUrlConnection(context, "POST", url, null, headers, false,
                null, null, false, null, false);
        // The caller gets null and reports no response code.
        if (conn == null) {
            return null;
        }
        // Must be set before getOutputStream, which otherwise throws.
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        try {
            // Text fields are written before the files; a null value is sent as an empty string.
            for (Map.Entry<String, Object> field : fields.valueSet()) {
                writeField(os, boundary, field.getKey(), field.getValue() != null ? field.getValue().toString() : "");
            }
            for (Map.Entry<String, Object> file : files.valueSet()) {
                String source = String.valueOf(file.getValue());
                InputStream is = openSource(context, source);
                // a value that is no readable picture (e.g. a web URL) goes as plain text
                if (is == null) {
                    writeField(os, boundary, file.getKey(), source);
                    continue;
                }
                String fileName = Uri.parse(source).getLastPathSegment();
                writeString(os, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + (fileName != null ? fileName : file.getKey()) + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                try {
                    FileIOUtils.copyFileStream(is, os);
                } finally {
                    is.close();
                }
                // A CRLF ends each part before the next boundary.
                writeString(os, LINE_END);
            }
            // The closing delimiter "--boundary--" ends the body.
            writeString(os, "--" + boundary + "--" + LINE_END);
        } finally {
            // The body is closed here; the caller reads the response code from the returned
            // connection.
            os.close();
        }
        return conn;
    }

    private static void writeField(OutputStream os, String boundary, String name, String value) throws IOException {
        writeString(os, "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
                + value + LINE_END);
    }

    private static void writeString(OutputStream os, String text) throws IOException {
        // UTF-8 keeps non-ASCII names and values intact; the boundary and header lines are ASCII.
        os.write(text.getBytes("UTF-8"));
    }
}
