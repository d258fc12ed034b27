/*
 * Shows carousel pages in a ViewPager and, given an InfinitePagerAdapter with more than one row,
 * opens on a page near the middle of its huge range so it can be swiped both ways. The page delay
 * is fixed at construction: attaching to a window starts the repeating mAdvance runnable and
 * detaching removes it.
 */
package com.lormeno.mobileapp.components.carousel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;

/**
 * Carousel pager: an endless adapter starts in the middle so it can be swiped both ways, and with a
 * page delay in the view configuration the pages advance by themselves every delay seconds.
 */
public class CarouselPagerView extends ViewPager {

    private final long mPageDelayMillis;

    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // The runnable posts itself again, so it keeps running until it is removed.
            postDelayed(this, mPageDelayMillis);
        }
    };

    public CarouselPagerView(Context context, ConfigJsonGeneralViewData configData) {
        super(context);
        // A missing config or base leaves the delay at 0, which keeps auto-advance off.
        mPageDelayMillis = (configData != null && configData.base != null) ? configData.base.mPageDelay * 1000L : 0;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) adapter).getRealCount();
            if (realCount > 1) {
                int middle = Integer.MAX_VALUE / 2;
                // Rounds down to a multiple of the row count so the first page shows row 0, e.g.
                // with 4 rows 1073741823 becomes 1073741820.
                setCurrentItem(middle - middle % realCount, false);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPageDelayMillis > 0) {
            postDelayed(mAdvance, mPageDelayMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable stops the repeating advance once the view leaves the window.
        removeCallbacks(mAdvance);
        super.onDetachedFromWindow();
    }
}
