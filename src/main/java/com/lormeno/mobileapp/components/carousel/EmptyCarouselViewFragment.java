package com.lormeno.mobileapp.components.carousel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.views.DCMEmptyViewFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Empty placeholder for a carousel with no content. A full-size overlay lets the user tap to open
 * the module itself.
 */
public class EmptyCarouselViewFragment extends DCMEmptyViewFragment
        implements OnModuleLoaderStateChange {

    // argument bundle keys
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_USABLE_WIDTH = "usable_width";
    private static final String KEY_USABLE_HEIGHT = "usable_height";

    // private members
    private String mModuleId;

    //////////////////////////////////////////////////////////////////////////////////////////
    // create a new instance of EmptyCarouselViewFragment passing the required values to it
    //
    // @param moduleId this modules id as assigned in the config.json modules array index
    // @param mboId - guid of associated module
    // @param width - the usable screen width in inches
    // @param height - the usable screen height in inches
    // @return the new instance of EmptyCarouselViewFragment
    //////////////////////////////////////////////////////////////////////////////////////////
    public static EmptyCarouselViewFragment newInstance(String moduleId, String mboId, double width, double height) {
        EmptyCarouselViewFragment dcmEmptyViewFrag = new EmptyCarouselViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MODULE_ID, moduleId);
        // This key is read by DCMEmptyViewFragment, so it must keep that string.
        args.putString("key_mboId", mboId);
        args.putDouble(KEY_USABLE_WIDTH, width);
        args.putDouble(KEY_USABLE_HEIGHT, height);
        dcmEmptyViewFrag.setArguments(args);

        return dcmEmptyViewFrag;
    }

    /**
     * standard onCreate method
     * @param savedInstanceState original bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // grab the fragments arguments if there are any
        Bundle arg = getArguments();
        if (arg != null) {
            mModuleId = arg.getString(KEY_MODULE_ID);
            // The stored inch values are scaled by the usable-size constants and truncated to int.
            mUsableWidth = (int) (AppConstants.USABLE_WIDTH * arg.getDouble(KEY_USABLE_WIDTH));
            mUsableHeight = (int)(AppConstants.USABLE_HEIGHT * arg.getDouble(KEY_USABLE_HEIGHT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // add a relative layout to the fragment so that the user can access the module
        if (mDetailViewLayout != null) {
            RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rowOverlay.setLayoutParams(params);

            // set an onClickListener to load the module
            rowOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.d("onClick: moduleId=" + mModuleId);

                    // use a ModuleLoader to load the module associated
                    // with this fragment
                    ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
                    moduleLoader.setStateChangeListener(EmptyCarouselViewFragment.this);
                    // This fragment is the listener, so completion and errors come back through
                    // the callbacks below.
                    moduleLoader.start(mModuleId, true);
                }
            });

            // add the RelativeLayout to this fragment
            mDetailViewContainer.addView(rowOverlay);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // Abstract methods to implement
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void getConfigJsonViewData() {

        // Get the appropriate ConfigJsonModuleViewData.
        mViewConfigData = mConfigJsonData.views.mEmptyCarouselViewConfigData;
    }

    @Override
    protected void initializeHeaderFooter() {
        // clear the current header/footer items
        DCMHeaderFooter.clearLayout(mSmartActivity);
    }

    @Override
    public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark) {
        // not used by this class
    }

    @Override
    protected void setViewDimensions() {
    }

    @Override
    public void onModuleLoaderStart() {

    }

    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleData) {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment) {

        // launch the module container; add it to the back stack
        mSmartActivity.launchModuleContainer(fragment, true);
    }

    @Override
    public void onModuleLoaderError(int error) {

        DebugLog.method(7, ModuleLoader.getMsgString(error));

        switch (error) {
            // permission not granted: toast message
            case ModuleLoader.MSG_PERMISSIONS_NOTGRANTED:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            default:
                // no processing for other cases
                break;
        }
    }
}
