/*
 * Checks the launcher cards of MainActivity and the ApplyActivity screen against fake installed
 * packages: card order, icons, apply visibility, popup menus and the intent each tap starts.
 * Package state is set through install before the activity is built. main then opens either the
 * nav_apply screen or a LauncherFragment shown directly, the "alt" form. Started intents are taken
 * one at a time through next(), which consumes them, so each assertion reads the intent of the
 * action just before it. The tall qualifier gives room to lay out far positions such as 18.
 */
package ddt.best.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ddt.best.icon.pack.core.icon.IconSelectionMode;
import ddt.best.icon.pack.fragment.LauncherFragment;
import ddt.best.icon.pack.util.PackageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", instrumentedPackages = "ddt.best.icon.pack.fragment.adapters")
public final class LauncherTest {
    /**
     * Package names used both for fake installs and for expected intents.
     */
    private static final String NOVA = "com.teslacoilsw.launcher";
    private static final String SOLO = "home.solo.launcher.free";
    private static final String ACTION = "com.actionlauncher.playstore";

    // Installed first, also on a rebuilt view; sort by name keeps each title's package and icon; sort by
    // installed; apply; tap.
    @Test
    public void launcherCards() {
        // Installed launchers sort first by default, so with NOVA and SOLO installed, SOLO sits at
        // 1 with its apply button visible.
        install(NOVA, false);
        install(SOLO, false);
        MainActivity activity = main(false);
        RecyclerView list = rebuilt(activity);
        assertCard(list, 1, "Solo Launcher", R.drawable.launcher_icon_solo, View.VISIBLE);
        sort(activity, R.id.menu_sort_by_name);
        // By name, an uninstalled launcher leads at 0 with apply hidden, and SOLO moves to 18.
        assertCard(list, 0, "ADW Launcher", R.drawable.launcher_icon_adw, View.INVISIBLE);
        assertCard(list, 18, "Solo Launcher", R.drawable.launcher_icon_solo, View.VISIBLE);
        sort(activity, R.id.menu_sort_by_installed);
        assertCard(list, 0, "Nova Launcher", R.drawable.launcher_icon_nova, View.VISIBLE);
        // The apply button starts an intent addressed to NOVA's package; the card body instead
        // opens the apply screen.
        card(list, 0).findViewById(R.id.apply).performClick();
        assertEquals(NOVA, next().getPackage());
        card(list, 0).performClick();
        assertApplyScreen(next(), "Nova Launcher", true);
    }

    // Alt cards, each once also on a rebuilt view: menu download or apply, apply label opens app info, tap
    // launches or opens apply, both sorts.
    @Test
    public void altLauncherCards() {
        install(NOVA, false);
        // SOLO is installed and launchable; NOVA is installed without a launcher activity.
        install(SOLO, true);
        MainActivity activity = main(true);
        RecyclerView list = rebuilt(activity);
        // Tapping a launchable card starts its Main activity; tapping the uninstalled ACTION card
        // opens the apply screen with installed false.
        card(list, 1).performClick();
        assertEquals(new ComponentName(SOLO, SOLO + ".Main"), next().getComponent());
        card(list, 2).performClick();
        assertApplyScreen(next(), "Action Launcher", false);
        // The apply label opens a "package:" URI for the app info page rather than applying.
        card(list, 0).findViewById(R.id.launcher_apply).performClick();
        assertEquals("package:" + NOVA, next().getDataString());
        // An installed card's popup offers Apply; an uninstalled one offers Download, which opens
        // a market URI.
        popup(activity, card(list, 0), "Apply");
        assertApplyScreen(next(), "Nova Launcher", true);
        popup(activity, card(list, 2), "Download");
        assertEquals("market://details?id=" + ACTION, next().getDataString());
        sort(activity, R.id.menu_sort_by_name);
        popup(activity, card(list, 0), "Download");
        assertEquals("market://details?id=org.adw.launcher", next().getDataString());
        sort(activity, R.id.menu_sort_by_installed);
        assertEquals("Nova Launcher", text(card(list, 0), R.id.launcher_title));
    }

    // The apply screen from a card tap: its row applies in an installed launcher or opens the store page.
    @Test
    public void applyScreen() {
        install(NOVA, false);
        RecyclerView list = list(main(false));
        card(list, 0).performClick();
        // Builds each ApplyActivity from the intent its card started, so the screen reads that
        // card's name and installed extras.
        ApplyActivity nova = Robolectric.buildActivity(ApplyActivity.class, next()).setup().get();
        card(list, 1).performClick();
        ApplyActivity action = Robolectric.buildActivity(ApplyActivity.class, next()).setup().get();
        assertEquals("Nova Launcher", nova.getSupportActionBar().getTitle());
        assertEquals("Tap to apply the icon pack in Nova Launcher.", text(row(nova), R.id.txtContent));
        row(nova).performClick();
        // An installed launcher's row starts NOVA + ".APPLY_ICON_THEME"; an uninstalled one opens
        // the store page.
        assertEquals(NOVA + ".APPLY_ICON_THEME", next().getAction());
        assertEquals("Action Launcher is not installed. Tap to open its store page.",
                text(row(action), R.id.txtContent));
        row(action).performClick();
        assertEquals("market://details?id=" + ACTION, next().getDataString());
    }

