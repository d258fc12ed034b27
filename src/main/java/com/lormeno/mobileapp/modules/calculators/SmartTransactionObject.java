package com.lormeno.mobileapp.modules.calculators;

import android.os.Parcelable;

/**
 * Base of the calculator results, which travel between the input and details screens as
 * Parcelables in a Bundle.
 */
public abstract class SmartTransactionObject implements Parcelable {
}
