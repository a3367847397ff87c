/*
 * Application object that is started before any screen. onCreate sets up the shared image loader
 * with memory and disk caching, then starts two background loads. The first is the icon catalog,
 * which MainActivity waits for by polling, and the second is the wallpaper feed, which fills
 * WallpaperCache. Static helpers expose the app context, the theme mode, and size and clear
 * operations for the image disk cache and the app's external directory, and all of them depend on
 * instance being set in onCreate.
 */
package ddt.best.icon.pack;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;
import ddt.best.icon.pack.core.wallpaper.WallpaperData;
import ddt.best.icon.pack.core.wallpaper.WallpaperItem;
import ddt.best.icon.pack.util.ThemeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sets up the image loader and loads the icon catalog and the wallpaper feed in the background.
 */
public final class ThemeApp extends Application {
    /**
     * Set once in onCreate. getAppContext and the static helpers read it, so they work only after
     * the application has been created.
     */
    static ThemeApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must run before any displayImage call. Every load uses memory and disk caching unless it
        // is given its own options.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build())
                .build());
        // The XML parse and the database write run off the main thread. IconCatalog.categories
        // turns non-null when both are done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IconCatalog.load(instance);
            }
        }).start();
        // Public and static, so it can be called again to start a fresh read of the feed.
        loadWallpapers();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static void setThemeMode(int mode) {
        ThemeUtil.setThemeMode(getAppContext(), mode);
    }

    /**
     * Reads the wallpaper feed on a new thread. The cache is set only once the whole feed is
     * parsed, and to null on any failure or an empty feed.
     */
    public static void loadWallpapers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL feedUrl = new URL(instance.getString(R.string.wallpaper_feed_url));
                    HttpURLConnection connection = (HttpURLConnection) feedUrl.openConnection();
                    // Connecting and reading each wait at most 5000 ms. A timeout throws and
                    // leaves the cache null.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    StringBuilder json = new StringBuilder();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            json.append(line).append('\n');
                        }
                        reader.close();
                    } finally {
                        // disconnect runs even when reading throws, and the exception still
                        // reaches the outer catch.
                        connection.disconnect();
                    }

                    // [{"name", "wallpapers": [{"name", "url", "thumb"}]}], addresses relative to the feed
                    JSONArray feed = new JSONArray(json.toString());
                    ArrayList<WallpaperItem> items = new ArrayList<>();
                    for (int i = 0; i < feed.length(); i++) {
                        JSONObject category = feed.getJSONObject(i);
                        JSONArray entries = category.getJSONArray("wallpapers");
                        ArrayList<WallpaperData> wallpapers = new ArrayList<>();
                        for (int j = 0; j < entries.length(); j++) {
                            JSONObject entry = entries.getJSONObject(j);
                            wallpapers.add(new WallpaperData(entry.getString("name"),
                                    new URL(feedUrl, entry.getString("url")).toString(),
                                    new URL(feedUrl, entry.getString("thumb")).toString()));
                        }
                        items.add(new WallpaperItem(category.getString("name"), wallpapers));
                    }
                    // An empty feed counts as not loaded: a loaded cache holds at least one entry
                    WallpaperCache.cachedWallpapers = items.isEmpty() ? null : items;
                } catch (Exception e) {
                    // Any network error, parse error or missing key gives null, which MainActivity
                    // shows as the retry screen.
                    WallpaperCache.cachedWallpapers = null;
                }
            }
        }).start();
    }

    public static long getCacheSize() {
        // Bytes used by the image loader's disk cache directory, summed over all of its files.
        return sizeOf(ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    public static void clearCache(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * The app's own directory in external files, created on demand.
     */
    public static File getAppDirectory() {
        File directory = new File(instance.getExternalFilesDir(null), "app");
        // Creates missing parents as well, and does nothing when the directory already exists.
        directory.mkdirs();
        return directory;
    }

    public static long getDirectorySize() {
        return sizeOf(getAppDirectory());
    }

    public static void clearDirectory() {
        deleteContent(getAppDirectory());
    }

    /**
     * Total bytes of a file, or of all files below a directory.
     */
    private static long sizeOf(File file) {
        // A file adds its length and a directory adds everything below it, e.g. a directory
        // holding a 10-byte file and a subdirectory with a 5-byte file gives 15.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, and such a
        // path counts as 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything below a directory, keeping the directory itself.
     */
    private static void deleteContent(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContent(child);
                // Children are emptied before they are deleted, because File.delete removes a
                // directory only when it is empty.
                child.delete();
            }
        }
    }
}
