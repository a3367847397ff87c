/*
 * Main window of the app. The drawer and the startup code both go through Pager.scroll with a
 * section number that is a multiple of 100. scroll marks the matching drawer item and, after the
 * one-shot scrollDelay, show swaps the content frame through showFragment. On a fresh start a
 * loading screen stays until IconCatalog has loaded, then the window opens home, or the icons
 * section when a launcher asked to pick an icon. The static instance and the public views let
 * other screens reach this window.
 */
package ddt.best.icon.pack;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconDatabase;
import ddt.best.icon.pack.core.icon.IconSelectionMode;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;
import ddt.best.icon.pack.dialog.IconDialog;
import ddt.best.icon.pack.fragment.ContactFragment;
import ddt.best.icon.pack.fragment.HomeFragment;
import ddt.best.icon.pack.fragment.IconCategoriesFragment;
import ddt.best.icon.pack.fragment.IconRequestFragment;
import ddt.best.icon.pack.fragment.LauncherFragment;
import ddt.best.icon.pack.fragment.LauncherListFragment;
import ddt.best.icon.pack.fragment.LoadingFragment;
import ddt.best.icon.pack.fragment.WallpaperListFragment;
import ddt.best.icon.pack.fragment.WallpaperRetryFragment;
import ddt.best.icon.pack.util.ThemeUtil;

