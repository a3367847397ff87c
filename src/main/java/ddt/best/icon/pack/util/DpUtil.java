/*
 * Converts dp to pixels using the display density; for example, 24 dp at density 2.75 gives 66 px.
 */
package ddt.best.icon.pack.util;

import android.content.Context;

public final class DpUtil {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
