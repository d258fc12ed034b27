/*
 * Shows a full-screen SurfaceView preview of camera 0 and takes one picture per tap. The camera is
 * opened in onResume and released in onPause, while the preview surface arrives through the
 * SurfaceHolder callbacks. Either may come first, so both paths call startPreview, which starts
 * only once the camera and the holder are both present. onPictureTaken writes the bytes to a new
 * file, sets RESULT_OK with its Uri or RESULT_CANCELED on a write error, and finishes the activity
 * either way.
 */
package com.lormeno.mobileapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview of SmartCameraActivity: a tap on the preview takes the picture, which is stored
 * as a JPEG in the app's files and returned to the caller as the result Intent's data Uri.
 */
public class SmartCameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback {

    private Camera mCamera;
    private SurfaceHolder mHolder;

    public static SmartCameraFragment newInstance() {
        return new SmartCameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCamera is null when opening failed, and then a tap does nothing.
                if (mCamera != null) {
                    // No second picture while this one is taken.
                    view.setOnClickListener(null);
                    // Only the JPEG callback is given, so onPictureTaken receives compressed JPEG
                    // bytes.
                    mCamera.takePicture(null, null, SmartCameraFragment.this);
                }
            }
        });
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The activity is portrait, so preview and picture turn by the sensor's orientation.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(info.orientation);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setRotation(info.orientation);
            mCamera.setParameters(parameters);
            startPreview();
        } catch (RuntimeException e) {
            DebugLog.e(e, "camera not available");
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public void onPause() {
        // Releasing here frees the camera for other apps; nulling it makes later taps and
        // startPreview do nothing until onResume opens it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (mCamera != null && mHolder != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps a later startPreview from binding the camera to a surface that
        // is gone.
        mHolder = null;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Activity activity = getActivity();
        // The millisecond timestamp gives each picture its own file name.
        File photo = new File(activity.getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(photo);
            try {
                out.write(data);
            } finally {
                // Closes the stream even when the write throws.
                out.close();
            }
            activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } catch (IOException e) {
            DebugLog.e(e, photo);
            activity.setResult(Activity.RESULT_CANCELED);
        }
        // Reached after both outcomes, so the caller always gets a result.
        activity.finish();
    }
}
