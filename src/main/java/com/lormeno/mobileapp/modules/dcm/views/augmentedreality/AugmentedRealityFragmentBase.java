/*
 * Base for the augmented-reality screens that load the overlay images for one record, keep the
 * index of the overlay being shown, and share helpers for the action bar, view snapshots and
 * overlay bitmaps. onAttach must run before onCreate: it takes the activity, resources, app config
 * and the enclosing module that onCreate and the subclasses rely on. onCreate reads the record id
 * and back stack count from the arguments and queries the overlay rows into mOverlayImages. The
 * inner swipe listener changes mCurrentImage and reloads the overlay through getOverlayBitmap, so
 * a subclass only has to pass in the swipe target and the overlay view.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.OnSwipeTouchListener;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.util.ArrayList;

public abstract class AugmentedRealityFragmentBase extends FragmentBase implements FlexModuleAR.OnAugmentedRealityNavButton {
    /**
     * Debug flags read by subclasses; CropViewFragment shows its preview image only while
     * DEBUG_CROP_VIEW is true.
     */
    protected static final boolean DEBUG_CROP_VIEW = true;
    protected static final boolean DEBUG_EDIT_VIEW = false;

    /**
     * Argument bundle keys shared by the newInstance factories of the subclasses and read back in
     * onCreate and onCreateView.
     */
    protected static final String KEY_MBOID = "mboid";
    protected static final String KEY_IMAGE_BITMAP = "image_bitmap";
    protected static final String KEY_OVERLAY_SCALE = "overlay_scale";
    protected static final String KEY_OVERLAY_ANGLE = "overlay_angle";
    protected static final String KEY_OVERLAY_POS_X = "overlay_pos_x";
    protected static final String KEY_OVERLAY_POS_Y = "overlay_pos_y";
    protected static final String KEY_OVERLAY_IMAGE = "overlay_image";

    protected ActivityBase mSmartActivity;

    protected String mMboId;
    protected int mBackStackCount;
    /**
     * Index into mOverlayImages of the overlay being shown; the swipe handlers keep it inside the
     * list by wrapping at both ends.
     */
    protected int mCurrentImage = 0;

    protected ZoomableRotateView mOverlayRotateZoomableView;

    protected AndroidAppConfigJsonData mAppData;

    protected FlexModuleAR mFlexModule;
    protected Resources mRes;

    protected ActionBar mActionBar;

    /**
     * Rows from the overlay table for mMboId; each row's "url" value picks the cached image file
     * in getOverlayBitmap.
     */
    protected ArrayList<ContentValues> mOverlayImages;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be an ActivityBase, and mSmartActivity is used by
        // every later step of this class.
        mSmartActivity = (ActivityBase) activity;

        mRes = mSmartActivity.getResources();
        mAppData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();

        // The fragment in module_layout is the module that receives the finished crop or edit
        // result; if another fragment is there, mFlexModule is left unset.
        if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule) {
            FlexModuleAR flexModule = (FlexModuleAR) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if (flexModule != null) {
                mFlexModule = flexModule;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // Reads mSmartActivity, so onAttach must already have run.
        mActionBar = mSmartActivity.getActionBar();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mMboId = bundle.getString(KEY_MBOID);
            // The value passed in is stored one higher, and this incremented count is what the
            // subclasses hand back to the module.
            mBackStackCount = bundle.getInt("key_backstack_count");
            mBackStackCount++;
        }

        // If no arguments were given, mMboId is still null when the overlay table is queried.
        FlexOverlayDataTable overlayTable = new FlexOverlayDataTable(mSmartActivity, mMboId);
        String sql = overlayTable.queryOverlayImageTable();
        mOverlayImages = overlayTable.rawQueryTable(sql);

        DebugLog.d("test");
    }

    /**
     * Returns the display width, which the subclasses use as the side of a square view and
     * getOverlayBitmap uses as the largest overlay size.
     */
    protected int getSquareViewHeight() {
        return mSmartActivity.getWindowManager().getDefaultDisplay().getWidth();
    }

    protected Bitmap getDrawingCacheBitmap(View view) {
        // Invalidates and rebuilds the drawing cache so the snapshot shows the view's current
        // state, then copies it into a separate bitmap. Both subclasses enable the drawing cache
        // on the view they pass in.
        view.invalidate();
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        return Bitmap.createBitmap(bmp);
    }

    protected void setupActionBar(String title) {
        // Color.parseColor throws IllegalArgumentException if the configured nav text color is not
        // a format it accepts.
        int navTextColor = Color.parseColor(mAppData.applicationConfigData.appTheme.navBarColorText);
        //set the nav text color to the correct color
        SpannableString spannableTitle = new SpannableString(title);
        // The span covers the whole title, from 0 to its length, so all of it takes the nav text
        // color.
        spannableTitle.setSpan(new ForegroundColorSpan(navTextColor), 0, title.length(), 0);
        mActionBar.setTitle(spannableTitle);
    }

    protected void recycleBitmap(Bitmap bitmap) {
        // After this call the bitmap can no longer be drawn.
        bitmap.recycle();
    }

    protected Bitmap getOverlayBitmap() {
        // Returns null when there are no rows, when mCurrentImage is past the end of the list, or
        // when the cached file cannot be decoded.
        if (mOverlayImages != null) {
            if (mOverlayImages.size() > mCurrentImage) {
                // The cache file name is the decimal hashCode of the row's url, so the image must
                // already be stored under cacheDir/images with that name.
                String url = String.valueOf(mOverlayImages.get(mCurrentImage).getAsString("url").hashCode());
                Bitmap bitmap = BitmapFactory.decodeFile(mSmartActivity.getCacheDir() + "/images/" + url);
                if (bitmap != null) {
                    // An image is scaled only if a side exceeds the display width; for example, on
                    // a 1080-wide display a 2000x1500 image goes to ImageUtils.scaleImage with
                    // 1080 as both limits, while an 800x600 image is returned as decoded.
                    if (bitmap.getWidth() <= getSquareViewHeight() && bitmap.getHeight() <= getSquareViewHeight()) {
                        return bitmap;
                    } else {
                        return ImageUtils.scaleImage(bitmap, getSquareViewHeight(), getSquareViewHeight(), bitmap.getWidth(), bitmap.getHeight());
                    }
                }
            }
        }

        return null;
    }

    protected void setOnSwipeTouchListener(ImageView swipeView, ZoomableRotateView overlayView) {
        VirtualPGOnSwipeTouchListener listener = new VirtualPGOnSwipeTouchListener(overlayView);
        swipeView.setOnTouchListener(listener);
    }

    /**
     * Touch listener for the swipe area: left and right swipes step through the overlays and
     * animate the overlay view, while top and bottom swipes do nothing.
     */
    private class VirtualPGOnSwipeTouchListener extends OnSwipeTouchListener {

        private ZoomableRotateView mOverlayView;

        public VirtualPGOnSwipeTouchListener(ZoomableRotateView overlayView) {
            mOverlayView = overlayView;
        }

        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            // A right swipe steps back one overlay and wraps from 0 to the last entry; for
            // example, with 3 images, 0 becomes 2. With no overlay list the index stays.
            if (AugmentedRealityFragmentBase.this.mCurrentImage > 0) {
                AugmentedRealityFragmentBase.this.mCurrentImage--;
            } else if (AugmentedRealityFragmentBase.this.mOverlayImages != null
                    && AugmentedRealityFragmentBase.this.mOverlayImages.size() > 0) {
                AugmentedRealityFragmentBase.this.mCurrentImage = AugmentedRealityFragmentBase.this.mOverlayImages.size() - 1;
            }

            if (mOverlayView != null) {
                // The new overlay is set only when the slide-out ends, so the old image leaves
                // before the new one slides in from the opposite side.
                Animation slideOutRight = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_right);
                if (slideOutRight != null) {
                    slideOutRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation slideInLeft = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_left);

                            Bitmap bmp = getOverlayBitmap();
                            if (bmp != null) {
                                mOverlayView.setBitmap(bmp);
                            }

                            mOverlayView.startAnimation(slideInLeft);
                        }
                    });

                    mOverlayView.startAnimation(slideOutRight);
                }
            }
        }

        @Override
        public void onSwipeLeft() {
            // With no overlay list a left swipe does nothing, not even the animation.
            if (mOverlayImages != null) {
                if (mOverlayImages.size() > 0) {
                    // Steps forward and wraps from the last entry to 0; for example, with 3
                    // images, 2 becomes 0.
                    if (AugmentedRealityFragmentBase.this.mCurrentImage < (mOverlayImages.size() - 1)) {
                        AugmentedRealityFragmentBase.this.mCurrentImage++;
                    } else {
                        AugmentedRealityFragmentBase.this.mCurrentImage = 0;
                    }
                } else {
                    AugmentedRealityFragmentBase.this.mCurrentImage = 0;
                }


                if (mOverlayView != null) {
                    Animation slideOutLeft = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_left);
                    if (slideOutLeft != null) {
                        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Animation slideInRight = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_right);

                                Bitmap bmp = getOverlayBitmap();
                                if (bmp != null) {
                                    mOverlayView.setBitmap(bmp);
                                }

                                mOverlayView.startAnimation(slideInRight);
                            }
                        });

                        mOverlayView.startAnimation(slideOutLeft);
                    }
                }
            }
        }

        @Override
        public void onSwipeBottom() {
        }
    }
}
