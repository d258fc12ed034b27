package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileIOUtils {

    private static final int BYTE_SIZE = 1024;

    private static final String[] EXTENSIONS = { ".jpg", ".gif", ".png", ".jpeg", ".bmp" };

    /**
     * Removes the first listed extension found anywhere in the name, e.g. "a.png" gives "a";
     * returns "" for null or a name with no listed extension.
     */
    static public String removeImageExtension(String imageFile) {

        String result = "";
        for (String extension : EXTENSIONS) {
            if (imageFile == null || !imageFile.contains(extension)) {
                continue;
            }
            result = imageFile.replace(extension, "");
            break;
        }
        return result;
    }

    /**
     * Loads text from a file placed in the raw resource folder and loads into a string.
     * 
     * @param ctx
     *            The context for the app/activity.
     * @param resourceId
     *            The resource id of the file that is returned.
     * 
     * @return The contents of the file.
     */
    public static String readRawTextFile(final Context ctx, final int resourceId) throws IOException {
        InputStream inputStream = ctx.getResources().openRawResource(resourceId);

        return readInputStream(inputStream);

    }

    /**
     * Loads text from a file placed in the asset folder and loads into a string.
     * 
     * @param ctx
     *            The context for the app/activity.
     * @param filename
     *            The filename of the file that is returned.
     * 
     * @return The contents of the file.
     */
    public static String readAssetTextFile(final Context ctx, final String filename) throws IOException {
        InputStream inputStream = ctx.getAssets().open(filename);
        return readInputStream(inputStream);
    }

    /**
     * Lines are joined without their line breaks, so multi-line text comes back as one line. The
     * default charset is used.
     */
    public static String readInputStream(InputStream is) throws IOException {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder retVal = new StringBuilder();

        try {
            inputStreamReader = new InputStreamReader(is);

            reader = new BufferedReader(inputStreamReader);

            String line;

            while ((line = reader.readLine()) != null) {
                retVal.append(line);
            }
        } finally {
            // Closing either reader closes the underlying stream, so the caller must not reuse it.
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }

            if (reader != null) {
                reader.close();
            }
        }

        return retVal.toString();
    }

    /**
     * Loads an image from the internal storage of the app.
     * 
     * @param context
     *            The app context.
     * @param fileName
     *            The file name of the image.
     * @return The decoded image, or null if it failed.
     */
    public static Bitmap readInternalImageFile(Context context, String fileName) throws IOException {
        // The stream opened here is not closed by this method.
        return BitmapFactory.decodeStream(context.openFileInput(fileName));
    }

    /**
     * Loads an image from the given file path.
     * 
     * @param fileName
     *            The path of the image file.
     * @return The decoded image, or null if it failed.
     */
    public static Bitmap readImageFile(String fileName) throws IOException {
        return BitmapFactory.decodeStream(new FileInputStream(fileName));
    }

    /**
     * Copy a file from one input stream to another.
     * 
     * @param inputStream
     *            The source of the file.
     * @param outputStream
     *            The destination of the file.
     * @throws IOException
     */
    public static void copyFileStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Stops at the first read returning 0 or less; neither stream is closed or flushed here.
        byte[] buffer = new byte[BYTE_SIZE];
        int length = inputStream.read(buffer);

        while (length > 0) {
            outputStream.write(buffer, 0, length);
            length = inputStream.read(buffer);
        }
    }

    /**
     * Copies the asset from the "standalone" folder only if the target file is absent, so an
     * existing file is never overwritten. Returns the target path even if the copy failed.
     */
    public static String copyStandAloneAssetFile(AssetManager assetMgr, String assetName, String newFileDir) {
        // Create new directory
        File newDir = new File(newFileDir);
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        // Create new file
        String newFilePath = newFileDir + "/" + assetName;
        File newFileAttempt = new File(newFilePath);
        try {
            // If it doesn't exist, copy
            if (!newFileAttempt.exists()) {
                // An IOException during the copy is only logged, and the streams opened here are
                // left open.
                InputStream in = assetMgr.open(String.format("standalone/%s", assetName));
                OutputStream out = new FileOutputStream(newFileAttempt.getAbsoluteFile());

                // Transfer bytes from in to out
                byte[] buf = new byte[BYTE_SIZE];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
        } catch (IOException ex) {
            DebugLog.e(ex);
        }

        // Return new file
        return newFilePath;
    }
}
