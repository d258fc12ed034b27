package com.lormeno.mobileapp.utilities;

import android.graphics.Color;

import com.lormeno.mobileapp.ui.canvas.ViewConstants;

import org.json.JSONObject;

public class ColorUtils {

	private static final String COLOR_PREFIX = "#";

	private static final String BLACK_COLOR = "#000000";

	private static final int AARRGGBB_LENGTH = COLOR_PREFIX.length() + 8;

	/**
	 * Subtracts from white in the RGB bits, e.g. 0x00FF0000 becomes 0x0000FFFF; for an opaque
	 * input the alpha byte borrows, so the result is not opaque.
	 */
	public static int invertColor(int inColor) {
		return 0x00FFFFFF - inColor;
	}

	/**
	 * Converts an 8 character hex color to a lightened, fully opaque color. Returns black for null or "0",
	 * and -1 for any other length.
	 */
	public static int hexToColor(String hex) {

		int result;
		int bgColor;
		if (hex == null || hex.equals("0")) {
			return Color.BLACK;
		}
		// Expects 8 hex digits; the first two are skipped and the last six are read as RRGGBB.
		if (hex.length() != 8) {
			result = -1;
		} else {

			float[] hsv;
			int red = Integer.parseInt("" + hex.charAt(2) + hex.charAt(3), 16);
			int green = Integer.parseInt("" + hex.charAt(4) + hex.charAt(5), 16);
			int blue = Integer.parseInt("" + hex.charAt(6) + hex.charAt(7), 16);

			/**
			 * Lightens themed backgrounds to match design in SMART
			 */
			hsv = new float[] { 0, 0, 0 };

			bgColor = Color.argb(0xFF, red, green, blue);

			Color.colorToHSV(bgColor, hsv);

			// lightens up very dark colors
			double lightnessFactor = 0.12;
			// Brightness values under 0.12 are raised by 0.12 before the general 1.35 scaling, so
			// black ends at about 0.16 instead of staying at 0.
			if (hsv[2] < lightnessFactor) {
				hsv[2] += lightnessFactor;
			}
			// lighten everything else
			hsv[2] *= 1.35f;

			result = Color.HSVToColor(hsv);
		}

		return result;
	}

	public static int getColor(ViewConstants.ThemeProperty colorProp, JSONObject theme) {
		String colorString;
		int colorBg = 0; // transparent if no colors

		// A missing property yields fully transparent; the literal "transparent" and an empty
		// string also leave 0.
		colorString = theme.optString(colorProp.name(), "#00000000");

		if (!colorString.contentEquals("transparent")) {
			int colorStringLen = colorString.length();

			if (colorStringLen > 0) {

				// Theme colors are ordered RRGGBBAA, android expects AARRGGBB,
				// so we swap them in this case.
				if (colorString.startsWith(COLOR_PREFIX) && colorStringLen == AARRGGBB_LENGTH) {
					String aa = colorString.substring(colorStringLen - 2);
					int ccStart = COLOR_PREFIX.length();
					// For "#RRGGBBAA" this is 9 - 1 - 2 + 1 = 7, the exclusive end index of
					// RRGGBB.
					int ccLength = AARRGGBB_LENGTH - ccStart - aa.length() + 1;
					String cc = colorString.substring(ccStart, ccLength);
					colorString = COLOR_PREFIX + aa + cc;
				}

				// Any other format goes to Color.parseColor unchanged, which throws on strings it
				// cannot parse.
				colorBg = Color.parseColor(colorString);
			}
		}

		return colorBg;
	}

	/**
	 * Parses an MCD color, falling back to transparent when the color is given and cannot be parsed.
	 * 
	 * @param mcdColor
	 *            The hex color with the opacity last. e.g #FFFFFFAA
	 * @param defaultColor
	 *            The color returned when mcdColor is null.
	 * @return The android color value. e.g AAFFFFFF.
	 */
	public static int parseMCDTextColor(final String mcdColor, int defaultColor) {
		// A null color gives defaultColor; a non-null color that is not "#"-prefixed gives 0.
		return parseColor(mcdColor, mcdColor != null ? 0 : defaultColor);
	}

	public static int parseMCDColor(final String mcdColor) {
		return parseColor(mcdColor, 0);
	}

	public static int parseColor(final String mcdColor, final int defaultColor) {
		int theColor = defaultColor;

		if (mcdColor != null && mcdColor.startsWith("#") && mcdColor.length() == AARRGGBB_LENGTH) {
			// Moves the trailing AA to the front, e.g. "#FFFFFFAA" becomes "#AAFFFFFF".
			theColor = Color.parseColor(COLOR_PREFIX + mcdColor.substring(7) + mcdColor.substring(1, 7));
		} else if (mcdColor != null && mcdColor.startsWith("#")) {
			theColor = Color.parseColor(mcdColor);
		}

		return theColor;
	}
	
	public static String parseHexColorNoTransparency(String mcdColor) {
		String newColor;
		if (AppUtility.isValidString(mcdColor) && mcdColor.startsWith("#")) {
            // Drops the trailing alpha byte of a 9-character color; shorter "#" strings pass
            // through unchanged.
            if(mcdColor.length() == AARRGGBB_LENGTH){
                newColor = mcdColor.substring(0, 7); // keep the '#' and the RRGGBB part
            }
            else{
                newColor = mcdColor;
            }
        } else {
			newColor = BLACK_COLOR;
        }
		return newColor;
	}

}
