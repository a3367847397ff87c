/*
 * Lists wallpapers as thumbnails with a title and a palette-tinted bar, and can set one as the
 * system wallpaper. Binding loads the thumbnail through the ImageLoader singleton. The apply
 * button downloads the full image behind a cancelable dialog, stores the result in
 * downloadedBitmap and then runs ApplyWallpaperTask. That task shows its own dialog, calls
 * WallpaperManager.setBitmap off the main thread and confirms with a snackbar. The
 * downloadedBitmap and dialog fields are shared by the download listener and the task, so the task
 * must start only after the download has completed.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.core.wallpaper.WallpaperData;
import ddt.best.icon.pack.util.ThemeUtil;

import java.io.IOException;
import java.util.List;

public final class WallpaperAdapter extends RecyclerView.Adapter {

    private final String tag = "WallListAdapter";

    Context context;
    /**
     * Not copied: the caller's list backs the adapter, and getItemCount reads its size directly.
     */
    private final List<WallpaperData> wallpapers;
    public OnPositionClickListener listener;
    /**
     * Written when a full-size download completes and read later by applyWallpaper; only the most
     * recent download is kept.
     */
    Bitmap downloadedBitmap;
    /**
     * A single field serves both the download dialog and the apply dialog, and each phase replaces
     * it with a new instance.
     */
    MaterialDialog dialog;

    public WallpaperAdapter(Context context, List<WallpaperData> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_wall_list_item, null);
        return new WallpaperViewHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        // Reports the position captured at bind time to the optional listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onPositionClick(position);
                }
            }
        });

        final WallpaperData wallpaper = wallpapers.get(position);

        final ImageLoader imageLoader = ImageLoader.getInstance();

        viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The apply path downloads the full-size imageUrl, not the thumbnail shown in the
                // row.
                String imageUri = wallpaper.imageUrl;

                SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {
                        dialog = new MaterialDialog.Builder(context)
                                .title(context.getString(R.string.wallpaper_dialog_downloading))
                                .negativeText(context.getString(R.string.cancel))
                                .customView(R.layout.dialog_loading, false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public final void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                        // The download's own task: a NonViewAware is keyed by its Uri
                                        imageLoader.cancelDisplayTask(new NonViewAware(imageUri, new ImageSize(0, 0), ViewScaleType.CROP));

                                    }
                                })
                                .theme(ThemeUtil.getThemeMode(context) == 0 ? Theme.LIGHT : Theme.DARK).build();
                        dialog.show();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Assumes onLoadingStarted has already created the dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The bitmap must be stored before the task is created, because
                        // applyWallpaper reads the field when it runs rather than taking a
                        // parameter.
                        downloadedBitmap = loadedImage;
                        dialog.dismiss();
                        new ApplyWallpaperTask(context, wallpaper, view).execute();
                    }

                };
                // stop() acts on the shared singleton, so it affects the loader as a whole and not
                // just this row, before the full-size request is queued.
                imageLoader.stop();
                imageLoader.loadImage(imageUri, imageListener);
            }
        });
        // Thumbnail path: the progress bar shows while loading and hides on both success and
        // failure.
        String imageUri = wallpaper.thumbnailUrl;
        ImageView imageView = viewHolder.image;
        SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.progressBar.setVisibility(View.GONE);
                // The title is set only when the thumbnail loads; after a failure the recycled
                // view keeps whatever text it had.
                viewHolder.titleView.setText(wallpaper.name);
                // Palette is generated asynchronously. When no vibrant swatch is found, the swatch
                // is null and the bar keeps its current color.
                Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public final void onGenerated(Palette palette) {
                        Palette.Swatch swatch = palette.getVibrantSwatch();
                        if (swatch != null) {
                            viewHolder.barView.setBackgroundColor(swatch.getRgb());
                        }
                    }
                });
            }
        };
        imageLoader.displayImage(imageUri, imageView, imageListener);
    }

    @Override
    public final int getItemCount() {
        return wallpapers.size();
    }

    /**
     * Uses a raw AsyncTask. onPreExecute shows the apply dialog on the UI thread, doInBackground
     * sets the wallpaper, and onPostExecute dismisses the dialog and reports. The dialog's cancel
     * button only dismisses the dialog; the task keeps running.
     */
    final class ApplyWallpaperTask extends AsyncTask {
        Context context;
        WallpaperData wallpaper;
        View view;

        public ApplyWallpaperTask(Context context, WallpaperData wallpaper, View view) {
            this.context = context;
            this.wallpaper = wallpaper;
            this.view = view;
        }

        @Override
        protected final void onPreExecute() {
            dialog = new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.wallpaper_dialog_apply))
                    .negativeText(context.getString(R.string.cancel))
                    .customView(R.layout.dialog_loading, false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public final void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .theme(ThemeUtil.getThemeMode(context) == 0 ? Theme.LIGHT : Theme.DARK).build();
            dialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The result is either Boolean true or null, and onPostExecute tells the two apart
            // only by null.
            return applyWallpaper();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Confirms only when setBitmap succeeded. The snackbar needs MainActivity.instance to
            // be set.
            dialog.dismiss();
            if (result != null)
                Snackbar.make(MainActivity.instance.getWindow().getDecorView().findViewById(android.R.id.content), "Wallpaper " + wallpaper.name + " has been applied", Snackbar.LENGTH_LONG).show();
        }

        /**
         * Sets whatever downloadedBitmap holds when this runs and returns true. An IOException is
         * logged to Crashlytics, and null is returned.
         */
        private Boolean applyWallpaper() {
            // The manager is obtained from MainActivity.instance, not from the task's own context
            // field.
            WallpaperManager manager = WallpaperManager.getInstance(MainActivity.instance);
            try {
                manager.setBitmap(downloadedBitmap);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            return null;
        }
    }

    /**
     * Looks up each child view by id once per holder; the bar's color and the title text are
     * changed later by the thumbnail listener.
     */
    public static final class WallpaperViewHolder extends RecyclerView.ViewHolder {
        View barView;
        ImageView image;
        ImageView applyButton;
        TextView titleView;
        ProgressBar progressBar;

        public WallpaperViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.wall_image);
            applyButton = (ImageView) view.findViewById(R.id.apply);
            titleView = (TextView) view.findViewById(R.id.wall_title);
            barView = view.findViewById(R.id.wall_bar);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }
    }

}
