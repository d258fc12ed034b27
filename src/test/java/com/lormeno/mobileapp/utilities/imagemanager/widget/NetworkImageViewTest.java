package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** NetworkImageView: a picture on the phone shows before the view is measured, and gives way to a later download. */
public class NetworkImageViewTest extends StubServerTest {

    private static final Uri PARK = Uri.fromFile(new File("stubs/server/content/images/park.png"));
    private static final String HARBOUR = "http://127.0.0.1:8089/images/harbour.png";

    private static int middle(NetworkImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aLocalPictureShowsUnmeasuredAndALaterDownloadReplacesIt() {
        AppDriver app = AppDriver.launch();
        NetworkImageView local = new NetworkImageView(app.activity());
        local.loadImage(PARK);
        NetworkImageView downloaded = new NetworkImageView(app.activity());
        downloaded.loadImage(HARBOUR);
        app.settle();
        assertNotEquals(middle(local), middle(downloaded));
        // the download is cached now, so it shows at once while the picture is still decoding
        local.loadImage(PARK);
        local.loadImage(HARBOUR);
        app.settle();
        assertEquals(middle(downloaded), middle(local));
        app.finish();
    }
}
