/*
 * Shows the launchers listed in the app's resource arrays as a grid of cards, placing installed
 * ones ahead of the rest, and lets the user re-sort or open them. onViewCreated builds the shared
 * items list from parallel title and package arrays and hands it to the adapter, which reports
 * taps back through onItemClick. The options menu adds a sort submenu whose two choices rebuild
 * that same list, grouped by install status or sorted by name, and push it to the adapter again.
 * Analytics events go out when the fragment starts and when a card is tapped.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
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
import ddt.best.icon.pack.fragment.adapters.LauncherAdapter2;
import ddt.best.icon.pack.fragment.adapters.LauncherItem2;
import ddt.best.icon.pack.fragment.adapters.OnItemClickListener;
import ddt.best.icon.pack.util.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class LauncherFragment extends Fragment implements OnItemClickListener {
    RecyclerView recyclerView;
    LauncherAdapter2 adapter;
    /**
     * Single list reused for every rebuild; each rebuild clears it first, then refills it and
     * passes it to the adapter again.
     */
    final ArrayList<LauncherItem2> items = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never asks the fragment for menu items, so
        // onPrepareOptionsMenu and onOptionsItemSelected would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launcher_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_launcher));
        // Titles and packages are parallel arrays paired by index, and the loops run over the
        // titles' length, so the packages array needs at least as many entries as the titles
        // array.
        String[] lActivityTitles = getResources().getStringArray(R.array.launcher_titles);
        String[] lActivityPackages = getResources().getStringArray(R.array.launcher_packages);
        TypedArray lActivityIcons = getResources().obtainTypedArray(R.array.launcher_card_icons);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The column count comes from an integer resource, so the grid width can differ by screen
        // configuration without code changes.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.column_count_card_launcher)));

        // Cleared because onViewCreated runs again whenever the view is recreated, and the kept
        // list would otherwise collect duplicate cards.
        items.clear();
        // Two passes put installed launchers first and the rest after, each pass keeping resource
        // order; with titles A, B, C and only C installed, the list becomes C, A, B.
        for (int i = 0; i < lActivityTitles.length; i++) {
            String lCurrentTitle = lActivityTitles[i];
            String lCurrentPackage = lActivityPackages[i];
            String lStatus = PackageUtil.getInstallStatus(getActivity(), lCurrentPackage);

            // Only an exact match with the "installed" string counts as installed; any other
            // status, empty included, lands in the second pass.
            if (lStatus.equals(getString(R.string.installed))) {
                LauncherItem2 item = new LauncherItem2(lCurrentTitle, lCurrentPackage, true);
                items.add(item);
            }
        }

        for (int i = 0; i < lActivityTitles.length; i++) {
            String lCurrentTitle = lActivityTitles[i];
            String lCurrentPackage = lActivityPackages[i];
            String lStatus = PackageUtil.getInstallStatus(getActivity(), lCurrentPackage);

            if (!lStatus.equals(getString(R.string.installed))) {
                LauncherItem2 item = new LauncherItem2(lCurrentTitle, lCurrentPackage, false);
                items.add(item);
            }
        }

        adapter = new LauncherAdapter2(getActivity());
        adapter.setItems(items);
        // Registers this fragment so card taps arrive in onItemClick.
        adapter.listener = this;

        recyclerView.setAdapter(adapter);

        lActivityIcons.recycle();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sent on every onStart, so returning to this screen logs another open event.
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("launcher_alt").build());
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering uses the default transition (null); leaving slides out to the left.
        return enter ? null : AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_slide_left_exit);
    }

    @Override
    public final void onItemClick(LauncherItem2 item) {
        final String lCurrentTitle = item.name;
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "View Launcher").setLabel(lCurrentTitle).build());

        // A launcher that is not installed opens ApplyActivity with its title and a false
        // installed flag; an installed one is handed to PackageUtil.launchApp with the item's
        // name.
        if (!item.installed) {
            Intent applyIntent = new Intent(getActivity(), ApplyActivity.class);
            applyIntent.putExtra("extra_name", lCurrentTitle);
            applyIntent.putExtra("extra_installed", item.installed);
            getActivity().startActivity(applyIntent);
        } else
            PackageUtil.launchApp(getActivity(), item.name);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.apply_sort_menu, menu);
        // Keeps the sort entry in the toolbar instead of the overflow menu.
        menu.findItem(R.id.launcher_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SubMenu sortMenu = menu.findItem(R.id.launcher_sort).getSubMenu();
        // Exclusive checkable group, so the sort choices act as radio buttons with one checked at
        // a time.
        sortMenu.setGroupCheckable(R.id.group, true, true);
        // Runs every time the menu is prepared, so the first sort choice is marked checked again
        // each time.
        sortMenu.getItem(0).setChecked(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_sort_by_installed: {
                // Flips the tapped entry's check mark before the list is rebuilt.
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                items.clear();

                String[] lActivityTitles = getResources().getStringArray(R.array.launcher_titles);
                String[] lActivityPackages = getResources().getStringArray(R.array.launcher_packages);
                TypedArray lActivityIcons = getResources().obtainTypedArray(R.array.launcher_card_icons);

                // Same two-pass grouping as onViewCreated: installed launchers first, then the
                // rest, each in resource order.
                for (int i = 0; i < lActivityTitles.length; i++) {
                    String lCurrentTitle = lActivityTitles[i];
                    String lCurrentPackage = lActivityPackages[i];
                    String lStatus = PackageUtil.getInstallStatus(getActivity(), lCurrentPackage);

                    if (lStatus.equals(getString(R.string.installed))) {
                        LauncherItem2 launcher = new LauncherItem2(lCurrentTitle, lCurrentPackage, true);
                        items.add(launcher);
                    }
                }

                for (int i = 0; i < lActivityTitles.length; i++) {
                    String lCurrentTitle = lActivityTitles[i];
                    String lCurrentPackage = lActivityPackages[i];
                    String lStatus = PackageUtil.getInstallStatus(getActivity(), lCurrentPackage);

                    if (!lStatus.equals(getString(R.string.installed))) {
                        LauncherItem2 launcher = new LauncherItem2(lCurrentTitle, lCurrentPackage, false);
                        items.add(launcher);
                    }
                }

                adapter.setItems(items);
                lActivityIcons.recycle();
                return true;
            }
            case R.id.menu_sort_by_name: {
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                items.clear();

                String[] lActivityTitles = getResources().getStringArray(R.array.launcher_titles);
                String[] lActivityPackages = getResources().getStringArray(R.array.launcher_packages);
                TypedArray lActivityIcons = getResources().obtainTypedArray(R.array.launcher_card_icons);
                // One pass keeps every launcher with its own install flag; the order here does not
                // matter because the sort below replaces it.
                for (int i = 0; i < lActivityTitles.length; i++) {
                    String lCurrentTitle = lActivityTitles[i];
                    String lCurrentPackage = lActivityPackages[i];
                    String lStatus = PackageUtil.getInstallStatus(getActivity(), lCurrentPackage);

                    if (lStatus.equals(getString(R.string.installed))) {
                        LauncherItem2 launcher = new LauncherItem2(lCurrentTitle, lCurrentPackage, true);
                        items.add(launcher);
                    } else {
                        LauncherItem2 launcher = new LauncherItem2(lCurrentTitle, lCurrentPackage, false);
                        items.add(launcher);
                    }
                }
                //Sort the built items so each title stays with its package
                Collections.sort(items, new Comparator<LauncherItem2>() {
                    @Override
                    public int compare(LauncherItem2 first, LauncherItem2 second) {
                        // Case-sensitive String.compareTo, so uppercase initials sort before
                        // lowercase ones: "Nova" comes before "apex" because 'N' (78) is less than
                        // 'a' (97).
                        return first.name.compareTo(second.name);
                    }
                });

                adapter.setItems(items);
                lActivityIcons.recycle();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