    // Rule: launchApp: Action's launch intent carries the pack; no apply taker falls back; else starts nothing.
    @Test
    public void launchAppIntents() {
        Context app = getApplication();
        PackageUtil.launchApp(app, "Action Launcher");
        // With nothing installed, launchApp starts nothing.
        assertNull(next());
        install(ACTION, true);
        install(NOVA, true);
        // With activity checking on, an intent no activity resolves fails to start. NOVA then has
        // no apply taker and falls back to its Main activity.
        shadowOf(getApplication()).checkActivities(true);
        PackageUtil.launchApp(app, "Action Launcher");
        Intent action = next();
        assertEquals(new ComponentName(ACTION, ACTION + ".Main"), action.getComponent());
        // ACTION's launch intent carries this app's package name under "apply_icon_pack".
        assertEquals(app.getPackageName(), action.getStringExtra("apply_icon_pack"));
        PackageUtil.launchApp(app, "Nova Launcher");
        assertEquals(new ComponentName(NOVA, NOVA + ".Main"), next().getComponent());
        PackageUtil.launchApp(app, "Unknown Launcher");
        assertNull(next());
    }

    // Rule: with no store app, the alt card's download and the apply row show the store snackbar.
    @Test
    public void noStoreApp() {
        // Activity checking makes the market intent unresolvable, since no store app is installed,
        // so both paths must fall back to the snackbar.
        shadowOf(getApplication()).checkActivities(true);
        MainActivity activity = main(true);
        RecyclerView list = list(activity);
        popup(activity, card(list, 0), "Download");
        assertEquals("Play Store app not found", snackbar(activity));
        card(list, 0).performClick();
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, next()).setup().get();
        row(apply).performClick();
        assertEquals("Play Store app not found", snackbar(apply));
    }

    /**
     * Clears the static selection flag, builds the activity and waits up to 300 × 100 ms for home.
     * It then shows the launcher list either directly or through nav_apply; rebuilt expects the
     * tag "launcher" in both cases.
     */
    private static MainActivity main(boolean alt) {
        IconSelectionMode.active = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("home") == null; i++) {
            idle(100);
        }
        if (alt) {
            activity.showFragment(new LauncherFragment(), "launcher", activity.getString(R.string.drawer_launcher));
        } else {
            activity.navigationView.getMenu().performIdentifierAction(R.id.nav_apply, 0);
        }
        idle(1000);
        return activity;
    }

    /**
     * installPackage alone gives no launchable activity; launchable adds a Main activity with a
     * MAIN/LAUNCHER filter so a launch intent resolves.
     */
    private static void install(String packageName, boolean launchable) {
        ShadowPackageManager pm = shadowOf(getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Detach then attach with commitNow destroys and recreates the fragment's view at once. There
     * must be one card per launcher_titles entry afterward.
     */
    private static RecyclerView rebuilt(MainActivity activity) {
        Fragment launcher = activity.getFragmentManager().findFragmentByTag("launcher");
        activity.getFragmentManager().beginTransaction().detach(launcher).commitNow();
        activity.getFragmentManager().beginTransaction().attach(launcher).commitNow();
        RecyclerView list = list(activity);
        assertEquals(activity.getResources().getStringArray(R.array.launcher_titles).length,
                list.getAdapter().getItemCount());
        return list;
    }

    private static View card(RecyclerView list, int position) {
        // The 600 ms idle lets a pending sort or layout settle before the holder is looked up.
        idle(600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(ApplyActivity activity) {
        idle(100);
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        idle(500);
        return text(activity.getWindow().getDecorView(), R.id.snackbar_text);
    }

    private static void assertCard(RecyclerView list, int position, String title, int icon, int apply) {
        View card = card(list, position);
        assertEquals(title, text(card, R.id.launcher_title));
        ImageView iconView = card.findViewById(R.id.launcher_icon);
        // getCreatedFromResId proves the drawable was loaded from the expected resource id.
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(apply, card.findViewById(R.id.apply).getVisibility());
    }

    private static void assertApplyScreen(Intent intent, String name, boolean installed) {
        assertEquals(ApplyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("extra_name"));
        // The default is the opposite of the expected value, so a missing extra always fails.
        assertEquals(installed, intent.getBooleanExtra("extra_installed", !installed));
    }

    private static void sort(MainActivity activity, int id) {
        activity.titleBar.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Opens the card's menu, takes the window added last as the popup, and clicks the item whose
     * title matches.
     */
    private static void popup(Activity activity, View card, String title) {
        card.findViewById(R.id.launcher_menu).performClick();
        idle(100);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = listView(views.get(views.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.contentEquals(((MenuItem) menu.getItemAtPosition(i)).getTitle())) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    private static ListView listView(View view) {
        // Follows child 0 at each level until it reaches the ListView.
        return view instanceof ListView ? (ListView) view : listView(((ViewGroup) view).getChildAt(0));
    }

    private static Intent next() {
        // Removes and returns the next started intent, or null when none is queued.
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
