package com.lormeno.mobileapp.modules.calculators;

import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * Base of the calculator modules; each puts its calculator form into view_content.
 */
public abstract class SmartCalculatorModuleBase extends SmartModuleBase {
}
