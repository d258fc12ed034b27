/*
 * Builds a square camera preview with a ZoomableRotateView overlay above a swipe strip, and drives
 * the Camera API from the fragment lifecycle. onResume opens the camera and onPause releases it.
 * The preview starts once both the camera and the surface exist, whichever comes last.
 * onCreateOptionsMenu registers this fragment as FlexModuleAR's navigation listener, and
 * handleNavButtonClick acts on the flash, reverse and next items. A taken picture is decoded,
 * turned upright, cropped to the square, and passed to the module with the overlay's scale, angle
 * and position.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

/**
 * Camera step: the live camera picture fills a square with the overlay on top, which the user
 * scales, rotates and moves, and swipes below to change. "next" takes the photo and hands it on
 * with the overlay's transform; the menu also toggles the flash and switches cameras.
 */
public class OverlayViewFragment extends AugmentedRealityFragmentBase implements SurfaceHolder.Callback {
    private SurfaceView mPreviewView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * This is the id handed to Camera.open. The reverse action steps it through 0 up to
     * getNumberOfCameras()-1 and wraps.
     */
    private int mCameraId = 0;
    /**
     * This is kept across a camera reopen, so applyFlash restores the user's choice on the new
     * camera.
     */
    private boolean mFlashOn = false;
    /**
     * Blocks a second takePicture before the callback has run; releaseCamera clears it.
     */
    private boolean mTakingPicture = false;

    public static OverlayViewFragment newInstance(String mboId, int backStackCount) {
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putInt("key_backstack_count", backStackCount);

        OverlayViewFragment frag = new OverlayViewFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FlexModuleAR.sAugmentedRealityNavListener = this;
        menu.add(Menu.NONE, R.id.action_flash, 0, R.string.ar_flash).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.action_reverse, 1, R.string.ar_reverse).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.action_next, 2, R.string.menu_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = new LinearLayout(mSmartActivity);
        v.setOrientation(LinearLayout.VERTICAL);

        FrameLayout square = new FrameLayout(mSmartActivity);
        // The square takes the full row width and the height from getSquareViewHeight; the swipe
        // strip gets the rest.
        v.addView(square, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSquareViewHeight()));

        mPreviewView = new SurfaceView(mSmartActivity);
        mPreviewView.getHolder().addCallback(this);
        square.addView(mPreviewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mOverlayRotateZoomableView = new ZoomableRotateView(mSmartActivity, null);
        square.addView(mOverlayRotateZoomableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap overlayBmp = getOverlayBitmap();
        if (overlayBmp != null) {
            mOverlayRotateZoomableView.setBitmap(overlayBmp);
        }

        ImageView swipeView = new ImageView(mSmartActivity);
        swipeView.setScaleType(ImageView.ScaleType.FIT_XY);
        swipeView.setImageResource(R.drawable.swipe_area);
        // Zero height with weight 1 lets the strip fill whatever height the square leaves.
        v.addView(swipeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause, and releaseCamera stops the preview before
        // releasing.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // If onResume already opened the camera, this starts the preview. Otherwise openCamera
        // starts it later, once it has the holder.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps startPreview from attaching to a destroyed surface. The camera
        // stays open until onPause.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Opens the current camera, turned for portrait, with the preview sized to the camera's aspect
     * ratio so the square shows its middle undistorted.
     */
    private void openCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is unavailable. The fragment
            // then runs without a camera, and each later use of mCamera checks it for null first.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            DebugLog.e(e, "cameraId=" + mCameraId);
            return;
        }
        Camera.CameraInfo info = getCameraInfo();
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front cameras mirror, so their rotation is taken the other way round. A front sensor at
        // 270 gives (360-270)%360 = 90, and a back sensor at 90 is used as it is.
        mCamera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        if (size != null && size.height > 0) {
            int side = getSquareViewHeight();
            // Width and height are swapped for the portrait turn. With side 1080 and a 1920x1080
            // preview, the view is 1080 wide and 1920 tall, centred so the square shows its
            // middle.
            mPreviewView.setLayoutParams(new FrameLayout.LayoutParams(side, side * size.width / size.height, Gravity.CENTER));
        }
        applyFlash();
        // This only takes effect if surfaceCreated has already supplied a holder.
        startPreview();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            // Cleared so that the next camera accepts a new action_next.
            mTakingPicture = false;
        }
    }

    private void startPreview() {
        if (mCamera != null && mHolder != null) {
            try {
                // setPreviewDisplay throws an IOException when the surface cannot be used; the
                // error is logged and no preview is shown.
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info;
    }

    private void applyFlash() {
        Camera.Parameters params = mCamera.getParameters();
        String mode = mFlashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        // The mode is set only when the camera lists it. getSupportedFlashModes returns null on a
        // camera without flash, and then nothing changes.
        if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(mode)) {
            params.setFlashMode(mode);
            mCamera.setParameters(params);
        }
    }

    /**
     * The photo turned upright (mirrored for the front camera), cut to its middle square and
     * scaled to the square view.
     */
    private Bitmap toSquarePhoto(byte[] jpeg) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (photo == null) {
            return null;
        }
        Camera.CameraInfo info = getCameraInfo();
        Matrix matrix = new Matrix();
        // The sensor orientation turns the JPEG upright, and the front camera's picture is then
        // flipped horizontally.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        // The shorter side is the crop size. preScale applies before the rotation, so a 1920x1080
        // photo cropped to 1080 with a 720 square is scaled by 720/1080 and ends up 720 on each
        // side.
        int size = Math.min(photo.getWidth(), photo.getHeight());
        float scale = (float) getSquareViewHeight() / size;
        matrix.preScale(scale, scale);
        // The offsets centre the crop in the source photo: (1920-1080)/2 = 420 from the left and 0
        // from the top.
        return Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, size, size, matrix, true);
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_flash) {
            // The toggle is remembered even without an open camera and is applied when the next
            // camera opens.
            mFlashOn = !mFlashOn;
            if (mCamera != null) {
                applyFlash();
            }
        } else if (menuItem.getItemId() == R.id.action_reverse) {
            // Each Camera object is opened for one id, so switching needs a full release and
            // reopen. With two cameras the id alternates 0, 1, 0.
            if (Camera.getNumberOfCameras() > 1) {
                releaseCamera();
                mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
                openCamera();
            }
        } else if (menuItem.getItemId() == R.id.action_next && mCamera != null && !mTakingPicture) {
            // Set before takePicture, so taps made while the shutter runs are ignored.
            mTakingPicture = true;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mTakingPicture = false;
                    // The preview stops after a picture is taken, so it is restarted before the
                    // photo is processed.
                    camera.startPreview();
                    Bitmap photo = toSquarePhoto(data);
                    if (photo != null) {
                        // The overlay values are read when the photo arrives, not when next was
                        // pressed.
                        mFlexModule.onOverlayViewPhotoCapture(photo, mCurrentImage, mOverlayRotateZoomableView.getScale(),
                                mOverlayRotateZoomableView.getAngle(), mOverlayRotateZoomableView.getPosX(),
                                mOverlayRotateZoomableView.getPosY(), mBackStackCount);
                    }
                }
            });
        }
    }
}
