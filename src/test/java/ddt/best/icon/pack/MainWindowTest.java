/*
 * Robolectric tests of the main window and of the entry that refuses an unlicensed launch. Each
 * test waits for the shared icon catalog to finish loading, builds MainActivity, drives navigation
 * or dialogs, and advances the paused main looper with idle so that posted work runs.
 * IconCatalog.categories, WallpaperCache.cachedWallpapers and IconSelectionMode.active are static
 * state shared between tests, so every assignment to them must come before start. startupLoaded
 * must run before a test nulls the catalog, because it returns the loaded list that the test
 * restores later.
 */
package ddt.best.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconCategory;
import ddt.best.icon.pack.core.icon.IconSelectionMode;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public final class MainWindowTest {
    /**
     * Set by start and read by assertShown; each test rebinds it to a fresh activity.
     */
    private MainActivity main;

    // The launcher entry refuses with its dialog; Buy opens the store page, Exit closes
    @Test
    public void launcherEntryRefuses() {
        LicenseActivity entry = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // The refusal dialog is already showing once setup finishes, so the latest dialog is the
        // one LicenseActivity opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not licensed", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive action starts a view intent for this package's store page; the shadow
        // records the intent instead of launching it.
        assertEquals("market://details?id=ddt.best.icon.pack", shadowOf(entry).getNextStartedActivity().getDataString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(entry.isFinishing());
    }

    // The main window shows loading until the icon catalog is ready, then home
    @Test
    public void mainWindowLoadsThenHome() throws Exception {
        ArrayList<IconCategory> catalog = startupLoaded();
        // Clearing the loaded catalog forces the loading screen on start; restoring it and idling
        // lets the window move on to home.
        IconCatalog.categories = null;
        start();
        assertShown("loading", "Sample Icon Pack");
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_progressSpinner).getVisibility());
        IconCatalog.categories = catalog;
        idle(1000);
        assertShown("home", "Home");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loading_progressSpinner).getVisibility());
    }

    // Each navigation entry opens its section with its title; settings starts its screen
    @Test
    public void navigationOpensSections() throws Exception {
        startupLoaded();
        // With no cached wallpapers the wallpaper entry shows the retry section, hence tag retry
        // and title Retry in the tables below.
        WallpaperCache.cachedWallpapers = null;
        start();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The three arrays are parallel: index i pairs a menu item with the fragment tag and title
        // it must show and leave checked.
        int[] items = {R.id.nav_home, R.id.nav_apply, R.id.nav_wallpaper, R.id.nav_icons, R.id.nav_request, R.id.nav_contact};
        String[] tags = {"home", "launcher", "retry", "icons", "request", "contact"};
        String[] titles = {"Home", "Apply", "Retry", "Icons", "Request icons", "Contact"};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            idle(1000);
            assertShown(tags[i], titles[i]);
            assertTrue(menu.findItem(items[i]).isChecked());
        }
        // Settings is not a section here; it only starts SettingsActivity, which is read back from
        // the shadow's next started activity.
        menu.performIdentifierAction(R.id.nav_settings, 0);
        idle(100);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Opening a screen sends its event to the analytics tracker
    @Test
    public void screenOpeningReachesTracker() throws Exception {
        Tracker tracker = Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP);
        // Cleared first so that only hits from this test's start can match.
        tracker.sent.clear();
        startupLoaded();
        start();
        // The built hit is compared by equality: category UI, action Open, label home.
        assertTrue(tracker.sent.contains(new HitBuilders.EventBuilder("UI", "Open").setLabel("home").build()));
    }

    private void start() {
        // Reset before building so a selection mode left by another test cannot carry into this
        // activity.
        IconSelectionMode.active = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs every main-looper task due within 1000 ms of simulated time, so fragment
        // transactions commit before any assertion.
        idle(1000);
    }

    private void assertShown(String tag, String title) {
        // findFragmentByTag returns null for an unknown tag, so a missing section fails here with
        // a NullPointerException.
        assertTrue(main.getFragmentManager().findFragmentByTag(tag).isAdded());
        assertEquals(title, main.titleBar.getTitle().toString());
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 s, until the catalog is set and no thread's stack
     * has a frame from a ThemeApp inner class. It returns the catalog, which is still null if the
     * wait timed out.
     */
    private static ArrayList<IconCategory> startupLoaded() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            if (IconCatalog.categories != null && Thread.getAllStackTraces().values().stream()
                    .noneMatch(stack -> Arrays.toString(stack).contains("ThemeApp$"))) {
                break;
            }
        }
        return IconCatalog.categories;
    }

    private static void idle(long millis) {
        // On the paused looper, idleFor advances the fake clock and runs the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
