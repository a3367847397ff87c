/*
 * Shows the icon catalog as swipeable category pages under the activity's shared tab strip, and
 * adds a search action to the options menu. On first creation it polls until the global catalog is
 * loaded. It then builds one page per category and fades the pager in. When restored from saved
 * state, it builds the pages at once. The tab strip belongs to the hosting activity, so each build
 * detaches it from any earlier parent before adding it to the activity's tab container. Pending
 * delayed work on both handlers is dropped when the view is destroyed.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.ThemeApp;
import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconCategory;
import ddt.best.icon.pack.fragment.adapters.IconPagerAdapter;
import ddt.best.icon.pack.util.ProgressUtils;
import ddt.best.icon.pack.util.ThemeUtil;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * displays icon categories as tabs, each holding a grid of icons
 */
public final class IconCategoriesFragment extends Fragment {

    /**
     * Holds one page per catalog category; it is made visible directly on restore, or by the
     * fade-in after loading.
     */
    ViewPager viewPager;
    /**
     * Only the first-creation path stores its adapter here; the restore path hands a new adapter
     * straight to the pager, so this stays null there.
     */
    IconPagerAdapter pagerAdapter;

    CircularProgressBar progressSpinner;

    /**
     * Index i of both lists holds the page and the tab title for catalog category i.
     */
    List<Fragment> fragments;
    List<String> categoryNames;

    /**
     * Both handlers use the looper of the thread that creates the fragment. handler runs the page
     * build, and delayHandler runs the polling and the fade-in; onDestroyView clears both.
     */
    private Handler handler = new Handler();
    private Handler delayHandler = new Handler();

