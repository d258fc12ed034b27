/*
 * Static helpers shared by the view components. They turn an alignment ordinal or name into the
 * alignment enum and then into Gravity flags, resolve component types, and look up classification
 * names and folder images in per-mboid tables. They also set image scale types, scale colors
 * lighter or darker, and build solid rounded-rectangle drawables. The parsers fall back to a
 * default instead of throwing: center for alignment and unknown for component types.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;

public final class ComponentUtilities {

    /**
     * Upper bound for one 8-bit color channel; changeColor clamps each channel to it.
     */
    public static final int MAX_COLOR_VALUE = 0xFF;

    private ComponentUtilities() {
    }

    protected static ComponentConstants.TextAlignment parseTextAlignment(int alignment) {

        DebugLog.method(5, alignment);

        // Default kept when the ordinal is out of range, for example negative or not below the
        // number of constants.
        ComponentConstants.TextAlignment returnData = ComponentConstants.TextAlignment.center;

        try {
            returnData = ComponentConstants.TextAlignment.values()[alignment];
        } catch (IndexOutOfBoundsException ex) {
            DebugLog.ex(ex);
        }

        DebugLog.method(6, returnData);

        return returnData;

    }

    protected static ComponentConstants.TextAlignment parseTextAlignment(String alignment) {

        DebugLog.method(5, alignment);

        ComponentConstants.TextAlignment returnData = ComponentConstants.TextAlignment.center;

        ComponentConstants.TextAlignment value = null;

        // Null, empty or unmatched names keep the center default. Matching uses the lowercased
        // name, so "RIGHT" maps to right.
        if (!TextUtils.isEmpty(alignment)) {

            String enumName = alignment.toLowerCase();

            try {
                value = ComponentConstants.TextAlignment.valueOf(enumName);
            } catch (IllegalArgumentException iae) {
                DebugLog.ex(iae);
            }

        }

        if (value != null) {
            returnData = value;
        }


        DebugLog.method(6, returnData);

        return returnData;

    }


    protected static int convertTextAlignment(ComponentConstants.TextAlignment alignment, boolean force_vertical) {

        DebugLog.method(5, alignment, force_vertical);

        // Used when alignment is null or is a constant with no case below: LEFT, plus
        // CENTER_VERTICAL when force_vertical is set.
        int returnData = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        if (!force_vertical) {
            returnData = Gravity.LEFT;
        }

        if (alignment != null) {


            // Each case sets the horizontal flag and adds CENTER_VERTICAL only when force_vertical
            // is true. For example, center with true gives CENTER_HORIZONTAL | CENTER_VERTICAL.
            switch (alignment) {

                case center:  // Center

                    returnData = Gravity.CENTER_HORIZONTAL;

                    if (force_vertical) {
                        returnData |= Gravity.CENTER_VERTICAL;
                    }

                    break;

                case right: // Right

                    returnData = Gravity.RIGHT;

                    if (force_vertical) {
                        returnData |= Gravity.CENTER_VERTICAL;
                    }

                    break;


                case left: // Left

                    returnData = Gravity.LEFT;

                    if (force_vertical) {
                        returnData |= Gravity.CENTER_VERTICAL;
                    }

                    break;
            }

        }

        DebugLog.method(6, returnData);

        return returnData;
    }

    public static String translateClassifications(Context context, String mboid, String classification, String colName) {

        DebugLog.method(5, context, mboid, classification, colName);

        // Returned unchanged when the table has no matching option, so an unknown code is shown as
        // it is.
        String returnData = classification;

        // A new table object is created for the given mboid on each call.
        ClassOptionsTable mClassOptionsTable = new ClassOptionsTable(context, mboid);

        ConfigJsonClassOptionData classOptionData = mClassOptionsTable.queryTableByItemId(classification, colName);

        if (classOptionData != null) {
            returnData = classOptionData.mName;
        }

        DebugLog.method(6, returnData);

        return returnData;
    }

    protected static String translateImageClassifications(Context context, String mboid, String classification, String folderClassification) {

        DebugLog.method(5, context, mboid, classification, folderClassification);

        ClassificationsTable mClassificationsTable = new ClassificationsTable(context, mboid);

        String returnData = mClassificationsTable.getFolderImageData(classification, folderClassification);

        DebugLog.method(6, returnData);

        return returnData;
    }


    protected static ComponentConstants.ComponentType getComponentType(String dataType) {

        DebugLog.method(5, dataType);

        ComponentConstants.ComponentType type;
        try {
            // valueOf is case-sensitive. A wrong case, an unknown name or null all end in unknown,
            // because every exception is caught.
            type = ComponentConstants.ComponentType.valueOf(dataType);
        } catch (Exception e) {
            type = ComponentConstants.ComponentType.unknown;
        }

        DebugLog.method(6, type);

        return type;
    }

    protected static void stretchImage(ImageView view, boolean stretchImage) {

        DebugLog.method(7, view, stretchImage);

        // FIT_XY fills the view and may distort the image, while FIT_CENTER keeps the aspect
        // ratio. A null view is ignored.
        if (view != null) {
            if (stretchImage) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }  else {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }


    }

    /**
     * Scales each RGB channel by 1 + fraction when lighter, otherwise by 1 - fraction, then
     * rounds, clamps to 0..255 and keeps alpha. For example, darkening by 0.25 turns 200, 100, 40
     * into 150, 75, 30, and lightening turns 240 into 300, clamped to 255.
     */
    public static int changeColor(int color, double fraction, boolean lighter) {

        DebugLog.method(5, color, fraction, lighter);

        int buff;
        int returnData;

        if (lighter) {
            buff = (int) Math.round(Color.red(color) * (1 + fraction));
            int red = buff;
            buff = (int) Math.round(Color.green(color) * (1 + fraction));
            int green = buff;
            buff = (int) Math.round(Color.blue(color) * (1 + fraction));
            int blue = buff;

            if (red < 0) red = 0;
            else if (red > MAX_COLOR_VALUE) red = MAX_COLOR_VALUE;

            if (green < 0) green = 0;
            else if (green > MAX_COLOR_VALUE) green = MAX_COLOR_VALUE;

            if (blue < 0) blue = 0;
            else if (blue > MAX_COLOR_VALUE) blue = MAX_COLOR_VALUE;

            buff = Color.alpha(color);
            int alpha = buff;

            // If any channel ends at 0, the fixed color 0x33949494 is returned instead, so a pure
            // red like 0xFFFF0000 never gets a scaled result.
            if (red != 0 && blue != 0 && green != 0) {
                buff= Color.argb(alpha, red, green, blue);
                returnData = buff ;
            } else {
                returnData =  0x33949494;
            }
        } else {
            buff = (int) Math.round(Color.red(color) * (1 - fraction));
            int red = buff;
            buff = (int) Math.round(Color.green(color) * (1 - fraction));
            int green = buff;
            buff = (int) Math.round(Color.blue(color) * (1 - fraction));
            int blue = buff;

            if (red < 0) red = 0;
            else if (red > MAX_COLOR_VALUE) red = MAX_COLOR_VALUE;

            if (green < 0) green = 0;
            else if (green > MAX_COLOR_VALUE) green = MAX_COLOR_VALUE;

            if (blue < 0) blue = 0;
            else if (blue > MAX_COLOR_VALUE) blue = MAX_COLOR_VALUE;

            buff = Color.alpha(color);
            int alpha = buff;

            // With a fraction of 0.25 a nonzero channel stays nonzero (1 becomes 0.75, rounded to
            // 1), so only channels that are already 0 reach this fallback.
            if (red != 0 && blue != 0 && green != 0) {
                buff = Color.argb(alpha, red, green, blue);
                returnData = buff;
            } else {
                returnData = 0x33949494;
            }
        }


        DebugLog.method(6, returnData);

        return returnData;
    }


    public static Drawable getColoredShapeDrawable(int color, float radius) {

        // RoundRectShape takes eight radii, an x and a y for each corner, so one radius rounds
        // every corner equally. Null inset arguments give a solid shape.
        final float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, radius);

        RoundRectShape rndRect = new RoundRectShape(outerRadii, null, null);

        ShapeDrawable rndBox = new ShapeDrawable(rndRect);

        rndBox.getPaint().setColor(color);

        return rndBox;
    }

}
