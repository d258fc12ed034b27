package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Image of a classification (folder): its data type (classIcon, classThumb or classImage) names
 * which image. Data is either the image itself or a classification id whose image is looked up.
 */
public class FolderImageComponent extends ImageComponent {

    public FolderImageComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    @Override
    protected void updateComponentData(Object data) {
        DebugLog.method(7, data);

        // Text containing "/" is taken as an image path already and passed on. Only a slash-free
        // id is looked up.
        if (data instanceof String && !TextUtils.isEmpty((String) data) && !((String) data).contains("/")) {
            String image = ComponentUtilities.translateImageClassifications(mContext, mMboid, (String) data, mDataType);
            // If the lookup finds nothing, the original text reaches ImageComponent unchanged.
            if (!TextUtils.isEmpty(image)) {
                data = image;
            }
        }

        super.updateComponentData(data);
    }
}
