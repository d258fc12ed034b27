/*
 * Edit screen: shows the image passed in its arguments under a rotatable, zoomable overlay in a
 * square container, with two buttons that decide which of the two layers takes touch input. The
 * overlay's index, scale, angle and position come from the arguments, so the screen opens with the
 * overlay as it was left. Swipes on a separate view change the overlay through the base listener.
 * When the user taps Next, the container is snapshotted, and the image and overlay together go to
 * the enclosing module.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.VirtualGalleryPrefs;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;

public class EditViewFragment extends AugmentedRealityFragmentBase {

    private RelativeLayout mContainerView = null;

    private ZoomableView mImageZoomableView = null;
    private Button mBtnOverlay = null;
    private Button mBtnImage = null;

    private VirtualGalleryPrefs mVGPrefs;

    /**
     * Packs the image, the overlay index and the overlay transform into the arguments;
     * onCreateView reads them back under the same keys.
     */
    public static EditViewFragment newInstance(String mboId, Bitmap image, int currentImage, float scale, float angle, float posX, float posY, int backStackCount) {
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putParcelable(KEY_IMAGE_BITMAP, image);
        args.putFloat(KEY_OVERLAY_SCALE, scale);
        args.putFloat(KEY_OVERLAY_ANGLE, angle);
        args.putFloat(KEY_OVERLAY_POS_X, posX);
        args.putFloat(KEY_OVERLAY_POS_Y, posY);
        args.putInt(KEY_OVERLAY_IMAGE, currentImage);
        args.putInt("key_backstack_count", backStackCount);

        EditViewFragment frag = new EditViewFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVGPrefs = VirtualGalleryPrefs.getInstance(mSmartActivity);
        // A help dialog is shown while the "vg_has_run" preference is false. It cannot be
        // cancelled, so it closes only through OK, which calls commitVGInfo(true).
        boolean hasRun = mVGPrefs.getBooleanValue("vg_has_run", false);
        if (!hasRun) {
            //First time
            new AlertDialog.Builder(mSmartActivity).setTitle(R.string.pinch_zoom).setMessage(R.string.edit_view_help_text).setCancelable(false)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mVGPrefs.commitVGInfo(true);
                        }
                    }).create().show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Registers this fragment as the static nav listener, so Next clicks are delivered to
        // handleNavButtonClick here.
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.edit_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_ar_edit_view, null);

        setupActionBar(mSmartActivity.getString(R.string.Edit));

        Bundle bundle = getArguments();
        if (bundle != null) {
            Bitmap imageBmp = (Bitmap) bundle.getParcelable(KEY_IMAGE_BITMAP);
            float overlayScale = bundle.getFloat(KEY_OVERLAY_SCALE);
            float overlayAngle = bundle.getFloat(KEY_OVERLAY_ANGLE);
            float positionX = bundle.getFloat(KEY_OVERLAY_POS_X);
            float positionY = bundle.getFloat(KEY_OVERLAY_POS_Y);
            // mCurrentImage has to be set before getOverlayBitmap is called below, so the overlay
            // that was chosen earlier is loaded again.
            mCurrentImage = bundle.getInt(KEY_OVERLAY_IMAGE);

            if (v != null) {
                // Full width with a height equal to the display width makes the composite
                // container square; for example, on a 1080-wide display it is 1080x1080.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getSquareViewHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                mContainerView = (RelativeLayout) v.findViewById(R.id.editViewCompositeLayout);
                // The drawing cache is enabled because handleNavButtonClick snapshots this
                // container.
                mContainerView.setDrawingCacheEnabled(true);
                mContainerView.setLayoutParams(params);

                mImageZoomableView = (ZoomableView) v.findViewById(R.id.editViewImageFrame);
                mImageZoomableView.setDefaultScale(2);
                mImageZoomableView.setImageBitmap(imageBmp);

                mOverlayRotateZoomableView = (ZoomableRotateView) v.findViewById(R.id.editViewOverlayFrame);
                Bitmap overlayBmp = getOverlayBitmap();
                // If no overlay can be loaded, the overlay view is left without a bitmap, and the
                // saved transform is not applied.
                if (overlayBmp != null) {
                    mOverlayRotateZoomableView.setBitmap(overlayBmp, overlayScale, overlayAngle, positionX, positionY);
                }

                mBtnImage = (Button) v.findViewById(R.id.editViewBtnImage);
                mBtnImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setEditImageMode();
                    }
                });

                mBtnOverlay = (Button) v.findViewById(R.id.editViewBtnOverlay);
                mBtnOverlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setEditOverlayMode();
                    }
                });
                
                // The screen starts in overlay mode, with the overlay taking touches and the image
                // fixed.
                setEditOverlayMode();
                
                ImageView swipeView = (ImageView) v.findViewById(R.id.ar_edit_swipe_view);
                setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);
            }
        }

        return v;
    }

    /**
     * In each mode, one layer takes touches and the other is disabled. The button for the active
     * mode is disabled, so tapping it again has no effect.
     */
    private void setEditImageMode() {
        mOverlayRotateZoomableView.setEnabled(false);
        mImageZoomableView.setEnabled(true);
        setButtonDown(mBtnImage);
        setButtonUp(mBtnOverlay);
    }

    private void setEditOverlayMode() {
        mOverlayRotateZoomableView.setEnabled(true);
        mImageZoomableView.setEnabled(false);
        setButtonUp(mBtnImage);
        setButtonDown(mBtnOverlay);
    }

	private void setButtonDown(Button button) {
        // A button that is down gets the pressed color and is disabled.
        button.setBackgroundColor(mRes.getColor(R.color.edit_view_button_down_color));
        button.setEnabled(false);
    }

	private void setButtonUp(Button button) {
        // A button that is up gets the normal color and is enabled again.
        button.setBackgroundColor(mRes.getColor(R.color.edit_view_button_up_color));
        button.setEnabled(true);
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_next) {
            // The snapshot holds the image and the overlay as currently drawn in the container,
            // and it is passed on with the incremented back stack count.
            Bitmap compositeBmp = getDrawingCacheBitmap(mContainerView);
            if (compositeBmp != null) {
                mFlexModule.onEditViewCompleted(compositeBmp, mBackStackCount);
            }
        }
    }
}
