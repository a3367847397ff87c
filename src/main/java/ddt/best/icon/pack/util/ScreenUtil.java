/*
 * Names the resource density bucket of the current screen from its dpi.
 */
package ddt.best.icon.pack.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtil {

    /**
     * Density bucket of the screen, "ldpi" to "xxxhdpi"; in-between densities go to the bucket
     * above.
     */
    public static String getDensityQualifier(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Each bound is inclusive: up to 120 gives ldpi, 160 mdpi, 240 hdpi, 320 xhdpi and 480
        // xxhdpi. For example, 420 dpi is above 320 and at most 480, so it gives xxhdpi, and
        // anything above 480 gives xxxhdpi.
        if (density <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