/**
 * Main window: toolbar, navigation drawer and one content frame whose fragment the pager picks.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Set in each onCreate to the latest window and not cleared on destroy.
     */
    public static MainActivity instance;
    public Toolbar titleBar;
    public TabLayout tabLayout;
    public ViewGroup tabContainer;
    public Pager pager;
    /**
     * Delay in ms before the next opened section is shown; reset to 0 once used.
     */
    public int scrollDelay;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FloatingActionButton fab;
    /**
     * Main-thread handler for the loading poll and for delayed section changes. onDestroy removes
     * all of its callbacks.
     */
    final Handler handler = new Handler();
    /**
     * Navigation item of each section: index i belongs to section (i + 1) * 100.
     */
    final int[] navIds = new int[]{
            R.id.nav_home,
            R.id.nav_apply,
            R.id.nav_wallpaper,
            R.id.nav_icons,
            R.id.nav_request,
            R.id.nav_contact,
            R.id.nav_settings
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme mode 0 light, 1 dark, 2 black
        setTheme(new int[]{R.style.AppTheme_Light, R.style.AppTheme_Dark, R.style.AppTheme_Black}[ThemeUtil.getThemeMode(this)]);
        super.onCreate(savedInstanceState);
        // Set before the views exist, so anything reading it during onCreate finds the view fields
        // still unset.
        instance = this;
        setContentView(R.layout.activity_main);

        titleBar = (Toolbar) findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace the
        // titles the screens set
        titleBar.setTitle(R.string.app_name);
        setSupportActionBar(titleBar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabContainer = (ViewGroup) findViewById(R.id.tab_container);
        fab = (FloatingActionButton) findViewById(R.id.fab_contact);
        pager = new Pager();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both description strings are the app name. syncState then draws the drawer icon to match
        // the current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, titleBar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawers();
                // The section number comes from the item's index: nav_wallpaper at index 2 opens
                // (2 + 1) * 100 = 300. An id that is not in the array opens nothing.
                for (int i = 0; i < navIds.length; i++) {
                    if (navIds[i] == item.getItemId()) {
                        pager.scroll((i + 1) * 100, true);
                    }
                }
                return true;
            }
        });

        // A launcher asking for an icon opens the icons section in picker mode; any other start ends it
        IconSelectionMode.active = "org.adw.launcher.icons.ACTION_PICK_ICON".equals(getIntent().getAction());

        // On a restore the fragment manager brings back the earlier fragment, so the loading
        // screen and the poll are skipped.
        if (savedInstanceState == null) {
            showFragment(new LoadingFragment(), "loading", getString(R.string.app_name));
            // Polls until the icon catalog is loaded, then opens the first section
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (IconCatalog.categories == null) {
                        // Checked again every 200 ms on the main thread until the background load
                        // sets the catalog.
                        handler.postDelayed(this, 200);
                    } else {
                        // Picker mode opens 400, the icon categories, so the launcher's request
                        // can be answered. Otherwise it opens 100, home.
                        pager.scroll(IconSelectionMode.active ? 400 : 100, true);
                    }
                }
            });
        }
    }

    /**
     * A picked search suggestion comes back to this window with the icon's id as its data, and
     * shows that icon.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // The data is the decimal id that searchIcons puts into the suggestion's intent-data
            // column.
            int resId = Integer.parseInt(intent.getDataString());
            IconDatabase database = new IconDatabase(this);
            Cursor icon = database.queryIcon(resId);
            // Any theme mode other than 0 (dark or black) is passed as true. The name is column 0,
            // the only column queryIcon selects.
            IconDialog.newInstance(ThemeUtil.getThemeMode(this) != 0, icon.getString(0), resId)
                    .show(getFragmentManager(), "icon_dialog");
            // Cursor and helper are closed once the name has been read, since the dialog keeps
            // only the string.
            icon.close();
            database.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending poll or section change, which would otherwise run against this destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Replaces the content with the fragment and sets the title. Tabs are hidden, and the contact
     * button too unless the fragment is the contact screen, which shows it itself.
     */
    public void showFragment(Fragment fragment, String tag, String title) {
        // replace removes whatever fragment is in the frame, and no back stack entry is added, so
        // Back does not return to the previous section.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
        titleBar.setTitle(title);
        tabLayout.setVisibility(View.GONE);
        if (!(fragment instanceof ContactFragment)) {
            fab.hide();
        }
    }

    /**
     * Opens sections: 100 home, 200 apply, 300 wallpapers, 400 icons, 500 request, 600 contact,
     * 700 settings.
     */
    public final class Pager {
        /**
         * Marks the section in the navigation; when open, shows it after scrollDelay ms.
         */
        public void scroll(final int section, boolean open) {
            // Integer division maps 100..700 to navIds index 0..6, e.g. 300 / 100 - 1 = 2,
            // nav_wallpaper. So 250 also maps to index 1, while values below 100 or from 800 up
            // fall outside the array.
            navigationView.setCheckedItem(navIds[section / 100 - 1]);
            if (!open) {
                return;
            }
            // Posted even when the delay is 0, so the switch runs only after the current event has
            // been handled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(section);
                }
            }, scrollDelay);
            // Reset right after posting, so a delay set elsewhere affects only the next section
            // opened.
            scrollDelay = 0;
        }

        private void show(int section) {
            switch (section) {
                case 100:
                    showFragment(new HomeFragment(), "home", getString(R.string.drawer_home));
                    break;
                case 200:
                    // The integer resource chooses the launcher layout: 1 gives LauncherFragment
                    // and any other value gives the list.
                    Fragment launchers = getResources().getInteger(R.integer.launcher_style) == 1
                            ? new LauncherFragment() : new LauncherListFragment();
                    showFragment(launchers, "launcher", getString(R.string.drawer_launcher));
                    break;
                case 300:
                    // Null while the feed is still loading or after it failed, so the retry screen
                    // is shown instead.
                    if (WallpaperCache.cachedWallpapers == null) {
                        showFragment(new WallpaperRetryFragment(), "retry", getString(R.string.retry));
                    } else {
                        Fragment wallpapers = new WallpaperListFragment();
                        Bundle args = new Bundle();
                        // Only the first category's wallpapers are passed. A non-null cache always
                        // holds at least one entry, since ThemeApp stores null for an empty feed.
                        args.putSerializable("WallpaperFrag_data", WallpaperCache.cachedWallpapers.get(0).wallpapers);
                        wallpapers.setArguments(args);
                        showFragment(wallpapers, "wallpaper", getString(R.string.drawer_wallpaper));
                    }
                    break;
                case 400:
                    showFragment(new IconCategoriesFragment(), "icons", getString(R.string.drawer_icons));
                    break;
                case 500:
                    showFragment(new IconRequestFragment(), "request", getString(R.string.drawer_request));
                    break;
                case 600:
                    showFragment(new ContactFragment(), "contact", getString(R.string.drawer_social));
                    break;
                case 700:
                    // Settings opens as a separate activity, so the content frame and title stay
                    // as they are.
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    break;
            }
        }
    }
}
