/*
 * A plain value holder for one wallpaper with public, mutable fields; a WallpaperItem groups these
 * in a list.
 */
package ddt.best.icon.pack.core.wallpaper;

import java.io.Serializable;

/**
 * One wallpaper: its name, full image and thumbnail URLs. Serializable so it can travel in
 * Bundles and Intents.
 */
public final class WallpaperData implements Serializable {
    public String name;
    public String imageUrl;
    public String thumbnailUrl;

    public WallpaperData(String name, String imageUrl, String thumbnailUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }
}
