/*
 * Converts between dp and pixels, reports the screen's metrics as text, and finds the largest font
 * size that fits text in a box. Conversions and the report read the system Resources, so they
 * follow the device's display and no app Context is needed. The font-size search measures text
 * with a Paint, and its Context overload only loads a typeface through FontUtil before calling the
 * Typeface version.
 */
package com.mivedex.androidcommonlibrary.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.mivedex.androidcommonlibrary.uicomponent.FontUtil;

/**
 * 长度单位的换算
 */
public class UnitUtil {
    private static final String TAG = "UnitUtil";

    /**
     * The cast truncates: at density 2.75, 10 dp is 27.5 and becomes 27 px, and pxToDp(27) gives
     * 9.8 truncated to 9, so a round trip can lose a unit.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getDisplayMetricsInfo() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        StringBuilder sb = new StringBuilder();
        sb.append("=========DisplayMetricsInfo Start=========");
        // Diagonal in inches by Pythagoras: 1080 by 1920 px at 400 dpi is 2.7 by 4.8 inches, and
        // sqrt(7.29 + 23.04) is about 5.51.
        sb.append("\nScreen[" + Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2))
                + "][" + dm.widthPixels / dm.xdpi + "," + dm.heightPixels / dm.ydpi + "]");
        sb.append("\nScale[" + dm.density + "]");
        sb.append("\npx[" + dm.widthPixels + "," + dm.heightPixels + "]");
        sb.append("\ndp[" + dm.widthPixels / dm.density + "," + dm.heightPixels / dm.density + "]");

        // Stays empty for a densityDpi outside the listed buckets, such as 420.
        String DPI = "";
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                DPI = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                DPI = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                DPI = "hdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                DPI = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                DPI = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                DPI = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                DPI = "xxxhdpi";
                break;
        }

        sb.append("\n" + DPI);
        sb.append("\n=========DisplayMetricsInfo End=========");
        return sb.toString();
    }

    /**
     * Counts down one size at a time from maxFontSize and returns the first size whose tight glyph
     * bounds fit both width and height; a maxFontSize of 1 or less, or empty text, returns
     * maxFontSize unchanged.
     */
    public static int getMaxFontSizeThatCanFit(String text, int widthInPx, int heightInPx, int maxFontSize, Typeface typeface) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typeface);

        int textSize = maxFontSize;
        textPaint.setTextSize(textSize);

        Rect bounds = new Rect();
        int textLength = text.length();
        textPaint.getTextBounds(text, 0, textLength, bounds);
        // The loop stops at 1, the smallest size, when a box is too small for any size.
        while (textSize > 1 && ((bounds.width() > widthInPx) || (bounds.height() > heightInPx))) {
            textSize--;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, textLength, bounds);
        }

        return textSize;
    }

    public static int getMaxFontSizeThatCanFit(String text, int widthInPx, int heightInPx, int maxFontSize, Context context, String fontName) {
        return getMaxFontSizeThatCanFit(text, widthInPx, heightInPx, maxFontSize, FontUtil.getFont(context, fontName));
    }
}
