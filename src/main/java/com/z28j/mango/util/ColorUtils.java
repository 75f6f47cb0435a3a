/*
 * Helpers for ARGB color ints: scaling alpha, parsing color strings with 0 as the fallback,
 * formatting as "#AARRGGBB", and judging or darkening brightness.
 */
package com.z28j.mango.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    /**
     * 颜色修改透明度
     */
    public static int withAlpha(int color, float alpha) {
        // The factor multiplies the existing alpha instead of replacing it; for example, 0.5 on
        // 0xFF336699 gives alpha 127.
        return Color.argb((int) (alpha * Color.alpha(color)), Color.red(color), Color
                .green(color), Color.blue(color));
    }

    public static int parseColorSafe(String colorString) {

        if (!TextUtils.isEmpty(colorString)) {
            try {
                return Color.parseColor(colorString);
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
        }
        // Empty or unparseable strings give 0, which is fully transparent black.
        return 0;
    }

    public static String toHexString(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        StringBuilder sb = new StringBuilder();

        String sOne = Integer.toHexString(alpha);
        String sTwo = Integer.toHexString(red);
        String sThree = Integer.toHexString(green);
        String sFour = Integer.toHexString(blue);

        // Each channel is padded to two hex digits so the result always has eight digits after
        // '#'; for example, red 10 becomes "0A".
        if (sOne.length() == 1) {
            sOne = "0" + sOne;
        }
        if (sTwo.length() == 1) {
            sTwo = "0" + sTwo;
        }

        if (sThree.length() == 1) {
            sThree = "0" + sThree;
        }
        if (sFour.length() == 1) {
            sFour = "0" + sFour;
        }

        sOne = sOne.toUpperCase();
        sTwo = sTwo.toUpperCase();
        sThree = sThree.toUpperCase();
        sFour = sFour.toUpperCase();


        sb.append("#");
        sb.append(sOne);
        sb.append(sTwo);
        sb.append(sThree);
        sb.append(sFour);

        return sb.toString();
    }

    public static int parseColorOrDefault(String colorString) {
        try {
            // Unlike parseColorSafe, there is no empty check and no logging; any parse failure
            // returns 0.
            return Color.parseColor(colorString);
        } catch (Throwable e) {
            return 0x00000000;
        }
    }

    public static int getBrightness(int color) {
        int blue = Color.blue(color);
        int green = Color.green(color);
        int red = Color.red(color);

        // The weights 38, 75 and 15 sum to 128, so the shift by 7 yields a weighted average in
        // 0..255; white gives (255*128)>>7 = 255.
        int brightness = (blue * 15 + green * 75 + red * 38) >> 7;
        return brightness;
    }

    public static boolean isLightColor(int color) {
        // 204 is 80% of 255, so only fairly light colors count as light.
        return getBrightness(color) > 204;
    }

    public static int darkenColor(int cover) {
        // Each channel is scaled to 60% and truncated, and alpha is reset to opaque; for example,
        // red 200 becomes 120.
        return Color.rgb((int) (0.6F * Color.red(cover)), (int) (0.6F * Color.green(cover)), (int) (0.6F * Color.blue(cover)));
    }
}
