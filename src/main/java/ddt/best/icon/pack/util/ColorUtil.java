/*
 * Picks colour resources by the theme mode from ThemeUtil: mode 0 takes the light colour, while
 * modes 1 and 2 both take the dark one.
 */
package ddt.best.icon.pack.util;

import android.content.Context;

import ddt.best.icon.pack.R;

/**
 * Card and accent colours for the current theme mode: light for mode 0, dark otherwise.
 */
public final class ColorUtil {

    public static int getCardColor(Context context) {
        if (ThemeUtil.getThemeMode(context) == 0) {
            // getColor without a theme is deprecated on newer APIs but still returns the colour.
            return context.getResources().getColor(R.color.card_light);
        }
        return context.getResources().getColor(R.color.card_dark);
    }

    public static int getAccentColor(Context context) {
        if (ThemeUtil.getThemeMode(context) == 0) {
            return context.getResources().getColor(R.color.accent_light);
        }
        return context.getResources().getColor(R.color.accent_dark);
    }
}
