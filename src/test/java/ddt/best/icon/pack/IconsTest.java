/*
 * Drives MainActivity under Robolectric with native graphics through the icons tabs, search, the
 * icon dialog, the launcher pick intent and the app request screen, then checks the catalog and
 * database rules directly. Each test builds a fresh activity through start or open, which wait
 * until a fragment with the given tag is attached. The helpers clickNav, grid, row, snackbar and
 * shownIcon then reach into that activity's views. Time moves only when idle advances the paused
 * main looper, so every click is followed by an idle long enough for posted work. Where background
 * threads must finish, polling loops mix real Thread.sleep with idle.
 */
package ddt.best.icon.pack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconCategory;
import ddt.best.icon.pack.core.icon.IconDatabase;
import ddt.best.icon.pack.core.icon.IconEntry;
import ddt.best.icon.pack.core.icon.IconSelectionMode;
import ddt.best.icon.pack.fragment.adapters.IconPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class IconsTest {

    /**
     * Clears the static selection flag that a pick test may have left on. Then waits at most 200 ×
     * 25 ms = 5 s while loading() reports work in progress, because several tests read
     * IconCatalog.categories, which is null until that load ends.
     */
    @Before
    public void waitForLoaders() throws Exception {
        IconSelectionMode.active = false;
        for (int i = 0; i < 200 && loading(); i++) {
            Thread.sleep(25);
        }
    }

    // One tab per category, each a grid of its icons, also on a visit after one left at once; search opens
    // in the bar.
    @Test
    public void iconsShowCategoryTabsWithGridsAndSearchOpensInBar() {
        MainActivity activity = open(null, "home");
        clickNav(activity, R.id.nav_icons);
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Apps", activity.tabLayout.getTabAt(1).getText());
        ((ViewGroup) activity.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        idle(1000);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Five matches the Apps category in the catalog test (ic_camera, ic_messages, ic_calendar,
        // ic_browser, ic_mail); the three on page 0 later match New.
        assertEquals(5, grid(activity, 1).getChildCount());
        clickNav(activity, R.id.nav_home);
        // Opens icons and leaves after only 100 ms of looper time, instead of clickNav's 2000 ms;
        // the next full visit must still fill page 0.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_icons, 0);
        idle(100);
        clickNav(activity, R.id.nav_home);
        clickNav(activity, R.id.nav_icons);
        assertEquals(3, grid(activity, 0).getChildCount());
        assertTrue(activity.titleBar.getMenu().performIdentifierAction(R.id.search, 0));
        idle(300);
        MenuItem search = activity.titleBar.getMenu().findItem(R.id.search);
        assertTrue(search.isActionViewExpanded());
        // A parent of titleBar shows the search view was expanded inline in the bar, not in
        // another window.
        assertSame(activity.titleBar, search.getActionView().getParent());
        assertTrue(search.getActionView().findViewById(R.id.search_src_text).isShown());
    }

    // Typed text in the search field suggests the icons holding it; the picked one shows in the open window.
    @Test
    @Config(shadows = SearchService.class)
    public void searchSuggestsIconsAndPickedOneShows() throws Exception {
        // Uses start rather than open because the controller is needed later to deliver the picked
        // intent through newIntent.
        ActivityController<MainActivity> controller = start(null, "home");
        MainActivity activity = controller.get();
        clickNav(activity, R.id.nav_icons);
        activity.titleBar.getMenu().performIdentifierAction(R.id.search, 0);
        idle(300);
        SearchView.SearchAutoComplete field = activity.titleBar.findViewById(R.id.search_src_text);
        // ic_camera sits in two catalog categories, yet one suggestion is expected, so the same
        // name must not be offered twice.
        field.setText("cam");
        // Suggestions fill in asynchronously, so this polls up to 100 rounds of 20 ms real sleep
        // plus 50 ms of looper time.
        for (int i = 0; i < 100 && field.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertEquals(1, field.getAdapter().getCount());
        // Position 0 picks the only suggestion; the views are null because the listener under test
        // is expected to ignore them.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent picked = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getComponentName(), picked.getComponent());
        // Single-top launch means the result returns to the running activity; controller.newIntent
        // delivers it there the same way.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                activity.getPackageManager().getActivityInfo(picked.getComponent(), 0).launchMode);
        controller.newIntent(picked);
        shownIcon("ic_camera", R.drawable.ic_camera);
    }

    /**
     * Test-only: Robolectric's SearchManager has no searchable info; the host builds it from the
     * activity's android.app.searchable meta-data, as a phone does.
     */
    @Implements(SearchManager.class)
    public static final class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            return SearchableInfo.getActivityMetaData(context,
                    context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA), 0);
        }
    }

    // A tapped icon shows its name and picture; an unreadable name gives the not-found snackbar.
    @Test
    public void tappedIconShowsDialogOrNotFoundSnackbar() {
        MainActivity activity = open(null, "home");
        clickNav(activity, R.id.nav_icons);
        // Child 1 of page 0 is ic_clock, given the New order ic_camera, ic_clock, ic_browser.
        grid(activity, 0).getChildAt(1).performClick();
        shownIcon("ic_clock", R.drawable.ic_clock).dismiss();
        // An empty addIcons leaves no rows, as the catalog test shows it drops old rows, so the
        // same tap can no longer resolve a name.
        new IconDatabase(activity).addIcons(Collections.<IconEntry>emptyList());
        grid(activity, 0).getChildAt(1).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.icon_dialog_not_found), snackbar(activity));
    }

    // A launcher's pick intent opens the icons; a tap hands the icon back and closes. A picker left
    // without a pick leaves a normal start on home.
    @Test
    public void pickIntentHandsTappedIconBack() {
        // The first picker is left without a tap; the following plain start must still land on
        // home with selection mode off.
        open(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), "icons");
        assertNotNull(open(null, "home").getFragmentManager().findFragmentByTag("home"));
        assertFalse(IconSelectionMode.active);
        MainActivity activity = open(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), "icons");
        idle(1500);
        // Child 0 of page 0 is ic_camera, hence the camera pixels and resource name below.
        grid(activity, 0).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the icon twice: as a bitmap under "icon" and as a shortcut icon
        // resource named package:type/entry.
        assertTrue(pixels(R.drawable.ic_camera).sameAs((Bitmap) result.getParcelableExtra("icon")));
        assertEquals("ddt.best.icon.pack:drawable/ic_camera", ((Intent.ShortcutIconResource) result
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
        assertFalse(IconSelectionMode.active);
    }

    // Apps listed, taps check and uncheck, send needs a checked app, then mails appfilter and zip.
    @Test
    public void requestChecksAppsAndMailsTheirIconsZipped() throws Exception {
        // Registers two launcher activities; their packages, com.example.C and com.example.M, come
        // from each label's first character.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String app : new String[]{"Camera", "My Notes"}) {
            ComponentName component = new ComponentName("com.example." + app.charAt(0), "com.example.Main");
            packages.addActivityIfNotPresent(component).nonLocalizedLabel = app;
            packages.addIntentFilterForActivity(component, filter);
        }
        MainActivity activity = open(null, "home");
        clickNav(activity, R.id.nav_request);
        assertEquals("My Notes", ((TextView) row(activity, 1).findViewById(R.id.app_title)).getText().toString());
        // Each tap toggles the row's checkbox, so two taps return it to unchecked.
        row(activity, 0).performClick();
        idle(1500);
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.app_checked)).isChecked());
        row(activity, 0).performClick();
        idle(1500);
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.app_checked)).isChecked());
        // With nothing checked, sending shows only the snackbar and never opens a progress dialog.
        activity.titleBar.getMenu().performIdentifierAction(R.id.send_request, 0);
        idle(500);
        assertEquals(activity.getString(R.string.request_none_checked), snackbar(activity));
        assertNull(ShadowDialog.getLatestDialog());

        row(activity, 0).performClick();
        row(activity, 1).performClick();
        idle(1500);
        activity.titleBar.getMenu().performIdentifierAction(R.id.send_request, 0);
        // The zip is built off the main thread, so this waits up to 100 rounds for a started
        // activity to be recorded.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        // The progress dialog shown during the build must be dismissed by the time the chooser
        // starts.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // One item line per checked app; each drawable name is the label lower-cased with spaces
        // as underscores, so "My Notes" becomes my_notes.
        assertEquals("<item component=\"ComponentInfo{com.example.C/com.example.Main}\" drawable=\"camera\"/>\n"
                + "<item component=\"ComponentInfo{com.example.M/com.example.Main}\" drawable=\"my_notes\"/>\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // A TreeSet sorts the entry names, so the check does not depend on the order the zip was
        // written.
        TreeSet<String> entries = new TreeSet<>();
        ZipInputStream in = new ZipInputStream(activity.getContentResolver()
                .openInputStream((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            entries.add(entry.getName());
        }
        assertEquals("[appfilter.xml, camera.png, my_notes.png]", entries.toString());
    }

    // Rules: items group under the category above; the database names loaded icons only, no old rows.
    @Test
    public void catalogGroupsItemsAndDatabaseNamesLoadedIconsOnly() {
        ArrayList<String> names = new ArrayList<>();
        for (IconCategory category : IconCatalog.categories) {
            names.add(category.name);
            for (IconEntry icon : category.icons) {
                names.add(icon.name);
            }
        }
        // Each category name is followed by its icons, and an icon may appear under several
        // categories, such as ic_clock under New and System.
        assertEquals("[New, ic_camera, ic_clock, ic_browser, Apps, ic_camera, ic_messages, ic_calendar, ic_browser, "
                + "ic_mail, System, ic_phone, ic_settings, ic_clock]", names.toString());
        IconDatabase database = new IconDatabase(RuntimeEnvironment.getApplication());
        // queryIcon looks up by resource id; the icon name is read from column 0 of the returned
        // cursor.
        assertEquals("ic_camera", database.queryIcon(R.drawable.ic_camera).getString(0));
        // ic_launcher is not in the catalog, so it has no row.
        assertEquals(0, database.queryIcon(R.drawable.ic_launcher).getCount());
        // addIcons replaces the whole table: after adding only ic_phone, ic_camera has no row.
        database.addIcons(Collections.singletonList(new IconEntry("ic_phone", R.drawable.ic_phone)));
        assertEquals(0, database.queryIcon(R.drawable.ic_camera).getCount());
    }

    /**
     * Reports loading while any live thread is running code of a nested or anonymous ThemeApp
     * class, matched by the "$" suffix, or while the catalog is not yet built.
     */
    private static boolean loading() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : trace) {
                if (element.getClassName().startsWith(ThemeApp.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return IconCatalog.categories == null;
    }

    private static MainActivity open(Intent intent, String tag) {
        return start(intent, tag).get();
    }

    /**
     * setup drives the activity to resumed; the loop then advances the looper up to 100 × 100 ms
     * until the tagged fragment exists.
     */
    private static ActivityController<MainActivity> start(Intent intent, String tag) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int i = 0; i < 100 && controller.get().getFragmentManager().findFragmentByTag(tag) == null; i++) {
            idle(100);
        }
        return controller;
    }

    /**
     * The 2000 ms idle gives the posted navigation and fragment switch time to finish before the
     * caller reads views.
     */
    private static void clickNav(MainActivity activity, int id) {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        idle(2000);
    }

    /**
     * Reaches the page's fragment through the pager adapter and then its RecyclerView; that page's
     * view must already exist.
     */
    private static RecyclerView grid(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((IconPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so the row must be
     * on screen.
     */
    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position)
                .itemView;
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Checks the latest dialog is showing with the expected name and pixel-equal picture; it
     * returns the dialog so a caller can dismiss it.
     */
    private static MaterialDialog shownIcon(String name, int resId) {
        idle(500);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(name, ((TextView) dialog.getCustomView().findViewById(R.id.icon_name)).getText().toString());
        assertTrue(pixels(resId).sameAs(((BitmapDrawable) ((ImageView) dialog.getCustomView()
                .findViewById(R.id.icon)).getDrawable()).getBitmap()));
        return dialog;
    }

    /**
     * Decoding under native graphics yields real pixels, so sameAs compares content, not identity.
     */
    private static Bitmap pixels(int resId) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId);
    }

    /**
     * idleFor advances the main looper's clock and runs every task falling due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
