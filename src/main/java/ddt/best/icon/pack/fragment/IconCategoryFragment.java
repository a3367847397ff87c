/*
 * Shows the icons of one catalog category in a grid and handles taps on them. The category comes
 * from the title that newInstance stores in the arguments, matched against IconCatalog.categories
 * when the fragment is created. A tap applies the icon while the global selection mode is on.
 * Otherwise it looks up the icon's name in the icon database and opens a dialog for it.
 */
package ddt.best.icon.pack.fragment;

import android.app.Fragment;
import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.core.icon.IconApplier;
import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconCategory;
import ddt.best.icon.pack.core.icon.IconDatabase;
import ddt.best.icon.pack.core.icon.IconEntry;
import ddt.best.icon.pack.core.icon.IconSelectionMode;
import ddt.best.icon.pack.dialog.IconDialog;
import ddt.best.icon.pack.fragment.adapters.IconGridAdapter;
import ddt.best.icon.pack.fragment.adapters.OnPositionClickListener;
import ddt.best.icon.pack.util.ThemeUtil;

import java.util.ArrayList;

/**
 * Grid of icons
 */
public final class IconCategoryFragment extends Fragment implements OnPositionClickListener {
    /**
     * The title lives in the arguments bundle, so a fragment recreated by the system shows the
     * same category.
     */
    public static IconCategoryFragment newInstance(String category_title) {
        IconCategoryFragment fragment = new IconCategoryFragment();
        Bundle args = new Bundle();
        args.putString("cat_title", category_title);
        fragment.setArguments(args);
        return fragment;
    }

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    IconGridAdapter adapter;
    String categoryTitle;
    private ArrayList<IconEntry> icons;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The catalog must already be loaded. Titles match ignoring case: if several match, the
        // last one wins, and if none match, icons stays null.
        ArrayList<IconCategory> categories = IconCatalog.categories;
        int cat_size = categories.size();
        categoryTitle = getArguments().getString("cat_title");

        for (int i = 0; i < cat_size; i++) {
            if ((categories.get(i).name).equalsIgnoreCase(categoryTitle)) {

                icons = categories.get(i).icons;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icons_grid, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.column_count_icon));

        recyclerView.setLayoutManager(layoutManager);

        adapter = new IconGridAdapter(getActivity());
        // Taps on grid cells are routed back to onPositionClick on this fragment.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        adapter.items.clear();
        adapter.items.addAll(icons);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPositionClick(int position) {
        // position indexes icons, the same list that was copied into the adapter.
        final int resId = icons.get(position).resId;
        // Selection mode is one-shot: the flag is cleared before the icon is applied, so the next
        // tap opens the dialog again.
        if (IconSelectionMode.active) {
            IconSelectionMode.active = false;
            IconApplier.apply(getActivity(), resId);
        } else {
            //look up the icon's name and show it in a dialog

            IconDatabase idb = new IconDatabase(getActivity());
            // Any exception while reading the name or showing the dialog leads to a not-found
            // Snackbar instead.
            Cursor cursor = idb.queryIcon(resId);
            try {
                String iconName = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP)
                        .send(new HitBuilders.EventBuilder("UX", "View Icon").setLabel(iconName).build());

                // Theme mode 0 opens the dialog in light style; any other mode passes true for
                // dark.
                IconDialog dialog = IconDialog.newInstance(
                        //true/false dark theme
                        ThemeUtil.getThemeMode(getActivity()) != 0,
                        //name
                        iconName,
                        //drawable id
                        resId
                );
                dialog.show(getFragmentManager(), "icon_dialog");
            } catch (Exception e) {

                // The Snackbar is anchored on the activity's content frame.
                View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                View contentChild = contentView.findViewById(android.R.id.content);
                Snackbar.make(contentChild, R.string.icon_dialog_not_found, Snackbar.LENGTH_LONG).show();

            }
            // Cursor and database are closed after both the dialog path and the error path.
            cursor.close();
            idb.close();

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
