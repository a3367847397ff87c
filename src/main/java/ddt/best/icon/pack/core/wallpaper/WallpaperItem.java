/*
 * Pairs a group name with its list of WallpaperData; the constructor keeps the list it is given
 * rather than a copy.
 */
package ddt.best.icon.pack.core.wallpaper;

import java.util.ArrayList;

/**
 * A named group of wallpapers from the feed.
 */
public final class WallpaperItem {
    public String name;
    public ArrayList<WallpaperData> wallpapers;

    public WallpaperItem(String name, ArrayList<WallpaperData> wallpapers) {
        this.name = name;
        this.wallpapers = wallpapers;
    }
}
