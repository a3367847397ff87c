/*
 * Full-screen view of one wallpaper passed as a serialized extra. Its image is shown through the
 * shared image loader and its name as the title. The set button runs setWallpaper as a task of
 * LifecycleHost's runWithProgress behind a progress dialog, and on success shows a snackbar on the
 * main thread. Each start sends an Open event labelled wallpaper_full.
 */
package ddt.best.icon.pack;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.best.icon.pack.core.wallpaper.WallpaperData;
import ddt.best.icon.pack.core.wallpaper.crop.ImageFileUtils;
import ddt.best.icon.pack.core.wallpaper.crop.LifecycleHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One wallpaper full screen; sets it as the wallpaper behind a progress dialog.
 */
public final class WallpaperFullActivity extends LifecycleHost {
    WallpaperData wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_full);
        // The extra must be present, since the image URL and the name below are read from it.
        wallpaper = (WallpaperData) getIntent().getSerializableExtra("wallpaper_activity_data");

        ImageLoader.getInstance().displayImage(wallpaper.imageUrl, (ImageView) findViewById(R.id.wall_image));
        ((TextView) findViewById(R.id.wall_title)).setText(wallpaper.name);

        findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWithProgress(getString(R.string.set_wallpaper), new Runnable() {
                    @Override
                    public void run() {
                        // On failure nothing is shown, because setWallpaper has already logged the
                        // exception.
                        if (!setWallpaper()) {
                            return;
                        }
                        // The snackbar touches views, so it is posted from the task thread to the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(findViewById(android.R.id.content), R.string.wallpaper_set, Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("wallpaper_full").build());
    }

    /**
     * Runs on the task thread: reads the image from a local file, or from the image loader's disk
     * cache after loading it there, turns it by its EXIF rotation and sets it. False when it
     * could not be read or set.
     */
    private boolean setWallpaper() {
        InputStream in = null;
        try {
            File file = ImageFileUtils.getFileFromUri(getContentResolver(), Uri.parse(wallpaper.imageUrl));
            if (file == null) {
                // Not a local file, so the image is loaded synchronously with disk caching on and
                // then read back from the cache file stored under the same URL.
                ImageLoader.getInstance().loadImageSync(wallpaper.imageUrl, new DisplayImageOptions.Builder().cacheOnDisk(true).build());
                file = ImageLoader.getInstance().getDiskCache().get(wallpaper.imageUrl);
            }
            // Read from the file before decoding, because the decoded bitmap carries no EXIF data.
            int rotation = ImageFileUtils.getExifRotation(file);
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // A rotated copy of the whole bitmap with filtering on, e.g. a rotation of 90
                // turns a 3000x2000 image into 2000x3000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Replaces the system wallpaper with the possibly rotated bitmap.
            WallpaperManager.getInstance(this).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            // Only IOException is caught here. It is logged and the method returns false.
            Crashlytics.getInstance().core.logException(e);
            return false;
        } finally {
            // The stream is closed on success and failure alike.
            ImageFileUtils.closeQuietly(in);
        }
    }
}
