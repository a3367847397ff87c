/*
 * Shows the wallpapers passed in its arguments as a list or grid and opens a full-screen activity
 * for the one tapped. The list is read once in onCreate and shared by the adapter and the click
 * handler, so an adapter position indexes it directly. The layout manager is chosen from the saved
 * layout type when the view is made and again on configuration changes. The Columns menu item
 * opens a dialog preselected with that same type.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.WallpaperFullActivity;
import ddt.best.icon.pack.core.wallpaper.WallpaperData;
import ddt.best.icon.pack.dialog.ColumnsDialog;
import ddt.best.icon.pack.fragment.adapters.OnPositionClickListener;
import ddt.best.icon.pack.fragment.adapters.WallpaperAdapter;
import ddt.best.icon.pack.util.LayoutUtil;
import ddt.best.icon.pack.util.ThemeUtil;

import java.util.ArrayList;

public final class WallpaperListFragment extends Fragment implements OnPositionClickListener {

    private ArrayList<WallpaperData> wallpapers;
    RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires arguments holding an ArrayList under "WallpaperFrag_data"; with no arguments
        // getArguments() returns null and this line throws. The cast is unchecked, so the element
        // type is not verified here.
        wallpapers = (ArrayList<WallpaperData>) getArguments().getSerializable("WallpaperFrag_data");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wall_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        //Set the title
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_wallpaper));

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        //Layout type 1 is a list, 2 a two-column grid, anything else a three-column grid
        if (LayoutUtil.getLayoutType(getActivity()) == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else if (LayoutUtil.getLayoutType(getActivity()) == 2) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }

        // The adapter gets the same list the click handler indexes, so positions reported back
        // match entries in wallpapers.
        WallpaperAdapter adapter = new WallpaperAdapter(getActivity(), wallpapers);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Layout type 1 is a list, 2 a two-column grid, anything else a three-column grid
        if (LayoutUtil.getLayoutType(getActivity()) == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else if (LayoutUtil.getLayoutType(getActivity()) == 2) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }

        // A layout pass is requested right after swapping the manager so the new column count
        // takes effect at once.
        recyclerView.getLayoutManager().requestLayout();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sent on every onStart, including each return to this screen.
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("wallpaper").build());
    }

    @Override
    public final void onPositionClick(int position) {
        // The position must be a valid index into wallpapers; its name labels the analytics event.
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "View Wallpaper").setLabel(wallpapers.get(position).name).build());
        //Stop the image loader's pending tasks, shutting down its own executors
        ImageLoader.getInstance().stop();
        //Create and launch the wallpaper activity
        Intent wall_full = new Intent(getActivity(), WallpaperFullActivity.class);
        // The chosen WallpaperData goes to WallpaperFullActivity as an intent extra under
        // "wallpaper_activity_data".
        wall_full.putExtra("wallpaper_activity_data", wallpapers.get(position));
        startActivity(wall_full);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.wall_menu, menu);
        // Keeps the columns entry in the toolbar instead of the overflow menu.
        menu.findItem(R.id.menu_item_columns).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        //Find selected item
        if (item.getTitle().equals("Columns")) {
            // Maps the stored layout type to a dialog index: type 1 gives 0, type 2 gives 1, and
            // any other type gives 2, the same three cases the layout manager choice uses.
            int index = 2;
            if (LayoutUtil.getLayoutType(getActivity()) == 1)
                index = 0;
            else if (LayoutUtil.getLayoutType(getActivity()) == 2)
                index = 1;
            DialogFragment columnsDialog = ColumnsDialog.newInstance(ThemeUtil.getThemeMode(getActivity()) != 0, index);
            columnsDialog.show(getFragmentManager(), "changelog");

            returnValue = true;
        } else {//Don't consume the event
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering uses the default transition (null); leaving slides out to the left.
        return enter ? null : AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_slide_left_exit);
    }
}
