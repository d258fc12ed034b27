/*
 * Checks how ColorUtils turns config colour strings into Android colour ints. The cases cover
 * #RRGGBBAA parsing, with its defaults for null and unrecognised input, and theme property lookup
 * in a JSON theme. They also cover removing alpha from hex strings, inverting a colour, and
 * hexToColor's lightening of dark colours. Each expected value is a worked example of one rule.
 */
package com.lormeno.mobileapp.utilities;

import android.graphics.Color;

import com.lormeno.mobileapp.ui.canvas.ViewConstants.ThemeProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Config colours are #RRGGBBAA; the app turns them into Android AARRGGBB ints. */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void configColorsMoveTheirAlphaToTheFront() throws Exception {
        // "#FF000080" splits into RR=FF, GG=00, BB=00, AA=80 and becomes 0x80FF0000; six digits
        // carry no alpha and come out fully opaque.
        assertEquals(0x80FF0000, ColorUtils.parseMCDColor("#FF000080"));
        assertEquals(0xFF123456, ColorUtils.parseMCDColor("#123456"));
        assertEquals(0, ColorUtils.parseMCDColor(null));
        // parseColor falls back to its default for the name "red"; parseMCDTextColor uses its
        // default only for null, and "blue" gives 0.
        assertEquals(7, ColorUtils.parseColor("red", 7));
        assertEquals(5, ColorUtils.parseMCDTextColor(null, 5));
        assertEquals(0, ColorUtils.parseMCDTextColor("blue", 5));

        JSONObject theme = new JSONObject("{\"colorBg\":\"#00FF00FF\",\"colorText\":\"#123456\","
                + "\"colorBgSelected\":\"transparent\",\"colorPlaceholderText\":\"\"}");
        assertEquals(0xFF00FF00, ColorUtils.getColor(ThemeProperty.colorBg, theme));
        assertEquals(0xFF123456, ColorUtils.getColor(ThemeProperty.colorText, theme));
        // "transparent", an empty string and a key missing from the theme all give 0.
        assertEquals(0, ColorUtils.getColor(ThemeProperty.colorBgSelected, theme));
        assertEquals(0, ColorUtils.getColor(ThemeProperty.colorPlaceholderText, theme));
        assertEquals(0, ColorUtils.getColor(ThemeProperty.listRowOddColorBg, theme));

        // Eight digits lose the last two (the alpha), a three-digit form is kept as it is, and
        // null gives "#000000".
        assertEquals("#112233", ColorUtils.parseHexColorNoTransparency("#11223344"));
        assertEquals("#123", ColorUtils.parseHexColorNoTransparency("#123"));
        assertEquals("#000000", ColorUtils.parseHexColorNoTransparency(null));
        // 0x00FF0000 inverts to 0x0000FFFF: the RGB bits flip while the zero alpha stays.
        assertEquals(0x0000FFFF, ColorUtils.invertColor(0x00FF0000));
    }

    @Test
    public void hexToColorLightensAndIsOpaque() {
        assertEquals(Color.BLACK, ColorUtils.hexToColor(null));
        assertEquals(Color.BLACK, ColorUtils.hexToColor("0"));
        // -1 is 0xFFFFFFFF, opaque white, so white passes through unchanged.
        assertEquals(-1, ColorUtils.hexToColor("#FFFFFF"));
        // black is raised to about 16% brightness; the first two digits are ignored
        int lifted = ColorUtils.hexToColor("00000000");
        assertEquals(0xFF, Color.alpha(lifted));
        assertEquals(Color.red(lifted), Color.blue(lifted));
        assertTrue(Color.red(lifted) > 35 && Color.red(lifted) < 45);
        // In "FF640000" the ignored first pair leaves red 0x64, and that red is raised above 0x64
        // while green stays 0.
        int red = ColorUtils.hexToColor("FF640000");
        assertEquals(0, Color.green(red));
        assertTrue(Color.red(red) > 0x64);
    }
}