    MenuItem searchMenuItem;
    SearchView searchView;
    /**
     * Built in onCreateOptionsMenu and attached again to searchView whenever a non-search menu
     * item is selected.
     */
    private SearchView.OnQueryTextListener queryListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icons, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_icons));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        progressSpinner = (CircularProgressBar) view.findViewById(R.id.icon_progressSpinner);

        // The bundle is null on first creation, so the catalog may still be loading. On restore,
        // IconCatalog.categories is read directly and must already be set.
        if (savedInstanceState == null) {
            waitForIcons();
        } else {
            progressSpinner.setVisibility(View.GONE);
            ((MainActivity) getActivity()).tabLayout.setVisibility(View.VISIBLE);
            // A view can have only one parent, and addView throws if it already has one, so the
            // shared tab strip is removed from its old parent first.
            if (((MainActivity) getActivity()).tabLayout.getParent() != null) {
                ((ViewGroup) ((MainActivity) getActivity()).tabLayout.getParent()).removeView(((MainActivity) getActivity()).tabLayout);
            }
            ((MainActivity) getActivity()).tabContainer.addView(((MainActivity) getActivity()).tabLayout);

            ArrayList<IconCategory> icon_cat = IconCatalog.categories;
            int cat_size = icon_cat.size();

            fragments = new ArrayList<>();
            categoryNames = new ArrayList<>();

            // Catalog order decides page and tab order: page i shows category i under that
            // category's name.
            for (int i = 0; i < cat_size; i++) {
                //populate category names
                categoryNames.add(i, icon_cat.get(i).name);
                IconCategoryFragment icf = IconCategoryFragment.newInstance(icon_cat.get(i).name);

                fragments.add(i, icf);
            }

            // The adapter is set before setupWithViewPager because the tabs are built from the
            // pager adapter's page titles.
            viewPager.setAdapter(new IconPagerAdapter(getChildFragmentManager(), fragments, categoryNames));

            ((MainActivity) getActivity()).tabLayout.setupWithViewPager(viewPager);

            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits until the icon catalog is loaded, then shows the categories
     */
    private void waitForIcons() {
        // While the catalog is null, this polls every 5000 ms. Each run reposts itself, so polling
        // continues until categories is set or the view is destroyed.
        if (IconCatalog.categories == null) {
            //re-check until the icon catalog is loaded
            delayHandler.postDelayed(new Runnable() {
                // Re-runs the check. If the catalog is ready 7 s after the first call, the 5 s
                // poll misses it and the 10 s poll finds it.
                @Override
                public void run() {
                    waitForIcons();
                }
            }, 5000);
        } else {
            //everything's good: display the icons now
            handler.postDelayed(new Runnable() {
                // Runs 500 ms after the catalog is found, ahead of the fade-in at 1000 ms, so the
                // pager already has its pages and tabs when it appears.
                @Override
                public void run() {
                    ((MainActivity) getActivity()).tabLayout.setVisibility(View.VISIBLE);
                    if (((MainActivity) getActivity()).tabLayout.getParent() != null) {
                        ((ViewGroup) ((MainActivity) getActivity()).tabLayout.getParent()).removeView(((MainActivity) getActivity()).tabLayout);
                    }
                    ((MainActivity) getActivity()).tabContainer.addView(((MainActivity) getActivity()).tabLayout);

                    ArrayList<IconCategory> icon_cat = IconCatalog.categories;
                    int cat_size = icon_cat.size();

                    fragments = new ArrayList<>();
                    categoryNames = new ArrayList<>();

                    for (int i = 0; i < cat_size; i++) {
                        //populate category names
                        categoryNames.add(i, icon_cat.get(i).name);
                        IconCategoryFragment icf = IconCategoryFragment.newInstance(icon_cat.get(i).name);

                        fragments.add(i, icf);
                    }
                    pagerAdapter = new IconPagerAdapter(getChildFragmentManager(), fragments, categoryNames);

                    viewPager.setAdapter(pagerAdapter);

                    ((MainActivity) getActivity()).tabLayout.setupWithViewPager(viewPager);
                }
            }, 500);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressUtils.dismiss(progressSpinner);
                    // Fades the pager in only if it is not already visible; a visible pager is
                    // left as it is.
                    if (viewPager.getVisibility() != View.VISIBLE) {
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(ThemeApp.getAppContext(), android.R.anim.fade_in);
                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.startAnimation(fadeInAnimation);
                        viewPager.requestLayout();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP)
                .send(new HitBuilders.EventBuilder("UI", "Open").setLabel("iconsfrag").build());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Asks the activity to rebuild its options menu, then hides the keyboard using this
        // fragment's window token, so getView() must still be non-null here.
        getActivity().invalidateOptionsMenu();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removing every pending runnable stops the polling loop, the delayed build and the
        // fade-in from running after the view is gone.
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        switch (id) {
            // For the search item, false leaves the event unhandled so normal processing
            // continues. Every other item first re-attaches queryListener, which needs
            // onCreateOptionsMenu to have run already.
            case R.id.search:
                result = false;
                break;
            default:
                searchView.setOnQueryTextListener(queryListener);
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.icon_menu, menu);

        searchMenuItem = menu.findItem(R.id.search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        // Looks up the platform id of the query text by name at runtime. textView, found by that
        // id, gets the text colour; searchText, found by the app id, gets the cursor change.
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        // Reflection sets TextView's private mCursorDrawableRes on searchText to 0 in both theme
        // modes; only the text colour differs, dark for mode 0 and light otherwise. Any exception
        // here, including a missing field, is swallowed and the menu is still built.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            if (ThemeUtil.getThemeMode(getActivity()) == 0) {
                textView.setTextColor(this.getResources().getColor(R.color.mat_text_dark));
                mCursorDrawableRes.set(searchText, 0);
            } else {
                textView.setTextColor(this.getResources().getColor(R.color.mat_text_light));
                mCursorDrawableRes.set(searchText, 0);

            }

        } catch (Exception e) {
        }

        if (searchView != null) {
            // Assumes current activity is the searchable activity

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            if (searchText != null) {
                // The suggestion drop-down uses the light dialog background for theme mode 0 and
                // the dark one otherwise.
                if (ThemeUtil.getThemeMode(getActivity()) == 0) {
                    searchText.setDropDownBackgroundDrawable(this.getResources().getDrawable(R.drawable.app_dialog_full_holo_light));
                } else {
                    searchText.setDropDownBackgroundDrawable(this.getResources().getDrawable(R.drawable.app_dialog_full_holo_dark));
                }
            }
            // Both callbacks return true, marking every text change and submission as handled, so
            // SearchView takes no default action such as sending a search intent.
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering uses no custom animator; leaving slides out with fragment_slide_left_exit.
        if (enter) {
            return null;
        } else {
            return AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_slide_left_exit);
        }
    }

}
