/*
 * Robolectric tests of the contact section, the settings screen, and two rules: formatSize and the
 * themetype override. openSettings starts MainActivity, picks the settings entry and builds
 * SettingsActivity from the recorded intent. click finds a preference's row in the fragment's
 * ListView and clicks it; open and choose then drive the MaterialDialog that appears. main is kept
 * so the theme test can check that both screens were destroyed, and each helper ends with a looper
 * idle so posted work finishes before the assertions.
 */
package ddt.best.icon.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconCategory;
import ddt.best.icon.pack.util.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static ddt.best.icon.pack.fragment.SettingsFragment.formatSize;

@RunWith(RobolectricTestRunner.class)
public final class SettingsTest {
    /**
     * Set by start; tests use it to read started intents and to check the main window's lifecycle.
     */
    private MainActivity main;

    // The button mails the typed message, the four links open, a link no app opens is logged
    @Test
    public void contactMailsMessageAndOpensLinks() {
        start(R.id.nav_contact);
        // Extra idle before the visibility check, giving the section's posted view work time to
        // run.
        idle(600);
        View fab = main.findViewById(R.id.fab_contact);
        assertEquals(View.VISIBLE, fab.getVisibility());
        ((EditText) main.findViewById(R.id.editText)).setText("More icons please");
        fab.performClick();
        // The started intent carries the send intent in EXTRA_INTENT, the way a chooser wraps it.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("More icons please", email.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Parallel arrays: each view id must open the URL held in the matching string resource.
        int[] links = {R.id.web_chrome, R.id.web_blog, R.id.social_gplus, R.id.social_twitter};
        int[] urls = {R.string.app_website, R.string.app_blog, R.string.app_gplus, R.string.app_twitter};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(main.getString(urls[i]), shadowOf(main).getNextStartedActivity().getDataString());
        }
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the next click cannot launch.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.web_blog).performClick();
        // The ActivityNotFoundException must be caught and logged as the first entry under that
        // tag rather than escaping the click.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable instanceof ActivityNotFoundException);
    }

    // Version, and clearing cache and app directory with their sizes before and after
    @Test
    public void settingsShowVersionAndClearWithSizes() throws Exception {
        // Empties the image cache, then seeds known sizes: 1500 bytes in the cache and 2,500,000
        // bytes one folder down in the app directory, so the directory size must count nested
        // files.
        ImageLoader.getInstance().clearDiskCache();
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        cache.mkdirs();
        // setLength creates a file of exactly that length without writing any content.
        new RandomAccessFile(new File(cache, "image"), "rw").setLength(1500);
        File nested = new File(ThemeApp.getAppDirectory(), "icons");
        nested.mkdirs();
        new RandomAccessFile(new File(nested, "request.zip"), "rw").setLength(2_500_000);
        SettingsActivity settings = openSettings();
        assertEquals("1.0", summary(settings, R.string.pref_version));
        // 1500 bytes shown as 1.5 kB and 2,500,000 as 2.5 MB follow the decimal rule tested in
        // formatSizeUsesDecimalUnits.
        assertEquals("Clear locally cached image content. Currently: 1.5 kB", summary(settings, R.string.pref_cache));
        assertEquals("Clear local app directory content. Currently: 2.5 MB", summary(settings, R.string.pref_directory));
        click(settings, R.string.pref_cache);
        click(settings, R.string.pref_directory);
        // After both clears, the summaries are refreshed and report zero bytes.
        assertTrue(summary(settings, R.string.pref_cache).endsWith("Currently: 0 B"));
        assertTrue(summary(settings, R.string.pref_directory).endsWith("Currently: 0 B"));
    }

    // Each theme choice is stored, sets its mode and rebuilds both screens in it
    @Test
    public void themeChoiceSetsModeAndRebuilds() {
        // Indexed by dialog row: row 0 stores mode 1 with the Dark style, row 1 stores mode 2 with
        // Black, and row 2 stores mode 0 with Light.
        int[] modes = {1, 2, 0};
        int[] styles = {R.style.AppTheme_Dark, R.style.AppTheme_Black, R.style.AppTheme_Light};
        for (int option = 0; option < 3; option++) {
            SettingsActivity settings = openSettings();
            MaterialDialog dialog = open(settings, R.string.pref_theme);
            // The preselected row reflects the stored mode. In round 0 the default mode 0 maps to
            // row 2; in later rounds the previous round's row, option minus 1, is still selected.
            assertEquals(option == 0 ? 2 : option - 1, dialog.getSelectedIndex());
            choose(dialog, option);
            assertEquals(modes[option], ThemeUtil.getThemeMode(settings));
            // A theme change must rebuild both screens, so the old settings and main activities
            // are both destroyed.
            assertTrue(settings.isDestroyed() && main.isDestroyed());
            // MainActivity.instance now refers to the rebuilt main window, which must carry the
            // chosen style.
            assertEquals(styles[option], MainActivity.instance.getThemeResId());
        }
    }

    // Changelog page follows the theme, with the icons of category New in a grid
    @Test
    public void changelogShowsPageAndNewIcons() throws Exception {
        // Waits up to about 30 s for the catalog, because the expected grid count is computed from
        // it.
        for (int i = 0; i < 300 && IconCatalog.categories == null; i++) {
            Thread.sleep(100);
        }
        // Mode 1 pairs with the Dark style above, so the dark changelog page is expected.
        ThemeUtil.setThemeMode(RuntimeEnvironment.getApplication(), 1);
        MaterialDialog dialog = open(openSettings(), R.string.pref_changelog);
        assertEquals("file:///android_asset/changelog_dark.html",
                shadowOf((WebView) dialog.getCustomView().findViewById(R.id.webview)).getLastLoadedUrl());
        // Sums the icons of every category named New, in case there is more than one; the positive
        // check keeps an empty grid from passing.
        int expected = 0;
        for (IconCategory category : IconCatalog.categories) {
            expected += category.name.equals("New") ? category.icons.size() : 0;
        }
        assertTrue(expected > 0);
        assertEquals(expected, ((GridView) dialog.getCustomView().findViewById(R.id.icon_grid)).getAdapter().getCount());
    }

    // About shows the licences page of the theme; a link opens outside
    @Test
    public void aboutLinkOpensOutside() {
        MaterialDialog dialog = open(openSettings(), R.string.pref_about);
        WebView page = (WebView) dialog.getCustomView().findViewById(R.id.webview);
        // No mode is set in this test, so the light page of the default theme is expected.
        assertEquals("file:///android_asset/licences_light.html", shadowOf(page).getLastLoadedUrl());
        // A true result means the page's client handles the link itself by starting a view intent
        // instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/licence"));
        Intent link = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/licence", link.getDataString());
    }

    // Remove app hides, then shows the launcher entry
    @Test
    public void removeAppTogglesLauncherEntry() {
        SettingsActivity settings = openSettings();
        // The launcher entry whose enabled state the remove dialog toggles.
        ComponentName entry = new ComponentName(settings, LicenseActivity.class);
        int[] states = {COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_ENABLED};
        for (int which = 0; which < 2; which++) {
            // Row 0 hides the entry by disabling it, and row 1 shows it again by enabling it.
            choose(open(settings, R.string.pref_remove), which);
            assertEquals(states[which], settings.getPackageManager().getComponentEnabledSetting(entry));
        }
    }

    // FAQ opens over the settings with its title; back returns to the settings
    @Test
    public void faqOverSettingsBackReturns() {
        SettingsActivity settings = openSettings();
        click(settings, R.string.pref_faq);
        PreferenceFragment faq = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("faq");
        assertEquals(3, faq.getPreferenceScreen().getPreferenceCount());
        assertEquals("FAQ", settings.toolbar.getTitle());
        // Back must pop the FAQ fragment instead of finishing, so the settings fragment and its
        // title return.
        settings.onBackPressed();
        idle(100);
        assertNull(settings.getFragmentManager().findFragmentByTag("faq"));
        assertEquals("Settings", settings.toolbar.getTitle());
        assertTrue(!settings.isFinishing() && fragment(settings).isVisible());
    }

    // Rule: sizes in decimal units, whole bytes below 1000, one decimal above
    @Test
    public void formatSizeUsesDecimalUnits() {
        assertEquals("999 B", formatSize(999));
        assertEquals("1.0 kB", formatSize(1000));
        assertEquals("1.5 MB", formatSize(1_500_000));
        // Long.MAX_VALUE is about 9.22 × 10^18 bytes and rounds to 9.2 EB, so the top of the long
        // range still fits the largest unit.
        assertEquals("9.2 EB", formatSize(Long.MAX_VALUE));
    }

    // Rule: themetype 0 and 1 fix the mode over the stored one
    @Test
    public void themetypeFixesMode() {
        // The stored mode 2 would otherwise apply; each wrapped context's themetype must take
        // precedence over it.
        ThemeUtil.setThemeMode(RuntimeEnvironment.getApplication(), 2);
        assertEquals(0, ThemeUtil.getThemeMode(withThemetype(0)));
        assertEquals(1, ThemeUtil.getThemeMode(withThemetype(1)));
    }

    /**
     * A context whose resources answer R.integer.themetype with type and pass every other integer
     * lookup to the real resources.
     */
    private static Context withThemetype(final int type) {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                // Builds a new Resources from the real assets, metrics and configuration on each
                // call; only getInteger differs.
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == R.integer.themetype ? type : super.getInteger(id);
                    }
                };
            }
        };
    }

    private void start(int item) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // One idle after the menu action covers both activity setup and the navigation.
        idle(100);
    }

    private SettingsActivity openSettings() {
        start(R.id.nav_settings);
        // The settings entry only records an intent; building from it hands SettingsActivity the
        // same intent and extras.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static PreferenceFragment fragment(SettingsActivity settings) {
        // The settings content is the PreferenceFragment in content_frame; the FAQ is looked up
        // separately by tag.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String summary(SettingsActivity settings, int key) {
        // String.valueOf turns a null summary into the text null instead of throwing.
        return String.valueOf(fragment(settings).findPreference(settings.getString(key)).getSummary());
    }

    /**
     * Clicks every row whose item is the same preference object, compared by identity, using a row
     * view built by the adapter; if nothing matches, nothing is clicked.
     */
    private static void click(SettingsActivity settings, int key) {
        ListView list = fragment(settings).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment(settings).findPreference(settings.getString(key))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle(100);
    }

    private static MaterialDialog open(SettingsActivity settings, int key) {
        click(settings, key);
        // Relies on the click having just opened the dialog, so the latest dialog is that one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(MaterialDialog dialog, int item) {
        // Selects the laid-out child at index item, then confirms with the positive action.
        dialog.getRecyclerView().getChildAt(item).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(500);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
