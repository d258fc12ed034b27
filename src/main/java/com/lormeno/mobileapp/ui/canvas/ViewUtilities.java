/*
 * Static helpers that scale pixel sizes from a fixed design canvas (420 high, 320 wide) to the
 * usable screen size in AppConstants, convert pixels to sp, and classify component type and id
 * strings by matching text. Each method logs its arguments only in debug mode.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.content.Context;

import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Holder for public static helper methods in the com.lormeno.mobileapp.ui.canvas class pattern.
 *
 */
public final class ViewUtilities {

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private ViewUtilities() {

        super();
    }

    public static int adjustPxByRatio(final int px) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "adjustPxByRatio(pixels)", px, "---");
        }

        return ViewUtilities.adjustPxByRatio(px, AppConstants.USABLE_HEIGHT);
    }

    public static int adjustPxByRatio(final int px, final int usableHeight) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "adjustPxByRatio(pixels, usableHeight)", px, usableHeight, "---");
        }

        final double designHeightInPixels = 420;
        // Scales by usable height over 420 and truncates toward zero; a usableHeight of 630 gives
        // a ratio of 1.5, so 5 px becomes 7.
        final double ratio = (double) usableHeight / designHeightInPixels;

        return (int) (px * ratio);
    }

    public static int adjustTextPxByRatio(final double textSizePixels) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "adjustTextPxByRatio()", textSizePixels, "---");
        }

        double adjustedTextSize = textSizePixels;
        // Zero or negative sizes fall back to 14 before scaling; with USABLE_WIDTH 640 the ratio
        // is 2, so 0 becomes 28.
        if (adjustedTextSize <= 0) {
            adjustedTextSize = 14;// default is 14
        }

        final double designWidthInPixels = 320;
        final double ratio = (double) AppConstants.USABLE_WIDTH / designWidthInPixels;

        return (int) (adjustedTextSize * ratio);
    }

    public static int pixelsToSp(final Context context, final float pixels) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "pixelsToSp()", context, pixels, "---");
        }

        // Returns 0 when there is no context.
        int scaledValue = 0;
        if (context != null) {
            final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            // Divides by the font scaled density and truncates; 42 px at a density of 2.0 gives
            // 21.
            scaledValue = (int) (pixels / scaledDensity);
        }

        return scaledValue;
    }

    public static boolean isLocation(final String type) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isLocation()", type, "---");
        }

        // Case-insensitive substring match; null returns false.
        return type != null && type.toLowerCase().contains("directions");
    }

    public static boolean isInput(final String type) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isInput()", type, "---");
        }

        // Requires an exact, case-insensitive name; null returns false, because equalsIgnoreCase
        // returns false for null.
        return "CheckBox".equalsIgnoreCase(type)
                || "DatePicker".equalsIgnoreCase(type)
                || "DateTimePicker".equalsIgnoreCase(type)
                || "DropDown".equalsIgnoreCase(type)
                || "ImagePicker".equalsIgnoreCase(type)
                || "SliderBar".equalsIgnoreCase(type)
                || "TextArea".equalsIgnoreCase(type)
                || "TimePicker".equalsIgnoreCase(type)
                || "TextBox".equalsIgnoreCase(type);
    }

    public static boolean isPicker(final String type) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isPicker()", type, "---");
        }

        // Only "checkbox" is matched case-insensitively; "Picker" is case-sensitive, so
        // "datepicker" returns false while "DatePicker" returns true.
        return type != null && (type.toLowerCase().contains("checkbox")
                || type.contains("Picker")
                || "DropDown".equalsIgnoreCase(type));
    }

    public static boolean isImage(final String id) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isImage()", id, "---");
        }

        // The prefix is checked after lowercasing, so "IMG_logo" matches.
        return id != null && id.toLowerCase().startsWith("img_");
    }

    public static boolean isGraphic(final String id) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isGraphic()", id, "---");
        }

        // Substrings may appear anywhere, so "btn_ok" and "bg_image" match, but "img_logo" does
        // not.
        return id != null && (id.toLowerCase().contains("image") || id.toLowerCase().contains("btn_"));
    }
}
