/*
 * Stores theme choices in the default SharedPreferences. getThemeMode lets a build-time integer
 * resource override the saved mode, and ColorUtil reads that result.
 */
package ddt.best.icon.pack.util;

import android.content.Context;
import android.preference.PreferenceManager;

import ddt.best.icon.pack.R;

/**
 * Theme mode (0 light, 1 dark, 2 black) and the theme dialog's option, kept in the default prefs.
 */
public final class ThemeUtil {

    /**
     * themetype 0 or 1 fixes the mode; any other value uses the saved mode.
     */
    public static int getThemeMode(Context context) {
        int themeType = context.getResources().getInteger(R.integer.themetype);
        if (themeType == 0) {
            return 0;
        } else if (themeType == 1) {
            return 1;
        }
        // For example, themetype 2 reads theme_mode, which is 0 (light) until setThemeMode saves
        // another value.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_mode", 0);
    }

    public static void setThemeMode(Context context, int mode) {
        // Saved with apply; getThemeMode ignores it while themetype is 0 or 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme_mode", mode).apply();
    }

    public static int getThemeOption(Context context) {
        // Defaults to 2 when no option has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_option", 2);
    }

    public static void setThemeOption(Context context, int option) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme_option", option).apply();
    }
}
