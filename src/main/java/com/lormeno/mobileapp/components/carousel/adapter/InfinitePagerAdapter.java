package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.view.ViewGroup;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;

import java.util.ArrayList;

/**
 * Carousel adapter whose pages repeat without end: with more than one row, every position shows the
 * row at position modulo the number of rows.
 */
public class InfinitePagerAdapter extends PagerViewAdapter {

    public InfinitePagerAdapter(ConfigJsonDCMData configJsonData, ArrayList<ContentValues> contentValuesAL, String moduleId, String moduleType, String mboId,
                                SmartModuleActivity smartActivity, double width, double height, boolean isDCM) {
        super(configJsonData, contentValuesAL, moduleId, moduleType, mboId, smartActivity, width, height, isDCM);
    }

    /**
     * The number of rows, each shown on one page.
     */
    public int getRealCount() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the carousel endless in practice. With zero or one row the
        // real count is kept, so a single page is not repeated.
        return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps a virtual position to its row: with 3 rows, position 7 shows row 1.
        return super.instantiateItem(container, position % getRealCount());
    }
}
