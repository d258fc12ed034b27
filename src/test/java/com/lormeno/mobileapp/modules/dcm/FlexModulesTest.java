/*
 * Runs the flex modules through AppDriver against the stub server, whose mServer records every
 * upload and file a module posts. assertShown checks the visible texts of mApp, which each test
 * sets by launching and clicking through the tour to a module. Location tests set the phone's
 * position before the launch so the list is built from it. The photo test registers the
 * PhotoCamera shadow, which hands the camera a JPEG made in the test, then checks both the view
 * that shows the picture and the composite file uploaded.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.lormeno.mobileapp.AppDriver;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.StubServerTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The flex modules opened from "All Modules": "Events" lists the server's items and syncs an added
 * one (after refusing it without its required title), "Store Finder" orders and limits its stores
 * by the phone's position, "Photo Studio" takes a picture under its downloaded overlay, edits and
 * crops it and syncs the item with the picture.
 */
public class FlexModulesTest extends StubServerTest {

    /**
     * Set by each test, and read by assertShown.
     */
    private AppDriver mApp;

    private void assertShown(String... texts) {
        // All the given texts must be shown; on failure, the message lists everything that is
        // visible.
        assertTrue(mApp.texts().toString(), mApp.texts().containsAll(Arrays.asList(texts)));
    }

    @Test
    public void eventsListsTheServersItemsAndSyncsAnAddedOne() {
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Events");
        assertShown("Home buyer seminar", "Retirement planning");
        // Add then Save on the empty form must be refused with the required-fields toast.
        mApp.menu(R.id.options_menu_item_add).menu(R.id.options_menu_item_save);
        assertEquals(mApp.activity().getString(R.string.missing_required_fields), ShadowToast.getTextOfLatestToast());
        mApp.enter("Title", "Budget clinic").enter("Summary", "Friday 2pm").menu(R.id.options_menu_item_save);
        // After the save, the new item is listed together with the server's items.
        assertShown("Budget clinic", "Home buyer seminar");
        List<Map<String, String>> sent = mServer.received("/upload/events");
        // Exactly one upload reached the server, carrying the title that was entered.
        assertEquals(1, sent.size());
        assertEquals("Budget clinic", sent.get(0).get("title"));
    }

    @Test
    public void storeFinderListsTheNearestStoreFirst() {
        // The position is set before the launch, so the list is sorted from it.
        AppDriver.setLocation(40.7098, -74.0100);
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Store Finder");
        List<String> texts = mApp.texts();
        // Station ATM must come before Mall ATM, and Mall ATM must be listed.
        assertTrue(texts.toString(), texts.contains("Mall ATM") && texts.indexOf("Station ATM") < texts.indexOf("Mall ATM"));
        // the phone has moved about 190 miles before a store is tapped
        AppDriver.setLocation(42.3601, -71.0589);
        mApp.click("Station ATM");
        // The tapped store still fills the module area even though the position changed after the
        // list was built.
        assertTrue(mApp.texts().toString(), mApp.fillsTheModuleArea());
    }

    @Test
    public void storeFinderSortsByDistanceWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        // In a German locale, numbers are written with a comma decimal separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppDriver.setLocation(40.7098, -74.0100);
            mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Store Finder");
            List<String> texts = mApp.texts();
            assertTrue(texts.toString(), texts.contains("Mall ATM") && texts.indexOf("Station ATM") < texts.indexOf("Mall ATM"));
        } finally {
            // The finally block puts the default locale back even if an assert fails, so later
            // tests are not affected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void storeFinderLeavesOutStoresBeyondTheMaximumDistance() {
        // Per the message, this position is about 190 miles from the stores.
        AppDriver.setLocation(42.3601, -71.0589);
        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Store Finder");
        // No text ending in "ATM" may be shown, so every store is left out.
        assertTrue("about 190 miles away: " + mApp.texts(), mApp.texts().stream().noneMatch(t -> t.endsWith("ATM")));
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void photoStudioTakesAPictureUnderItsOverlayAndSyncsIt() {
        Camera.CameraInfo back = new Camera.CameraInfo(); // a phone's back camera, turned as in portrait
        // Registered as camera 0 with an orientation of 90, as a back camera held in portrait.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Red is 200, well above the 150 the checks require, which leaves room for JPEG loss.
        photo.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Must be set before the picture is taken, because the shadow hands over whatever sJpeg
        // holds at that moment.
        PhotoCamera.sJpeg = jpeg.toByteArray();

        mApp = AppDriver.launch().click("Next").click("Done").click("All Modules").click("Photo Studio");
        assertShown("Frame");
        // camera view: take the picture; edit view (its help shown the first time); crop view
        mApp.menu(R.id.options_menu_item_add_camera_ar).menu(R.id.action_next);
        // OK closes the edit help. The next two action_next steps move through the edit view and
        // then the crop view.
        mApp.click("OK").menu(R.id.action_next).menu(R.id.action_next);
        View picture = mApp.activity().getWindow().getDecorView().findViewWithTag("compositeImage");
        Bitmap shown = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shown));
        // The view tagged compositeImage is drawn into a bitmap of its own size. A pixel 20 down
        // from the top and halfway across must still be the red photo.
        assertTrue("the input view shows the picture", Color.red(shown.getPixel(shown.getWidth() / 2, 20)) > 150);
        mApp.enter("Title", "Park day").menu(R.id.options_menu_item_save);
        assertShown("Park day", "Frame");
        List<Map<String, String>> sent = mServer.received("/upload/overlays");
        assertEquals(1, sent.size());
        assertEquals("Park day", sent.get(0).get("title"));
        // The composite file is read from the "compositeImage" part of the first upload.
        byte[] file = mServer.receivedFiles("/upload/overlays").get(0).get("compositeImage");
        Bitmap composite = BitmapFactory.decodeByteArray(file, 0, file.length);
        // Near the corner, at (20, 20), the photo shows.
        assertTrue("the photo", Color.red(composite.getPixel(20, 20)) > 150);
        int middle = composite.getPixel(composite.getWidth() / 2, composite.getHeight() / 2);
        // At the centre, green outweighs red, so the downloaded overlay lies over the photo there.
        assertTrue("the downloaded overlay over it", Color.green(middle) > Color.red(middle));
    }

    /** The phone's camera: its picture is the photo a test hands in (Robolectric's is an empty JPEG). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static, so the test can set it before Robolectric creates the shadow.
         */
        static byte[] sJpeg;
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, and it is called straight away with the test's
            // bytes and the real camera.
            jpeg.onPictureTaken(sJpeg, mCamera);
        }
    }
}
