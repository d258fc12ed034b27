/*
 * Runs an augmented-reality photo flow in which each step (edit, crop, input) is a new
 * FlexModuleAR that the activity launches, with that step's state passed in the arguments bundle.
 * onCreate copies the bundle into fields, and createContainerView uses the shown fragment type to
 * choose a child fragment, or starts an overlay download when the type is null. While the module
 * is resumed, a local broadcast receiver starts a DCM content download whenever an overlay
 * download reports a count. The next, flash and reverse menu items go to a static listener, and
 * onSaveFinished pops the back-stack entries that were carried along the steps.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.views.DCMInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.CropViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.EditViewFragment;
import com.lormeno.mobileapp.services.OverlayDownloadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class FlexModuleAR extends FlexModule {

    /**
     * The factories and onCreate share these bundle keys, so renaming one on only one side leaves
     * the field at its Bundle default.
     */
    private static final String KEY_AR_COMPOSITE_IMAGE = "key_ar_composite_image";
    private static final String KEY_AR_CURRENT_IMAGE = "key_ar_current_image";
    private static final String KEY_AR_SCALE = "key_ar_scale";
    private static final String KEY_AR_ANGLE = "key_ar_angle";
    private static final String KEY_AR_POS_X = "key_ar_pos_x";
    private static final String KEY_AR_POS_Y = "key_ar_pos_y";

    private Bitmap mCompositeImage;
    private int mCurrentImage;
    private float mScale;
    private float mAngle;
    private float mPosX;
    private float mPosY;
    /**
     * This count is passed unchanged from step to step so that onSaveFinished knows how many
     * entries to pop once the save completes.
     */
    private int mBackStackCount;

    public interface OnAugmentedRealityNavButton {
        void handleNavButtonClick(MenuItem menuItem);
    }

    /**
     * The listener is static, so every instance shares one listener; when it is null the nav items
     * are still reported as handled but nothing happens.
     */
    public static OnAugmentedRealityNavButton sAugmentedRealityNavListener;

    /**
     * No image or transform is stored, so onCreate leaves mCompositeImage null and the numeric
     * fields at zero, and createContainerView routes by the view name alone.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleAR frag = new FlexModuleAR();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Used for the crop and input steps; the overlay transform keys are not set, so onCreate reads
     * 0 for the image index and 0f for scale, angle and position.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId, Bitmap editedImage, int backStackCount) {
        DebugLog.d("viewName=" + viewName);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        args.putParcelable(KEY_AR_COMPOSITE_IMAGE, editedImage);
        args.putInt("key_backstack_count", backStackCount);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleAR frag = new FlexModuleAR();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Used for the edit step, which needs the full overlay transform captured with the photo.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId, Bitmap editedImage, int currentImage, float scale, float angle,
                                           float posX, float posY, int backStackCount) {
        DebugLog.d("mboId=" + mboId);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        args.putParcelable(KEY_AR_COMPOSITE_IMAGE, editedImage);
        args.putInt(KEY_AR_CURRENT_IMAGE, currentImage);
        args.putFloat(KEY_AR_SCALE, scale);
        args.putFloat(KEY_AR_ANGLE, angle);
        args.putFloat(KEY_AR_POS_X, posX);
        args.putFloat(KEY_AR_POS_Y, posY);
        args.putInt("key_backstack_count", backStackCount);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleAR frag = new FlexModuleAR();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle getters return null, 0 or 0f for missing keys, so each factory variant can share
        // this one read path.
        Bundle extras = getArguments();
        if (extras != null) {
            mCompositeImage = (Bitmap) extras.getParcelable(KEY_AR_COMPOSITE_IMAGE);
            mCurrentImage = extras.getInt(KEY_AR_CURRENT_IMAGE);
            mScale = extras.getFloat(KEY_AR_SCALE);
            mAngle = extras.getFloat(KEY_AR_ANGLE);
            mPosX = extras.getFloat(KEY_AR_POS_X);
            mPosY = extras.getFloat(KEY_AR_POS_Y);

            mBackStackCount = extras.getInt("key_backstack_count");
        }
    }

    @Override
    protected void showActionBar() {
        super.showActionBar();
        // The overlay, edit and crop views each hide the tabs; any other type keeps the base
        // action bar.
        if ("overlayView".equals(mShownFragmentType)) {
            mSmartActionBar.requestHideTabs();
        } else if ("editView".equals(mShownFragmentType)) {
            mSmartActionBar.requestHideTabs();
        } else if ("cropView".equals(mShownFragmentType)) {
            mSmartActionBar.requestHideTabs();
        }
    }

    @Override
    protected View createContainerView(View view) {

        // If shown fragment type is null we do not have overlay images yet
        if (mShownFragmentType == null) {
            String overlayImageJO = mConfigJsonData.dcmOptions.overlays.toString();
            OverlayDownloadService.downloadImages(mSmartActivity, overlayImageJO, mSelectedMboId);
        } else if ("editView".equals(mShownFragmentType)) {
            FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.view_content, EditViewFragment.newInstance(mSelectedMboId, mCompositeImage, mCurrentImage,
                    mScale, mAngle, mPosX, mPosY, mBackStackCount));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else if ("cropView".equals(mShownFragmentType)) {
            FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.view_content, CropViewFragment.newInstance(mSelectedMboId, mCompositeImage, mBackStackCount));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else if (mCompositeImage != null) {
            FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.view_content, DCMInputViewFragment.newInstance(mSelectedMboId,
                    mCompositeImage, mBackStackCount));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();

            mSmartActivity.supportInvalidateOptionsMenu();
        } else {

            if (!"overlayView".equals(mShownFragmentType)) {
                // Check for cached response
                checkForContentToShow();
            }

            // Any other view is launched through the view launcher
            mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId);
        }

        // No view is returned; content goes into view_content through the transactions, or through
        // the view launcher.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action includes the mboId, so this module only receives download broadcasts tagged
        // with its own mboId; the receiver is registered only between onResume and onPause, so
        // broadcasts sent while paused are not seen.
        IntentFilter overlayFilter = new IntentFilter("download_images" + mSelectedMboId);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOverlayImageReceiver, overlayFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOverlayImageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOverlayImageReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        DebugLog.d();
        // The three AR actions are always consumed here, even when no listener is set, so the base
        // class never receives them.
        switch (item.getItemId()) {
            case R.id.action_next:
            case R.id.action_flash:
            case R.id.action_reverse:
                if (sAugmentedRealityNavListener != null) {
                    sAugmentedRealityNavListener.handleNavButtonClick(item);
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onEmptyListViewLaunch() {
        // The type is swapped to overlayView only for the showActionBar call so the tabs are
        // hidden, then restored so later routing in createContainerView is unchanged.
        String fragmentType = mShownFragmentType;
        mShownFragmentType = "overlayView";
        showActionBar();
        mShownFragmentType = fragmentType;
    }

    private BroadcastReceiver mOverlayImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default -1 means the extra was absent, and that case is ignored; any other
            // value, including 0, starts a content download.
            int count = intent.getIntExtra("download_count", -1);
            DebugLog.d("OverlayImageReceiver count=" + count);
            switch (count) {
                case -1:
                    break;
                default:
                    downloadDCMContent(false, false);
                    break;
            }
        }
    };

    /**
     * Each step callback builds a fresh module for the next screen and pushes it with
     * launchModuleContainer, forming the chain capture → editView → cropView → inputView.
     */
    public void onOverlayViewPhotoCapture(Bitmap bmp, int currentImage, float scale, float angle, float posX, float posY,
                                          int backStackCount) {

        FlexModuleAR dcmModule = FlexModuleAR.newInstance("editView", mSelectedMboId, bmp, currentImage, scale,
                angle, posX, posY, backStackCount);
        mSmartActivity.launchModuleContainer(dcmModule, true);

    }

    public void onEditViewCompleted(Bitmap compositeImg, int backStackCount) {

        FlexModuleAR dcmModule = FlexModuleAR.newInstance("cropView", mSelectedMboId, compositeImg, backStackCount);
        mSmartActivity.launchModuleContainer(dcmModule, true);

    }

    public void onCompositeImageCropped(Bitmap cropResult, int backStackCount) {
        FlexModuleAR dcmModule = FlexModuleAR.newInstance("inputView", mSelectedMboId, cropResult, backStackCount);
        mSmartActivity.launchModuleContainer(dcmModule, true);
    }

    @Override
    protected void onSaveFinished(final int backStackCount) {
        // For example, a backStackCount of 3 immediately pops three entries one after another,
        // leaving the edit, crop and input screens; zero or a negative count falls back to the
        // base handling.
        if (backStackCount > 0) {
            for (int i = 0; i < backStackCount; i++) {
                mSmartActivity.smartPopBackStackImmediate(false);
            }
        } else {
            super.onSaveFinished(backStackCount);
        }
    }
}
