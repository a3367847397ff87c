/*
 * The view stays in the hierarchy and can be shown again by setting VISIBLE.
 */
package ddt.best.icon.pack.util;

import android.view.View;

public final class ProgressUtils {

    /**
     * Hides the spinner without keeping its space.
     */
    public static void dismiss(View spinner) {
        spinner.setVisibility(View.GONE);
    }
}
