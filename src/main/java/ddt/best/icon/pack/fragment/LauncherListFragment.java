/*
 * Lists known launchers as cards, installed ones ahead of the rest, and offers a menu to re-sort
 * them by name or by install state. Launcher data comes from four resource arrays read in parallel
 * by index: titles, package names, card images and icons. The shared items list is cleared,
 * refilled from these arrays on every build or sort, and handed to the adapter. Tapping a card
 * opens ApplyActivity with the launcher's name and install flag. When VersionUtils.isLollipop()
 * holds, the tap uses a shared-element transition on the icon.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.ApplyActivity;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.fragment.adapters.LauncherAdapter;
import ddt.best.icon.pack.fragment.adapters.LauncherItem;
import ddt.best.icon.pack.util.PackageUtil;
import ddt.best.icon.pack.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * displays a list of Launcher apps to be sorted
 */
public final class LauncherListFragment extends Fragment {
    /**
     * One list is reused by every build; each build clears it before refilling it and passing it
     * to the adapter.
     */
    final ArrayList<LauncherItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    LauncherAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launcher_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_launcher));

        //define all/installed launchers
        //loads launchers by package name as well
        String[] launcherTitle = getResources().getStringArray(R.array.launcher_titles);

        // The four arrays must line up, with index i of each describing the same launcher. The
        // titles array sets the count, so the other arrays need at least as many entries.
        String[] launcherPackageName = getResources().getStringArray(R.array.launcher_packages);

        // getResourceId(i, -1) below yields -1 for an entry that has no resource.
        TypedArray launcherCardDrawables = getResources().obtainTypedArray(R.array.launcher_card_icons);

        TypedArray launcherDrawables = getResources().obtainTypedArray(R.array.launcher_icons);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.column_count_card_launcher)));

        //Installed Launchers
        items.clear();
        // Two passes put installed launchers first, each group in resource order. With titles A,
        // B, C where only C is installed, the list becomes C, A, B.
        for (int i = 0; i < launcherTitle.length; i++) {
            // A launcher counts as installed only when its status string equals the installed
            // string resource; any other status puts it in the second group.
            if ((PackageUtil.getInstallStatus(getActivity(), launcherPackageName[i])).equals(getString(R.string.installed))) {
                LauncherItem item = new LauncherItem(launcherTitle[i], launcherCardDrawables.getResourceId(i, -1),
                        launcherDrawables.getResourceId(i, -1), true);
                items.add(item);
            }
        }

        //Uninstalled launchers
        for (int i = 0; i < launcherTitle.length; i++) {
            if (!(PackageUtil.getInstallStatus(getActivity(), launcherPackageName[i])).equals(getString(R.string.installed))) {
                LauncherItem item = new LauncherItem(launcherTitle[i], launcherCardDrawables.getResourceId(i, -1),
                        launcherDrawables.getResourceId(i, -1), false);
                items.add(item);
            }
        }

        adapter = new LauncherAdapter(getActivity());
        adapter.updateItems(items);
        // Each tap sends a View Launcher event labelled with the launcher's title before opening
        // ApplyActivity.
        adapter.listener = new LauncherAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, LauncherItem item) {
                //track the launcher view
                String name = item.name;
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP)
                        .send(new HitBuilders.EventBuilder("UX", "View Launcher").setLabel(name).build());

                Intent i = new Intent(getActivity(), ApplyActivity.class);
                i.putExtra("extra_name", name);
                i.putExtra("extra_installed", item.installed);

                // The transition pairs the card's launcher_icon view with its own transition name;
                // the opened screen has to use the same name for the icon to be linked.
                if (VersionUtils.isLollipop()) {
                    // shared element transition on the launcher icon
                    View launcherIcon = view.findViewById(R.id.launcher_icon);
                    String transitionName = view.findViewById(R.id.launcher_icon).getTransitionName();
                    Pair<View, String> p = new Pair<View, String>(launcherIcon, transitionName);

                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p);
                    getActivity().startActivity(i, optionsCompat.toBundle());
                } else {
                    getActivity().startActivity(i);
                }
            }
        };

        recyclerView.setAdapter(adapter);
        // The TypedArrays are recycled only after every resource id has been copied into the
        // items; they must not be read after recycle.
        launcherCardDrawables.recycle();
        launcherDrawables.recycle();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return null;
        } else {
            return AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_slide_left_exit);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared. It inflates the sort menu, keeps it on the action
        // bar, and checks the first submenu item again.
        getActivity().getMenuInflater().inflate(R.menu.apply_sort_menu, menu);
        menu.findItem(R.id.launcher_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SubMenu sub = menu.findItem(R.id.launcher_sort).getSubMenu();

        // The group is exclusive, so checking one sort option unchecks the others.
        sub.setGroupCheckable(R.id.group, true, true);
        sub.getItem(0).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        switch (id) {
            case R.id.menu_sort_by_name:
                // Flips this item's check mark before rebuilding the list.
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                items.clear();

                String[] launcherTitle = getResources().getStringArray(R.array.launcher_titles);

                String[] launcherPackageName = getResources().getStringArray(R.array.launcher_packages);

                TypedArray launcherCardDrawables = getResources().obtainTypedArray(R.array.launcher_card_icons);

                TypedArray launcherDrawables = getResources().obtainTypedArray(R.array.launcher_icons);

                //Installed and uninstalled launchers in one pass, in resource order:
                for (int i = 0; i < launcherTitle.length; i++) {
                    if ((PackageUtil.getInstallStatus(getActivity(), launcherPackageName[i])).equals(getString(R.string.installed))) {
                        LauncherItem launcher = new LauncherItem(launcherTitle[i], launcherCardDrawables.getResourceId(i, -1),
                                launcherDrawables.getResourceId(i, -1), true);
                        items.add(launcher);
                    } else {
                        LauncherItem launcher = new LauncherItem(launcherTitle[i], launcherCardDrawables.getResourceId(i, -1),
                                launcherDrawables.getResourceId(i, -1), false);
                        items.add(launcher);
                    }

                }
                //Sort the built items by name so each title keeps its own icons
                Collections.sort(items, new Comparator<LauncherItem>() {
                    @Override
                    public int compare(LauncherItem first, LauncherItem second) {
                        // String.compareTo compares UTF-16 code units, so case matters: Zeta sorts
                        // before apex because upper-case letters come first. Collections.sort is
                        // stable, so equal names keep their resource order.
                        return first.name.compareTo(second.name);
                    }
                });
                // The adapter receives the same list object that this fragment clears and refills
                // on each sort.
                adapter.updateItems(items);
                launcherCardDrawables.recycle();
                launcherDrawables.recycle();
                result = true;
                break;
            // Rebuilds the order shown when the list is first displayed: installed launchers
            // first, then the rest, each group in resource order.
            case R.id.menu_sort_by_installed:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);

                items.clear();
                String[] launcherTitle1 = getResources().getStringArray(R.array.launcher_titles);
                String[] launcherPackageName1 = getResources().getStringArray(R.array.launcher_packages);
                TypedArray launcherCardDrawables1 = getResources().obtainTypedArray(R.array.launcher_card_icons);
                TypedArray launcherDrawables1 = getResources().obtainTypedArray(R.array.launcher_icons);

                //Installed Launchers for top of list:
                for (int i = 0; i < launcherTitle1.length; i++) {
                    if ((PackageUtil.getInstallStatus(getActivity(), launcherPackageName1[i])).equals(getString(R.string.installed))) {
                        LauncherItem launcher = new LauncherItem(launcherTitle1[i], launcherCardDrawables1.getResourceId(i, -1),
                                launcherDrawables1.getResourceId(i, -1), true);
                        items.add(launcher);
                    }
                }
                //Uninstalled Launchers
                for (int i = 0; i < launcherTitle1.length; i++) {
                    if (!(PackageUtil.getInstallStatus(getActivity(), launcherPackageName1[i])).equals(getString(R.string.installed))) {
                        LauncherItem launcher = new LauncherItem(launcherTitle1[i], launcherCardDrawables1.getResourceId(i, -1),
                                launcherDrawables1.getResourceId(i, -1), false);
                        items.add(launcher);
                    }
                }
                // Resource ids are already copied into the items, so both arrays can be recycled
                // here.
                adapter.updateItems(items);
                launcherCardDrawables1.recycle();
                launcherDrawables1.recycle();
                result = true;
                break;
            default:
                // Any other item goes to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start of this fragment sends one UI Open event labelled launcher.
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP)
                .send(new HitBuilders.EventBuilder("UI", "Open").setLabel("launcher").build());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
