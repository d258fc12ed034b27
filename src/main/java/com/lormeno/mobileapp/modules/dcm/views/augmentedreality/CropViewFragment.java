/*
 * Crop screen: shows the image passed in its arguments in a zoomable view under a fixed square
 * crop frame. When the user taps Next, it snapshots the crop container and cuts out the square
 * from (0,0) to (cropSize,cropSize). It then gives the cut bitmap to the enclosing module with the
 * back stack count. Menu clicks reach handleNavButtonClick because onCreateOptionsMenu registers
 * this fragment as the module's static nav listener.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;

public class CropViewFragment extends AugmentedRealityFragmentBase {
    private static final String TAG = CropViewFragment.class.getSimpleName();

    private FrameLayout mImageContainer;
    private ImageView mCropRect;
    private ImageView mGrayRect;
    private ZoomableView mImageZoomableView;

    private Point mCropTL;
    private Point mCropBR;

    private ImageView mPreview;

    /**
     * The image travels inside the argument bundle as a Parcelable, together with the record id
     * and the back stack count that the base onCreate reads.
     */
    public static CropViewFragment newInstance(String mboId, Bitmap image, int backStackCount) {
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putParcelable(KEY_IMAGE_BITMAP, image);
        args.putInt("key_backstack_count", backStackCount);

        CropViewFragment frag = new CropViewFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The listener is a static field, so whichever fragment built its options menu last
        // receives the module's nav button clicks.
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.crop_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_ar_crop_view, null);

        setupActionBar(mSmartActivity.getString(R.string.Cropping));

        Bundle bundle = getArguments();
        if (bundle != null) {
            Bitmap bmp = (Bitmap) bundle.getParcelable(KEY_IMAGE_BITMAP);
            if (v != null) {
                // The preview view is looked up and given a click-to-hide handler only while
                // DEBUG_CROP_VIEW is true.
                if (DEBUG_CROP_VIEW) {
                    mPreview = (ImageView) v.findViewById(R.id.preview);
                    mPreview.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mPreview.isShown()) {
                                mPreview.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                mImageContainer = (FrameLayout) v.findViewById(R.id.crop_container);
                // getDrawingCacheBitmap snapshots this container when the user taps Next, so its
                // drawing cache must be enabled.
                mImageContainer.setDrawingCacheEnabled(true);

                Display defDisplay = mSmartActivity.getWindowManager().getDefaultDisplay();

                Rect rect = new Rect();
                Window window = mSmartActivity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int scrnWidth = defDisplay.getWidth();
                int scrnHeight = defDisplay.getHeight();
                int statusBarHeight = rect.top;
                // The crop side is the smaller of the width and the height left under the action
                // bar and status bar; for example, 1080x1920 with a 168 bar and a 72 status bar
                // leaves 1680, so cropSize is 1080.
                scrnHeight = scrnHeight - mActionBar.getHeight() - statusBarHeight;
                int cropSize = Math.min(scrnWidth, scrnHeight);

                mCropTL = new Point(0, 0);
                mCropBR = new Point(cropSize, cropSize);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cropSize, cropSize);

                mCropRect = (ImageView) v.findViewById(R.id.crop_rect);
                mCropRect.setLayoutParams(params);
                mCropRect.setEnabled(false);

                mImageZoomableView = (ZoomableView) v.findViewById(R.id.crop_image);
                mImageZoomableView.setDefaultScale(2);
                // The image is given a square of the screen width on each side, at twice the
                // default scale, so the user can pan and zoom it under the frame.
                mImageZoomableView.setImageBitmap(bmp, scrnWidth, scrnWidth);
                mImageZoomableView.setEnabled(true);

                mGrayRect = (ImageView) v.findViewById(R.id.gray_rect);
                mGrayRect.setEnabled(false);
            }
        }

        return v;
    }

    private BitmapDrawable getCropBitmapDrawable() {
        Bitmap originalBitmap = getDrawingCacheBitmap(mImageContainer);

        return cropImage(originalBitmap, mCropTL, mCropBR);
    }

    /**
     * Draws the snapshot into a new ARGB_8888 bitmap clipped to the crop rectangle, then cuts that
     * region out. The bottom-right coordinates are passed as width and height, which gives the
     * rectangle's size only because the top-left is (0,0).
     */
    private BitmapDrawable cropImage(Bitmap originalBitmap, Point topLeft, Point bottomRight) {
        int bmpWidth = originalBitmap.getWidth();
        int bmpHeight = originalBitmap.getHeight();
        Bitmap mutableBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);

        RectF cropRect = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        Path path = new Path();
        path.addRect(cropRect, Path.Direction.CW);
        // Anti-aliasing
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // Canvas
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(originalBitmap, new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), new Rect(0, 0, bmpWidth, bmpHeight), paint);

        // Our resized bitmap.
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1); // These values relate to how big the image is on the View.
        Bitmap resizedBitmap = null;
        try {
            // createBitmap throws if the region reaches past the snapshot's bounds, for example
            // when a 1080 square is cut from a container shorter than 1080. The exception is
            // caught and the method returns null.
            resizedBitmap = Bitmap.createBitmap(mutableBitmap, topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resized image
        BitmapDrawable bmpDrawable = null;
        if (resizedBitmap != null) {
            bmpDrawable = new BitmapDrawable(resizedBitmap);
        }

        return bmpDrawable;
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        // Only the Next item is handled; any other item is ignored.
        if (menuItem.getItemId() == R.id.action_next) {
            BitmapDrawable cropResult = getCropBitmapDrawable();

            // cropResult is null if cropping failed, and then there is nothing to pass on.
            if (cropResult == null) {
                return;
            }
            mFlexModule.onCompositeImageCropped(cropResult.getBitmap(), mBackStackCount);
        }
    }
}
