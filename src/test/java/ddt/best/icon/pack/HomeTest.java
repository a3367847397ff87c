/*
 * Robolectric tests of MainActivity's home screen: the theme cards, the expandable theme section,
 * the shortcuts and the wallpaper shortcut's network branches. Before each test, setup waits for
 * IconCatalog.categories to be filled, builds MainActivity and steps the paused main looper until
 * the fragment in content_frame carries the home tag. Views are found by resource name and screens
 * by fragment tag. Every action is followed by idle so that posted work and animations run.
 * Started intents are read back through the activity shadow instead of being launched.
 */
package ddt.best.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;
import ddt.best.icon.pack.core.wallpaper.WallpaperData;
import ddt.best.icon.pack.core.wallpaper.WallpaperItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public final class HomeTest {
    /**
     * The store page URL prefix; the tests expect each card's home_link entry to be appended to
     * it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // A real sleep gives work running outside the main looper time to finish, while idle runs
        // posted main-thread tasks; at most 500 rounds, about 10 s of real time.
        for (int i = 0; i < 500 && IconCatalog.categories == null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 300 steps of 100 ms of looper time for the home fragment; the assertion below
        // fails if it never shows.
        for (int i = 0; i < 300 && !"home".equals(shown()); i++) {
            idle(100);
        }
        idle(1000);
        assertEquals("home", shown());
    }

    // A titled card for each title up to the first empty one, also on a rebuilt view; card 2 downloads its
    // theme, card 3 shares its own
    @Test
    public void themeCardsDownloadAndShare() {
        android.app.Fragment home = activity.getFragmentManager().findFragmentByTag("home");
        // commitNow runs each step at once: the detach destroys the fragment's view and the attach
        // creates it again.
        activity.getFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getFragmentManager().beginTransaction().attach(home).commitNow();
        idle(1000);
        String[] titles = activity.getResources().getStringArray(R.array.home_title);
        String[] links = activity.getResources().getStringArray(R.array.home_link);
        // The first empty title ends the filled cards. For example, titles A, B, C, "" give filled
        // 3, so cards 1 to 3 show and 4 to 10 stay hidden. Without an empty title, indexOf gives
        // -1 and the assertion fails.
        int filled = Arrays.asList(titles).indexOf("");
        assertTrue(filled >= 3);
        expand();
        // Checks ten cards, so home_title must have at least ten entries, or titles[i] throws.
        for (int i = 0; i < 10; i++) {
            ViewGroup card = (ViewGroup) view("card" + (i + 1));
            assertEquals(i < filled, card.isShown());
            // Expects each card's title TextView to be its first child.
            assertEquals(titles[i], ((TextView) card.getChildAt(0)).getText().toString());
        }
        // Position 0 of Button2's popup is download, which opens the store page of links[1]; cards
        // count from 1 while the arrays count from 0.
        choose(view("Button2"), 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + links[1], store.getDataString());
        // Position 1 is share, and the share intent arrives wrapped in a chooser.
        choose(view("Button3"), 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(titles[2], share.getStringExtra(Intent.EXTRA_SUBJECT));
        // endsWith, because the share text may carry words before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + links[2]));
    }

    // The expand button opens the section of theme rows, each at its full height; a second tap collapses it
    @Test
    public void cardExpandsAndCollapses() {
        View more = activity.findViewById(R.id.card_back_more);
        // Collapsed at start: the section is GONE and its cards aren't shown.
        assertEquals(View.GONE, more.getVisibility());
        assertFalse(view("card1").isShown());
        expand();
        assertEquals(View.VISIBLE, more.getVisibility());
        ViewGroup rows = (ViewGroup) view("card1").getParent();
        assertSame(more, rows.getParent());
        // There are three rows, so the row container is three times one card's fixed layout
        // height. The section then ends at the container's bottom plus its own bottom padding.
        assertEquals(3 * view("card1").getLayoutParams().height, rows.getHeight());
        assertEquals(more.getHeight(), rows.getBottom() + more.getPaddingBottom());
        assertTrue(view("card3").isShown());
        expand();
        assertEquals(View.GONE, more.getVisibility());
        assertFalse(view("card1").isShown());
    }

    // Apply, icons and request shortcuts open their sections; more apps opens the developer's store page
    @Test
    public void shortcutsOpenSections() {
        int[] ids = {R.id.actions_apply, R.id.actions_icons, R.id.actions_request};
        String[] tags = {"launcher", "icons", "request"};
        int[] titles = {R.string.drawer_launcher, R.string.drawer_icons, R.string.drawer_request};
        for (int i = 0; i < ids.length; i++) {
            // Each shortcut swaps the fragment in content_frame and changes the title bar.
            activity.findViewById(ids[i]).performClick();
            idle(1000);
            assertEquals(tags[i], shown());
            assertEquals(activity.getString(titles[i]), activity.titleBar.getTitle().toString());
            activity.pager.scroll(100, true);
            idle(1000);
        }
        // btn_more opens the play_store_dev_id link as is, with no prefix.
        activity.findViewById(R.id.btn_more).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.play_store_dev_id), store.getDataString());
    }

    // Wallpapers shortcut gives the dialog with no (or no connected) network, retry with no feed, else the list
    @Test
    public void wallpaperShortcutBranches() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        View wallpapers = activity.findViewById(R.id.actions_wallpaper);
        // Two no-network cases: no active network at all, and a Wi-Fi network that exists but is
        // disconnected.
        for (NetworkInfo none : new NetworkInfo[]{null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)}) {
            shadowOf(manager).setActiveNetworkInfo(none);
            wallpapers.performClick();
            idle(500);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.noconnection), dialog.getTitleView().getText().toString());
            // The positive button only closes the dialog; home stays shown.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            idle(500);
            assertFalse(dialog.isShowing());
            assertEquals("home", shown());
        }
        // Restores the original network, then clears the cache so the shortcut finds no feed.
        shadowOf(manager).setActiveNetworkInfo(connected);
        WallpaperCache.cachedWallpapers = null;
        wallpapers.performClick();
        idle(1000);
        assertEquals("retry", shown());
        assertEquals(activity.getString(R.string.retry), activity.titleBar.getTitle().toString());

        activity.pager.scroll(100, true);
        idle(1000);
        // Local addresses, so any image load stays on this machine.
        ArrayList<WallpaperData> data = new ArrayList<>(Arrays.asList(new WallpaperData("Blue",
                "http://127.0.0.1:8642/images/blue.jpg", "http://127.0.0.1:8642/thumbs/blue.png")));
        // Two groups, one of them empty; the wallpaper fragment must receive the first group's
        // list as its WallpaperFrag_data argument.
        WallpaperCache.cachedWallpapers = new ArrayList<>(Arrays.asList(new WallpaperItem("All", data),
                new WallpaperItem("Other", new ArrayList<WallpaperData>())));
        activity.findViewById(R.id.actions_wallpaper).performClick();
        idle(1000);
        assertEquals("wallpaper", shown());
        assertEquals(data, activity.getFragmentManager().findFragmentByTag("wallpaper").getArguments()
                .getSerializable("WallpaperFrag_data"));
        assertEquals(activity.getString(R.string.drawer_wallpaper), activity.titleBar.getTitle().toString());
    }

    // Error path: with no app for the store page, download and more apps show the snackbar instead
    @Test
    public void noStoreAppShowsSnackbar() {
        // checkActivities makes startActivity throw ActivityNotFoundException when no activity
        // resolves, as on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        expand();
        choose(view("Button1"), 0);
        assertEquals(activity.getString(R.string.playstore), snackbar());
        // Five seconds outlast the snackbar, so it is gone before the second check.
        idle(5000);
        assertNull(snackbar());
        activity.findViewById(R.id.btn_more).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.playstore), snackbar());
        // No intent is recorded, because each start failed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void expand() {
        activity.findViewById(R.id.btn_expand).performClick();
        idle(1000);
    }

    private View view(String name) {
        // Looks ids up by name, so card1 to card10 and Button1 to Button3 need no R constants; an
        // unknown name gives id 0.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String shown() {
        // The tag of whatever fragment fills content_frame, or null when it is empty.
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment == null ? null : fragment.getTag();
    }

    private String snackbar() {
        // Reads the text view inside the snackbar layout; null once the snackbar has been removed.
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private void choose(View button, int position) {
        button.performClick();
        idle(500);
        // The button opens a popup whose content is a ListView, and the item is clicked through
        // that list as a tap would.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(500);
    }

    private static void idle(long millis) {
        // Advances the paused looper by fake time, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
