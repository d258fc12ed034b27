package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleConstants.DCMTypes;
import com.lormeno.mobileapp.modules.ModuleConstants.MCDModuleTypes;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates module fragments by class name: the class of a module type comes from
 * ModuleConstants, that of a custom native module from its config json.
 */
public final class ModuleFactory
{
    /** mboId to fragment class name of the registered custom native modules. */
    private static final Map<String, String> sCustomModuleClasses = new HashMap<String, String>();

    private ModuleFactory(){}

    /**
     * Creates the root fragment of a module, without arguments: it reads the module being loaded
     * from the prefs, and arguments mean an item's data to a launcher module.
     *
     * @param dcmType DCM type of a flex module, which picks its flex module class; may be null
     * @return the fragment, or null when the module type is not supported
     */
    public static Fragment getModuleFragmentContainer(ConfigJsonModuleData moduleData, String dcmType)
    {
        String moduleType = ModuleUtilities.getModuleType(moduleData.dataType, moduleData.mboId);
        // A dcmType the flex map does not hold, null included, falls back to the class of the
        // module type.
        String className = MCDModuleTypes.FLEX_MODULE.equals(moduleType) ? DCMTypes.FLEX_MODULE_MAP.get(dcmType) : null;
        if (className == null)
        {
            ModuleUtilities.ModuleInfo moduleInfo = ModuleUtilities.getModuleInfo(moduleType);
            className = (moduleInfo != null) ? moduleInfo.getClassName() : null;
        }
        DebugLog.d("moduleType=" + moduleType, "className=" + className);

        return newFragment(className);
    }

    /**
     * @return a new fragment of the custom native module registered for the mboId, or null
     */
    public static Fragment getCustomModule(String mboId)
    {
        // An mboId with no registration gives a null class name and so a null fragment.
        return newFragment(sCustomModuleClasses.get(mboId));
    }

    static boolean isCustomModule(String mboId)
    {
        return sCustomModuleClasses.containsKey(mboId);
    }

    /**
     * Registers the fragment class named in a custom native module's config json.
     */
    static void registerCustomModule(String mboId, JSONObject configJO)
    {
        // optString gives "" for a missing key, so a config without a class name registers
        // nothing; a new name replaces an earlier one.
        String className = (configJO != null) ? configJO.optString(ModuleConstants.THIRD_PARTY_MODULE_CLASS_NAME) : "";
        if (!className.isEmpty())
        {
            sCustomModuleClasses.put(mboId, className);
        }
    }

    private static Fragment newFragment(String className)
    {
        Fragment fragment = null;
        if (className != null)
        {
            try
            {
                // The class needs a public no-argument constructor.
                fragment = (Fragment) Class.forName(className).newInstance();
            }
            catch (Exception e)
            {
                // Unknown class, or a class that is not a fragment.
                DebugLog.ex(e);
            }
        }
        return fragment;
    }
}
