/*
 * Hosts a CarouselModule fragment inside this view. When it gets child config data inside a
 * SmartModuleActivity, updateComponentData reads the target's id, mboid, config URL and theme
 * size. It then gives the view a container id kept per mboid in SettingsPrefs and adds the
 * fragment into that container. Other data or host contexts are ignored.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.carousel.CarouselModule;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CarouselComponent extends ViewComponent {

    public CarouselComponent(Context context, String dataType) {
		super(context, dataType);
	}

    public CarouselComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

   
    public CarouselComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarouselComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public CarouselComponent(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

    @Override
    protected void updateComponentData(Object data) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        // Both checks are needed, because the fields are read from ConfigJsonChildData and the
        // fragment manager comes from the activity.
        if (data instanceof ConfigJsonChildData && mContext instanceof SmartModuleActivity) {
            SmartModuleActivity activity = (SmartModuleActivity) mContext;

            mModuleLink = ((ConfigJsonChildData) data).mAppBlockTarget.id;
            mMboid = ((ConfigJsonChildData) data).mAppBlockTarget.mboid;
            String configuration_url = ((ConfigJsonChildData) data).mAppBlockTarget.configurl;

            double width = ((ConfigJsonChildData) data).theme.width;
            double height = ((ConfigJsonChildData) data).theme.height;

            // The id is stored per mboid so the same carousel reuses one view id. A value of 0 or
            // less means none has been saved, so a new valid id is generated and saved.
            int carousel_container_id = SettingsPrefs.getCarouselModuleContainerId(mContext, mMboid);

            if (carousel_container_id <= 0) {
                carousel_container_id = AppUtility.getValidViewId(activity);
                SettingsPrefs.setCarouselModuleContainerId(mContext, mMboid, carousel_container_id);
            }

            // The id must be set before the transaction, which finds its container by this id.
            setId(carousel_container_id);

            // The fragment is added only when the target id, mboid and config URL are all
            // non-null. The view id is assigned either way.
            if (mModuleLink != null && mMboid != null && configuration_url != null) {
                CarouselModule carousel = CarouselModule.newInstance(mModuleLink, mMboid, configuration_url, width, height);
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("Container Id", carousel_container_id);
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(carousel_container_id, carousel);
                // commitAllowingStateLoss does not throw when the activity state is already saved,
                // but the add may then be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Only tags the view; the superclass version is not called.
     */
    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }
        setTag("Carousel");
    }
	
}
