/*
 * A static slot shared by the whole process, which other code fills and reads.
 */
package ddt.best.icon.pack.core.wallpaper;

import java.util.ArrayList;

/**
 * Wallpaper feed in memory; null until it has loaded.
 */
public final class WallpaperCache {
    public static ArrayList<WallpaperItem> cachedWallpapers;
}
