/*
 * Thin getters and setters over the default SharedPreferences. Each setter saves with apply, which
 * writes to disk in the background but updates memory at once, so a read right after sees the new
 * value.
 */
package ddt.best.icon.pack.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Layout choices kept in the default prefs.
 */
public final class LayoutUtil {

    /**
     * Wallpaper columns: 1 is a list, 2 or 3 a grid.
     */
    public static int getLayoutType(Context context) {
        // Returns 2 until a column count has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("wallpaper_columns", 2);
    }

    public static void setWallpaperColumns(Context context, int columns) {
        // Any int is stored as given; the 1 to 3 range is left to callers.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wallpaper_columns", columns).apply();
    }

    public static void setRemoveOption(Context context, int option) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("remove_option", option).apply();
    }

    public static void setThemeChanged(Context context, boolean changed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("theme_changed", changed).apply();
    }
}
