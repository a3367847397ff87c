package android.app.wallpaper;

/**
 * Stand-in for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names; android-all 15
 * lacks it, and without it WallpaperManager can't be used in the tests.
 */
public final class WallpaperDescription {
}
