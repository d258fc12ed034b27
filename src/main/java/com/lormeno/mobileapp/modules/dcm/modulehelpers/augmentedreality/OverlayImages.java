/*
 * Builds a list of overlay image records, one ContentValues for each index from 1 to 20, after
 * asking at runtime for permission to write to external storage. The constructor starts the
 * permission request, and the subscriber fills mImages only when the answer is true. getImageList
 * returns that same list, so a caller sees it empty until the grant arrives. It stays empty when
 * permission is refused or the request fails.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;

import rx.Subscriber;

public class OverlayImages {
    public static final String KEY_IMAGE_URL = "url";
    public static final String KEY_IMAGE_PUB_DATE = "pubDate";
    public static final String KEY_IMAGE_EXP_DATE = "expDate";
    public static final String KEY_IMAGE_SORT = "sortOrder";
    public static final String KEY_IMAGE_ACTIVE = "isActive";

    private Context mContext;
    /**
     * Filled by the permission subscriber and returned to callers by reference, so records added
     * after a caller gets the list still show up in it.
     */
    private ArrayList<ContentValues> mImages = new ArrayList<>();

    public OverlayImages(Context context){
        this.mContext = context;

        RxPermissions.getInstance(mContext).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                String err = mContext.getString(R.string.Permission_error);
                DebugLog.d(err);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    //create dummy images for now
                    for ( int i = 1; i <= 20; i++){
                        ContentValues image = new ContentValues();
                        // The filename holds a %d, so String.format on the whole path puts in the
                        // index; for i = 3 the path ends in "/Pictures/Overlays/wig_3.png".
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Overlays/";
                        String filename = "wig_%d.png";
                        path += filename;
                        path = String.format(path, i);
                        File img = new File(path);
                        // The URL key is set only when the file exists. A record for a missing
                        // file still carries the dates, sort order and active flag, but no URL.
                        if (img.exists()){
                            image.put(KEY_IMAGE_URL, img.getAbsolutePath());
                        }
                        image.put(KEY_IMAGE_PUB_DATE, "2014/01/09");
                        image.put(KEY_IMAGE_EXP_DATE, "2014/01/11");
                        image.put(KEY_IMAGE_SORT, i);
                        image.put(KEY_IMAGE_ACTIVE, 1);
                        // While the loop fills the list in order, inserting at i - 1 puts record i
                        // at position i - 1, so each position equals the sort order minus one.
                        mImages.add(i - 1, image);
                    }
                }
                else {
                    DebugLog.d(mContext.getString(R.string.Permission_not_granted));
                }
            }
        });


    }

    public ArrayList<ContentValues> getImageList(){
        return mImages;
    }


}
