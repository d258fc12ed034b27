package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

/**
 * Callbacks of {@link ModuleLoader} as a module or page is loaded.
 */
public interface OnModuleLoaderStateChange
{
    void onModuleLoaderStart();

    void onModulePermissionsGranted();

    /**
     * Delivers the module's entry of the application config, the one that names the module by its
     * mboId.
     */
    void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData);

    void onModuleContentTableReady();

    /** The module's root fragment is ready to be launched. */
    void onModuleLoaderComplete(Fragment moduleContainer);

    /** errorCode is one of the ModuleLoader MSG_ error codes. */
    void onModuleLoaderError(int errorCode);
}
