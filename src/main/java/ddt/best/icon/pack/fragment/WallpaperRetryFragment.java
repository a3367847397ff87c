package ddt.best.icon.pack.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.ThemeApp;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;
import ddt.best.icon.pack.core.wallpaper.WallpaperItem;

import java.util.ArrayList;

/**
 * Shown when wallpapers are not available. A click either opens the list at once or starts a
 * reload and checks again after a delay.
 */
public final class WallpaperRetryFragment extends Fragment implements View.OnClickListener {
    TextView retryText;
    Button retryButton;
    ProgressBar baseProgress;
    /**
     * Bound to the looper of the thread that creates the fragment, so the delayed check runs on
     * that thread.
     */
    Handler handler = new Handler();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_retry, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.retry));
        Bundle arguments = getArguments();
        retryText = (TextView) view.findViewById(R.id.text_retry);
        retryButton = (Button) view.findViewById(R.id.button_retry);
        // The spinner belongs to the activity layout, so this fragment has to hide it again
        // itself.
        baseProgress = (ProgressBar) getActivity().findViewById(R.id.base_progressSpinner);
        retryButton.setOnClickListener(this);

        //If a message was passed, show the message
        if (arguments != null && arguments.get("") != null) {
            retryText.setText(arguments.getString(""));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("retry").build());
    }

    @Override
    public final void onClick(View v) {
        //Set the progress to visible and disable elements
        baseProgress.setVisibility(View.VISIBLE);
        // Hiding the button blocks further clicks while a check is pending.
        retryButton.setVisibility(View.INVISIBLE);
        retryText.setVisibility(View.INVISIBLE);

        //Check to see if the data has reloaded
        if (WallpaperCache.cachedWallpapers != null) {
            //If the wallpapers are loaded, hide the progress and display the wallpapers
            baseProgress.setVisibility(View.GONE);
            //Set up the Fragment and attach the wallpaper array list
            Fragment fragment = new WallpaperListFragment();
            //Create a bundle
            Bundle data = new Bundle();
            //Pass the ArrayList and bundle to the Fragment
            data.putSerializable("WallpaperFrag_data", WallpaperCache.cachedWallpapers.get(0).wallpapers);
            // Only the first cache entry's wallpapers are passed, so a loaded cache must hold at
            // least one entry.
            fragment.setArguments(data);
            ((MainActivity) getActivity()).showFragment(fragment, "wallpaper", getString(R.string.drawer_wallpaper));
        } else {
            //If it is not yet loaded
            baseProgress.setVisibility(View.VISIBLE);

            // Starts a reload that is not awaited; only the delayed check below reads its result.
            ThemeApp.loadWallpapers();
            //Wait an additional five seconds
            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = new WallpaperListFragment();
                    Bundle data = new Bundle();
                    ArrayList<WallpaperItem> wallpaperItems = WallpaperCache.cachedWallpapers;
                    //Check null again
                    if (WallpaperCache.cachedWallpapers == null) {
                        //Dismiss and display a retry message
                        if (isAdded())
                            ((MainActivity) getActivity()).showFragment(new WallpaperRetryFragment(), "retry", getString(R.string.retry));
                        else {
                            // Restores the retry controls if the fragment is no longer added. Not
                            // reached as onDestroyView removes this check first.
                            baseProgress.setVisibility(View.INVISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                            retryText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //Pass the data back to the Adapter
                        data.putSerializable("WallpaperFrag_data", wallpaperItems.get(0).wallpapers);
                        // Same argument key that WallpaperListFragment reads in onCreate.
                        fragment.setArguments(data);

                        //Replace the list fragment
                        ((MainActivity) getActivity()).showFragment(fragment, "wallpaper", getString(R.string.drawer_wallpaper));

                        //Dismiss the loading dialog
                        baseProgress.setVisibility(View.GONE);
                    }
                }
            };

            // A single delayed check. A cache that is still empty leads back to a retry screen,
            // not to another wait.
            handler.postDelayed(loadRunnable, 5000);
        }
    }

    @Override
    public final void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        // GONE, not INVISIBLE, so the activity's spinner takes no space on the next screen.
        baseProgress.setVisibility(View.GONE);
    }
}
