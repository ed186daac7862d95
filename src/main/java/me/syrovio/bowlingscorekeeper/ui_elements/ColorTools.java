/*
 * Hex-string color helpers: brightness is the mean of the red, green and blue channels on a 0 to 1
 * scale, and darkening subtracts one amount from each channel.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

public class ColorTools {

    public static float getBrightness(int color) {
        // 6 indicates the width, alpha is dropped
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        return getBrightness(hexColor);
    }

    /**
     * Expects a leading '#' followed by six hex digits; #F9A825 gives (249+168+37)/765 ≈ 0.59.
     */
    public static float getBrightness(String hexColor) {
        String rS = hexColor.substring(1, 3);
        String gS = hexColor.substring(3, 5);
        String bS = hexColor.substring(5, 7);
        int rI = Integer.parseInt(rS, 16);
        int gI = Integer.parseInt(gS, 16);
        int bI = Integer.parseInt(bS, 16);
        return ((rI + gI + bI) / 765.0f);
    }

    /**
     * Input has no '#'. "F9A825" with "44" (68) gives B5, 64 and 00 after clamping, so "B56400".
     * Any characters after the sixth are appended unchanged.
     */
    public static String darkenColor(String inputColor, String amount) {
        if (amount.length() > 2) throw new IllegalArgumentException("'amount' should be formatted like 'AA'");
        int offsetAmount = Integer.parseInt(amount, 16);
        int red = Integer.parseInt(inputColor.substring(0, 2), 16) - offsetAmount;
        int green = Integer.parseInt(inputColor.substring(2, 4), 16) - offsetAmount;
        int blue = Integer.parseInt(inputColor.substring(4, 6), 16) - offsetAmount;
        if (red < 0) red = 0;
        if (green < 0) green = 0;
        if (blue < 0) blue = 0;
        return String.format("%02X", red & 0xFF) + String.format("%02X", green & 0xFF) + String.format("%02X", blue & 0xFF) + (inputColor.length() > 6 ? inputColor.substring(6) : "");
    }
}
