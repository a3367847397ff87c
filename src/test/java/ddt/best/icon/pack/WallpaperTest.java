/*
 * Robolectric tests of the wallpaper feature against WallpaperServer, with native graphics so that
 * real bitmaps decode. openWallpapers starts the server, loads the feed into the static
 * WallpaperCache, opens the wallpaper section and waits until three cards are laid out. Work runs
 * on background threads as well as on the paused main looper, so waitFor alternates real sleeps
 * with looper idles until its condition holds. The server is stopped after every test so the fixed
 * port is free for the next one.
 */
package ddt.best.icon.pack;

import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;
import ddt.best.icon.pack.core.wallpaper.WallpaperData;
import ddt.best.icon.pack.core.wallpaper.crop.ImageFileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class WallpaperTest {
    /**
     * Held so stopServer can release the port; it stays null when a test never starts a server.
     */
    private WallpaperServer server;
    private MainActivity activity;

    /**
     * Runs after every test, failed ones included, so the port is always released.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    // Feed, section 300 cards (thumbnail, title, colour bar), Columns dialog
    @Test
    public void wallpaperList() throws Exception {
        openWallpapers();
        // The default layout is a two-column grid.
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        String[] names = {"Red Circle", "Green Square", "Blue Triangle"};
        // The expected colour bar for each card, in feed order.
        int[] bars = {0xFFD81818, 0xFF18A830, 0xFF1838D8};
        for (int i = 0; i < 3; i++) {
            View card = card(i);
            assertEquals(names[i], text(card, R.id.wall_title));
            assertNotNull(((ImageView) card.findViewById(R.id.wall_image)).getDrawable());
            ColorDrawable bar = (ColorDrawable) card.findViewById(R.id.wall_bar).getBackground();
            // The bar colour can change after the card is drawn, so this polls until it differs
            // from 0xFF757575 before comparing.
            waitFor(() -> bar.getColor() != 0xFF757575);
            assertEquals(bars[i], bar.getColor());
        }
        // From selected row 1, choosing 0 switches to a single-column linear list; from row 0,
        // choosing 2 gives a three-column grid.
        chooseColumns(1, 0);
        assertSame(LinearLayoutManager.class, list().getLayoutManager().getClass());
        chooseColumns(0, 2);
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
    }

    // Card apply: download dialog (cancel stops it, a failed download closes it), apply dialog, snackbar
    @Test
    public void applyFromCard() throws Exception {
        openWallpapers();
        // Clearing the memory cache makes card 1 show the download dialog.
        ImageLoader.getInstance().clearMemoryCache();
        card(1).findViewById(R.id.apply).performClick();
        MaterialDialog download = dialog();
        assertEquals(activity.getString(R.string.wallpaper_dialog_downloading), download.getTitleView().getText().toString());
        // Cancels, then gives the background task about a second of sleeps and idles; the dialog
        // must close and no wallpaper may be set.
        download.getActionButton(DialogAction.NEGATIVE).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertFalse(download.isShowing());
        assertNull(wallpaperSize());

        // The latest dialog is the apply dialog, which has already closed by the time the snackbar
        // appears.
        card(0).findViewById(R.id.apply).performClick();
        assertEquals("Wallpaper Red Circle has been applied", snackbar(activity));
        assertEquals(activity.getString(R.string.wallpaper_dialog_apply), dialog().getTitleView().getText().toString());
        assertFalse(dialog().isShowing());
        // 64x96 is the size of the stub image once it is set as the system wallpaper.
        assertEquals("64x96", wallpaperSize());

        // With the server stopped and both image caches empty, card 2 cannot download, and its
        // dialog must close on its own.
        server.stop();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        card(2).findViewById(R.id.apply).performClick();
        MaterialDialog failed = dialog();
        waitFor(() -> !failed.isShowing());
    }

    // Full screen from a card; set upright behind a progress dialog following its life
    @Test
    public void fullScreenSet() throws Exception {
        openWallpapers();
        card(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperFullActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the card's wallpaper data to the full-screen
        // activity.
        ActivityController<WallpaperFullActivity> controller = Robolectric.buildActivity(WallpaperFullActivity.class, intent).setup();
        WallpaperFullActivity full = controller.get();
        View screen = full.getWindow().getDecorView();
        assertEquals("Blue Triangle", text(screen, R.id.wall_title));
        waitFor(() -> ((ImageView) screen.findViewById(R.id.wall_image)).getDrawable() != null);

        full.findViewById(R.id.set_wallpaper).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog follows the activity: hidden while stopped, shown again on resume,
        // and dismissed when setting finishes.
        controller.pause().stop();
        assertFalse(progress.isShowing());
        controller.restart().start().resume();
        assertTrue(progress.isShowing());
        waitFor(() -> shadowOf(progress).hasBeenDismissed());
        assertEquals("64x96", wallpaperSize());
        assertEquals(full.getString(R.string.wallpaper_set), snackbar(full));

        // Clears the stored bitmap so the next set can be detected.
        ShadowWallpaperManager.reset();
        full.findViewById(R.id.set_wallpaper).performClick();
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Destroying mid-set dismisses the dialog, but the wallpaper is still set afterwards.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).hasBeenDismissed());
        waitFor(() -> wallpaperSize() != null);

        ShadowWallpaperManager.reset();
        // Built under the same extra key with an image path the server has no file for, so setting
        // fails: the dialog closes with no snackbar and no wallpaper.
        WallpaperFullActivity missing = Robolectric.buildActivity(WallpaperFullActivity.class, new Intent().putExtra(
                "wallpaper_activity_data", new WallpaperData("Missing", "http://127.0.0.1:8642/images/none.jpg", ""))).setup().get();
        missing.findViewById(R.id.set_wallpaper).performClick();
        ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(failed).hasBeenDismissed());
        idle(500);
        assertNull(missing.findViewById(R.id.snackbar_text));
        assertNull(wallpaperSize());
    }

    // A failed load clears the feed; retry screen, again while the feed is empty, a retry left during its
    // wait keeps the next screen, then the list
    @Test
    public void retry() throws Exception {
        // No server is running yet, so the load fails and must set the non-null cache back to
        // null.
        WallpaperCache.cachedWallpapers = new ArrayList<>();
        ThemeApp.loadWallpapers();
        waitFor(() -> WallpaperCache.cachedWallpapers == null);
        // A feed that is an empty JSON array: retrying still leaves the cache null and replaces
        // the retry fragment with a new one.
        Path empty = Files.createTempDirectory("feed");
        Files.write(empty.resolve("feed.json"), "[]".getBytes());
        server = new WallpaperServer(empty);
        open();
        Fragment retry = shown("retry");
        assertEquals(activity.getString(R.string.retry), activity.titleBar.getTitle().toString());
        activity.findViewById(R.id.button_retry).performClick();
        waitFor(() -> shown("retry") != retry);
        assertTrue(shown("retry").isAdded());
        assertNull(WallpaperCache.cachedWallpapers);

        server.stop();
        // The default server serves the stub feed. The pager is scrolled while the retry is
        // waiting, and after the load the home fragment must exist.
        server = new WallpaperServer();
        activity.findViewById(R.id.button_retry).performClick();
        activity.pager.scroll(100, true);
        waitFor(() -> WallpaperCache.cachedWallpapers != null);
        idle(5000);
        assertNotNull(shown("home"));
        // Clearing the cache again brings back the retry screen; this retry must end in the
        // wallpaper list with three cards.
        WallpaperCache.cachedWallpapers = null;
        activity.pager.scroll(300, true);
        idle(1000);
        activity.findViewById(R.id.button_retry).performClick();
        waitFor(() -> shown("wallpaper") != null);
        waitFor(() -> list().getChildCount() == 3);
    }

    // Rules: ImageFileUtils rotation, file from Uri, quiet closing
    @Test
    public void imageFileUtils() throws Exception {
        // The stub image's EXIF orientation reads as 90 degrees. The copy is rewritten with
        // orientations 3, 8 and 2, which must give 180, 270 and 0.
        File blue = new File("stubs/wallpapers/images/blue.jpg");
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exif.jpg");
        Files.copy(blue.toPath(), copy.toPath());
        assertEquals(90, ImageFileUtils.getExifRotation(blue));
        for (int[] o : new int[][]{{3, 180}, {8, 270}, {2, 0}}) {
            ExifInterface exif = new ExifInterface(copy.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + o[0]);
            exif.saveAttributes();
            assertEquals(o[1], ImageFileUtils.getExifRotation(copy));
        }

        // Three registered cursors: one with a data path, one on the gallery3d authority, and one
        // with no rows.
        RoboCursor pics = cursor("content://pics/1", "/a.jpg");
        cursor("content://com.google.android.gallery3d.provider/1", "/a.jpg");
        cursor("content://pics/2");
        assertEquals(new File("/x.jpg"), file("file:///x.jpg"));
        assertEquals(new File("/a.jpg"), file("content://pics/1"));
        assertTrue(pics.isClosed());
        // On the gallery3d authority the display-name column is used, giving the relative file
        // b.jpg rather than the data path.
        assertEquals(new File("b.jpg"), file("content://com.google.android.gallery3d.provider/1"));
        // An empty cursor and an http URI both give null, while a file URI maps straight to its
        // path.
        assertNull(file("content://pics/2"));
        assertNull(file("http://127.0.0.1/a.jpg"));

        boolean[] closed = {false};
        // closeQuietly must call close, swallow the IOException it throws, and accept null.
        ImageFileUtils.closeQuietly(() -> {
            closed[0] = true;
            throw new IOException();
        });
        ImageFileUtils.closeQuietly(null);
        assertTrue(closed[0]);
    }

    /**
     * Builds a cursor with DATA and DISPLAY_NAME columns: one row of the given path and b.jpg when
     * a path is passed, otherwise no rows. It is registered on the shadow resolver for uri.
     */
    private static RoboCursor cursor(String uri, String... data) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ImageColumns.DATA, ImageColumns.DISPLAY_NAME));
        cursor.setResults(data.length == 0 ? new Object[0][] : new Object[][]{{data[0], "b.jpg"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Uri.parse(uri), cursor);
        return cursor;
    }

    private static File file(String uri) {
        return ImageFileUtils.getFileFromUri(RuntimeEnvironment.getApplication().getContentResolver(), Uri.parse(uri));
    }

    private void openWallpapers() throws Exception {
        server = new WallpaperServer();
        WallpaperCache.cachedWallpapers = null;
        ThemeApp.loadWallpapers();
        waitFor(() -> WallpaperCache.cachedWallpapers != null);
        open();
        // Waits for the list, three laid-out cards and a title on the last card, so that card(i)
        // and text are valid afterwards.
        waitFor(() -> list() != null && list().getChildCount() == 3 && !text(card(2), R.id.wall_title).isEmpty());
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the catalog and the home fragment must be ready before navigating.
        waitFor(() -> IconCatalog.categories != null && shown("home") != null);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallpaper, 0);
        idle(1000);
    }

    private void chooseColumns(int current, int choice) {
        // Fires the columns menu item through onMenuItemSelected instead of through the toolbar
        // view.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, activity.titleBar.getMenu().findItem(R.id.menu_item_columns));
        idle(500);
        MaterialDialog dialog = dialog();
        assertEquals(current, dialog.getSelectedIndex());
        // Picks the row by adapter position, then confirms with the positive action.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(choice).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1000);
    }

    private Fragment shown(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private View card(int position) {
        // Fails with a NullPointerException if that position is not laid out, hence the waits
        // before it is used.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the snackbar text view to exist, then reads it from the decor view.
     */
    private static String snackbar(Activity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        return text(activity.getWindow().getDecorView(), R.id.snackbar_text);
    }

    private static String wallpaperSize() {
        // The bitmap the shadow stored for the system wallpaper; null means none has been set
        // since the last reset.
        Bitmap set = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(FLAG_SYSTEM);
        return set == null ? null : set.getWidth() + "x" + set.getHeight();
    }

    /**
     * Up to 300 rounds of 20 ms real sleep plus 50 ms of looper time, about 6 s of wall time.
     * Background threads need real time, and their posted results need the looper. The final check
     * fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
