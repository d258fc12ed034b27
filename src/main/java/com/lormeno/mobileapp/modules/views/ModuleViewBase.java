package com.lormeno.mobileapp.modules.views;

import com.lormeno.mobileapp.modules.SmartFragmentBase;

/**
 * Base class for module views
 */
public class ModuleViewBase extends SmartFragmentBase {

}
