/*
 * Turns one theme JSON object into typed style values. Colors and image references are stored as
 * strings, margins, padding, row height and text size as ints, and positions and dimensions as
 * doubles, along with three flags for bold, italic and fixed HTML size. The base class receives
 * the object and the saveJO flag first. The fields are filled only when the object is non-null, so
 * a null theme gives an all-default instance rather than an exception.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonThemeData extends ConfigDataBaseCls {
    public String colorBg = null;
    public String colorBgSelected = null;
    public String colorText = null;
    public String colorPlaceholderText = null;
    public String colorTextSelected = null;
    public double cornerRadius = 0;
    public int hasWebControls = 0;

    /**
     * The double fields are read with an explicit fallback of 0, because optDouble without one
     * yields NaN for a missing key, and NaN would carry through any size arithmetic.
     */
    public double height = 0;
    public double heightInner = 0;
    public String imageBg = null;
    public String imageBgButton = null;
    public String imageBgSegment = null;
    public String imageBgSelected = null;
    public String listRowEvenColorBg = null;
    public String listRowOddColorBg = null;
    public String listRowSelectedColorBg = null;
    /**
     * Each int field is read with optInt without a fallback, which gives 0 when the key is missing
     * or not numeric.
     */
    public int marginX = 0;
    public int marginY = 0;
    public int paddingX = 0;
    public int paddingY = 0;
    public double positionX = 0;
    public double positionY = 0;
    public int rowHeight = 0;
    public String textAlignH = null;
    public String textAlignW = null;
    public int textSize = 0;
    public double width = 0;
    public double widthInner = 0;
    public double widthOverHeight = 0;

    /**
     * Filled from the JSON key "textBold", not "boldFont"; italicFont comes from "textItalic" in
     * the same way.
     */
    public boolean boldFont = false;

    public boolean italicFont = false;

    public boolean htmlFixedSize = false;

    public String imageIcon = null;
    public String imageIconSelected = null;

    /**
     * Java requires the super call to come first, so the base class receives themeJO even when it
     * is null. Only the field reads are guarded by the null check.
     */
    public ConfigJsonThemeData(JSONObject themeJO, boolean saveJO) {
        super(themeJO, saveJO);
        if (themeJO != null) {
            // Reading with optString makes every string field non-null (empty if absent) whenever
            // themeJO is non-null, but a null themeJO leaves them null, so callers must handle
            // both cases.
            colorBg = themeJO.optString(Names.colorBg);
            colorBgSelected = themeJO.optString(Names.colorBgSelected);
            colorText = themeJO.optString(Names.colorText);
            colorPlaceholderText = themeJO.optString(Names.colorPlaceholderText);
            colorTextSelected = themeJO.optString(Names.colorTextSelected);
            cornerRadius = themeJO.optInt(Names.cornerRadius);
            hasWebControls = themeJO.optInt(Names.hasWebControls);
            height = themeJO.optDouble(Names.height, 0);
            heightInner = themeJO.optDouble(Names.heightInner, 0);
            imageBg = themeJO.optString(Names.imageBg);
            imageBgButton = themeJO.optString(Names.imageBgButton);
            imageBgSegment = themeJO.optString(Names.imageBgSegment);
            imageBgSelected = themeJO.optString(Names.imageBgSelected);
            imageIcon = themeJO.optString(Names.imageIcon);
            imageIconSelected = themeJO.optString(Names.imageIconSelected);
            listRowEvenColorBg = themeJO.optString(Names.listRowEvenColorBg);
            listRowOddColorBg = themeJO.optString(Names.listRowOddColorBg);
            listRowSelectedColorBg = themeJO.optString(Names.listRowSelectedColorBg);
            marginX = themeJO.optInt(Names.marginX);
            marginY = themeJO.optInt(Names.marginY);
            paddingX = themeJO.optInt(Names.paddingX);
            paddingY = themeJO.optInt(Names.paddingY);
            positionX = themeJO.optDouble(Names.positionX, 0);
            positionY = themeJO.optDouble(Names.positionY, 0);
            rowHeight = themeJO.optInt(Names.rowHeight);
            textAlignH = themeJO.optString(Names.textAlignH);
            textAlignW = themeJO.optString(Names.textAlignW);
            textSize = themeJO.optInt(Names.textSize);
            width = themeJO.optDouble(Names.width, 0);
            widthInner = themeJO.optDouble(Names.widthInner, 0);
            widthOverHeight = themeJO.optDouble(Names.widthOverHeight, 0);
            // optBoolean without a fallback gives false for a missing key or a value it cannot
            // read as a boolean.
            boldFont = themeJO.optBoolean(Names.textBold);
            italicFont = themeJO.optBoolean(Names.textItalic);
            htmlFixedSize = themeJO.optBoolean(Names.htmlFixedSize);
        }
    }

    /**
     * Private, so these keys exist only for this constructor. Each value must match the JSON key
     * exactly, including case, or the field falls back to its default without any error.
     */
    private static final class Names {
        public static final String colorBg = "colorBg";
        public static final String colorBgSelected = "colorBgSelected";
        public static final String colorPlaceholderText = "colorPlaceholderText";
        public static final String colorText = "colorText";
        public static final String colorTextSelected = "colorTextSelected";
        public static final String cornerRadius = "cornerRadius";
        public static final String hasWebControls = "hasWebControls";
        public static final String height = "height";
        public static final String heightInner = "heightInner";
        public static final String imageBg = "imageBg";
        public static final String imageBgButton = "imageBgButton";
        public static final String imageBgSegment = "imageBgSegment";
        public static final String imageBgSelected = "imageBgSelected";
        public static final String listRowEvenColorBg = "listRowEvenColorBg";
        public static final String listRowOddColorBg = "listRowOddColorBg";
        public static final String listRowSelectedColorBg = "listRowSelectedColorBg";
        public static final String marginX = "marginX";
        public static final String marginY = "marginY";
        public static final String paddingX = "paddingX";
        public static final String paddingY = "paddingY";
        public static final String positionX = "positionX";
        public static final String positionY = "positionY";
        public static final String rowHeight = "rowHeight";
        public static final String textAlignH = "textAlignH";
        public static final String textAlignW = "textAlignW";
        public static final String textSize = "textSize";
        public static final String width = "width";
        public static final String widthInner = "widthInner";
        public static final String widthOverHeight = "widthOverHeight";

        public static final String textBold = "textBold";

        public static final String textItalic = "textItalic";

        public static final String htmlFixedSize = "htmlFixedSize";

        public static final String imageIcon = "imageIcon";
        public static final String imageIconSelected = "imageIconSelected";
    }
}
