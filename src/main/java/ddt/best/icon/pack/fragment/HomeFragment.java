/*
 * Runs the home screen. onCreateView inflates the layout and keeps references to its views, and
 * onViewCreated does the rest of the setup. It builds the featured-app list from two parallel
 * string arrays and shows one card per entry. It attaches a download-or-share popup to each of the
 * ten theme buttons and sets up a collapsible section measured once before its first draw. It also
 * wires shortcut actions that scroll the activity's pager or open wallpapers. onStart posts a
 * delayed drop-in animation of four icons, and onStop and onDestroy cancel it if it has not run
 * yet.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.core.wallpaper.WallpaperCache;
import ddt.best.icon.pack.core.wallpaper.WallpaperPermission;
import ddt.best.icon.pack.fragment.adapters.StringPair;
import ddt.best.icon.pack.util.ColorUtil;
import ddt.best.icon.pack.util.ThemeUtil;

import java.util.ArrayList;

public final class HomeFragment extends Fragment {
    CardView cardView;
    CardView actionsCardView;
    ImageView expandButton;
    RelativeLayout cardBack;
    RelativeLayout cardBackMore;
    LinearLayout cardAll;
    LinearLayout homeActions;
    RelativeLayout actionsApply;
    RelativeLayout actionsIcons;
    RelativeLayout actionsRequest;
    RelativeLayout actionsWallpaper;
    Button moreButton;
    /**
     * Built by the pre-draw listener once the hidden section's natural height is known, then
     * reused on every expand.
     */
    ValueAnimator expandAnimator;
    /**
     * Equals items.size() once onViewCreated has filled the list.
     */
    int itemCount = 0;
    Handler handler;
    /**
     * Recreated in each onStart and kept in a field so onStop and onDestroy can remove the same
     * instance from the handler.
     */
    Runnable showIconsRunnable;
    /**
     * Each pair holds a title in first and a package name in second; index i belongs to card i+1
     * and Button(i+1).
     */
    final ArrayList<StringPair> items = new ArrayList<StringPair>();
    /**
     * The order must match cardIds and items, because index i in each array refers to the same
     * app.
     */
    int[] themeButtonIds = new int[]{
            R.id.Button1,
            R.id.Button2,
            R.id.Button3,
            R.id.Button4,
            R.id.Button5,
            R.id.Button6,
            R.id.Button7,
            R.id.Button8,
            R.id.Button9,
            R.id.Button10
    };
    int[] cardIds = new int[]{
            R.id.card1,
            R.id.card2,
            R.id.card3,
            R.id.card4,
            R.id.card5,
            R.id.card6,
            R.id.card7,
            R.id.card8,
            R.id.card9,
            R.id.card10,
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        cardView = (CardView) rootView.findViewById(R.id.cardview);
        actionsCardView = (CardView) rootView.findViewById(R.id.cardview_actions);
        expandButton = (ImageView) rootView.findViewById(R.id.btn_expand);
        cardAll = (LinearLayout) rootView.findViewById(R.id.card_all);
        cardBack = (RelativeLayout) rootView.findViewById(R.id.card_back);
        cardBackMore = (RelativeLayout) rootView.findViewById(R.id.card_back_more);
        homeActions = (LinearLayout) rootView.findViewById(R.id.home_actions);
        actionsApply = (RelativeLayout) rootView.findViewById(R.id.actions_apply);
        actionsIcons = (RelativeLayout) rootView.findViewById(R.id.actions_icons);
        actionsRequest = (RelativeLayout) rootView.findViewById(R.id.actions_request);
        actionsWallpaper = (RelativeLayout) rootView.findViewById(R.id.actions_wallpaper);
        moreButton = (Button) rootView.findViewById(R.id.btn_more);
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_home));

        // An integer resource of 0 hides the whole actions block, and any other value leaves it
        // visible.
        if (getResources().getInteger(R.integer.home_actions) == 0)
            homeActions.setVisibility(View.GONE);

        String[] titles = getResources().getStringArray(R.array.home_title);
        String[] packs = getResources().getStringArray(R.array.home_link);

        // The fragment object, and with it this list, can outlive its view, so the list is reset
        // before each refill to avoid duplicate entries.
        itemCount = 0;
        items.clear();
        // Titles are read in order, and the first empty one ends the list; for titles
        // {"A","B","","C"} only A and B are added and C is ignored. Each title is paired with the
        // link at the same index.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase("")) {
                break;
            }
            itemCount++;
            StringPair sp = new StringPair(titles[i], packs[i]);
            items.add(sp);
        }

        // Cards whose index is below the item count are shown and the rest are removed from
        // layout; with 3 items, card1 to card3 are visible and card4 to card10 are gone.
        for (int i = 0; i < cardIds.length; i++) {
            RelativeLayout card = (RelativeLayout) view.findViewById(cardIds[i]);

            if (i < items.size()) {
                card.setVisibility(View.VISIBLE);
            } else {
                card.setVisibility(View.GONE);
            }
        }

        cardView.setCardBackgroundColor(ColorUtil.getCardColor(getActivity()));
        actionsCardView.setCardBackgroundColor(ColorUtil.getCardColor(getActivity()));

        // On KitKat and older, both cards get square corners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            cardView.setRadius(0);
            actionsCardView.setRadius(0);
        }

        // Each button opens a popup anchored on itself; the menu handler reads the clicked view's
        // id to find which app it refers to.
        for (int id : themeButtonIds) {
            final ImageView button = (ImageView) view.findViewById(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), button);
                    popupMenu.getMenuInflater().inflate(R.menu.theme_menu, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // These defaults stay empty only when the id matches none of the ten
                            // buttons; otherwise ButtonN selects items index N-1.
                            String packName = "";
                            String appName = "";

                            // Get select app
                            if (view.getId() == R.id.Button1) {
                                packName = items.get(0).second;
                                appName = items.get(0).first;
                            } else if (view.getId() == R.id.Button2) {
                                packName = items.get(1).second;
                                appName = items.get(1).first;
                            } else if (view.getId() == R.id.Button3) {
                                packName = items.get(2).second;
                                appName = items.get(2).first;
                            } else if (view.getId() == R.id.Button4) {
                                packName = items.get(3).second;
                                appName = items.get(3).first;
                            } else if (view.getId() == R.id.Button5) {
                                packName = items.get(4).second;
                                appName = items.get(4).first;
                            } else if (view.getId() == R.id.Button6) {
                                packName = items.get(5).second;
                                appName = items.get(5).first;
                            } else if (view.getId() == R.id.Button7) {
                                packName = items.get(6).second;
                                appName = items.get(6).first;
                            } else if (view.getId() == R.id.Button8) {
                                packName = items.get(7).second;
                                appName = items.get(7).first;
                            } else if (view.getId() == R.id.Button9) {
                                packName = items.get(8).second;
                                appName = items.get(8).first;
                            } else if (view.getId() == R.id.Button10) {
                                packName = items.get(9).second;
                                appName = items.get(9).first;
                            }

                            // Get menu item clicked
                            if (item.getItemId() == R.id.download) {
                                // Go to Play Store
                                String appLink = "https://play.google.com/store/apps/details?id=" + packName;
                                // The download item opens the store details page for packName; if
                                // no activity can handle it, a short snackbar with the playstore
                                // string appears on the activity's content view.
                                final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(appLink));
                                try {
                                    getActivity().startActivity(playStoreIntent);
                                } catch (ActivityNotFoundException exc) {
                                    final Snackbar playStoreFailSnack = Snackbar.make(
                                            MainActivity.instance.getWindow().getDecorView().findViewById(android.R.id.content),
                                            getActivity().getString(R.string.playstore),
                                            Snackbar.LENGTH_SHORT);
                                    playStoreFailSnack.show();
                                }
                            } else {
                                // Share
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // Any item other than download shares the app: the subject is its
                                // name and the text names it with its store page link, offered
                                // through a chooser.
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + appName + " on Google Play Store " + "https://play.google.com/store/apps/details?id=" + packName);
                                getActivity().startActivity(Intent.createChooser(shareIntent, "Share to..."));
                            }

                            // Returning true marks the click as handled by this listener.
                            return true;
                        }
                    });
                }
            });
        }

        // Set card expand animations
        cardBackMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the measuring below happens only once,
                // before the section's first frame.
                cardBackMore.getViewTreeObserver().removeOnPreDrawListener(this);
                cardBackMore.setVisibility(View.GONE);

                // UNSPECIFIED specs with size 0 place no limit on the view, so the measured height
                // is the section's full natural height whatever its parent allows.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                cardBackMore.measure(widthSpec, heightSpec);

                // The stored animator grows the section from 0 to that measured height; it is only
                // started later, from the expand click.
                expandAnimator = createHeightAnimator(cardBackMore, 0, cardBackMore.getMeasuredHeight());
                return true;
            }
        });

        // Expand
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means collapsed: the icon rotates, the section becomes visible at its
                // current layout height, and expandAnimator grows it to full height.
                if (cardBackMore.getVisibility() == View.GONE) {
                    final Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_rotate);
                    expandButton.startAnimation(rotateAnimation);
                    cardBackMore.setVisibility(View.VISIBLE);
                    expandAnimator.start();
                }
                else {
                    // Collapsing starts from the current on-screen height, so a collapse during an
                    // expand shrinks from wherever it stopped. expandAnimator is cancelled first
                    // so the two animators do not both write the layout height.
                    final int initialHeight = cardBackMore.getHeight();

                    final Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_rotate2);
                    expandButton.startAnimation(rotateAnimation);
                    expandAnimator.cancel();
                    final ValueAnimator animator = createHeightAnimator(cardBackMore, initialHeight, 0);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            // GONE is set only at the end so the section stays visible while it
                            // shrinks; the next click then sees GONE and expands again from height
                            // 0.
                            cardBackMore.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });

                    animator.start();
                }
            }
        });

        // Apply
        actionsApply.setOnClickListener(new View.OnClickListener() {
            // The three shortcut actions differ only in the value they pass to the activity
            // pager's scroll, always animated.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pager.scroll(200, true);
            }
        });

        // Icons
        actionsIcons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pager.scroll(400, true);
            }
        });

        // Request
        actionsRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pager.scroll(500, true);
            }
        });

        // Wallpapers
        actionsWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WallpaperPermission granted, a one-button dialog with the noconnection
                // strings appears, light when the theme mode is 0 and dark otherwise, and nothing
                // is opened.
                if (!WallpaperPermission.isGranted(getActivity())) {
                    new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.noconnection))
                            .content(getString(R.string.noconnection_msg))
                            .positiveText(R.string.okay)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .theme(ThemeUtil.getThemeMode(getActivity()) == 0 ? Theme.LIGHT : Theme.DARK)
                            .build().show();
                } else {
                    // A null cache sends the user to the retry fragment. Otherwise the first cache
                    // entry's wallpapers go to the list fragment as a serializable argument under
                    // the key the list reads. The pager then scrolls without animation, and
                    // scrollDelay is set to the same value.
                    if (WallpaperCache.cachedWallpapers == null) {
                        ((MainActivity) getActivity()).showFragment(new WallpaperRetryFragment(), "retry", getString(R.string.retry));
                    } else {
                        Fragment newFragment = new WallpaperListFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("WallpaperFrag_data", WallpaperCache.cachedWallpapers.get(0).wallpapers);
                        newFragment.setArguments(args);
                        ((MainActivity) getActivity()).showFragment(newFragment, "wallpaper", getString(R.string.drawer_wallpaper));
                        ((MainActivity) getActivity()).pager.scroll(300, false);
                        ((MainActivity) getActivity()).scrollDelay = 300;
                    }
                }
            }
        });

        // More apps button
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link comes from the play_store_dev_id string; if no app can open it, a short
                // snackbar with the playstore string appears on this fragment's view.
                final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.play_store_dev_id)));
                try {
                    startActivity(playStoreIntent);
                } catch (ActivityNotFoundException exc) {
                    final Snackbar playStoreFailSnack = Snackbar.make(getView(),
                            getString(R.string.playstore),
                            Snackbar.LENGTH_SHORT);
                    playStoreFailSnack.show();
                }
            }
        });
    }

    /**
     * Each frame writes the animated int into the view's layout height and sets the params again
     * so the layout is redone; for start 0 and end 240 the view grows from 0 to 240 pixels. The
     * caller starts the animator and adds any listeners.
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final int value = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // GA
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("home").build());

        // A new handler and runnable are made on every start, so the icons are hidden and drop in
        // again each time the fragment returns.
        handler = new Handler();
        showIconsRunnable = new Runnable() {
            @Override
            public void run() {
                // The icons are looked up through the activity rather than this fragment's view.
                ImageView icon1 = (ImageView) getActivity().findViewById(R.id.home_icon_1);
                ImageView icon2 = (ImageView) getActivity().findViewById(R.id.home_icon_2);
                ImageView icon3 = (ImageView) getActivity().findViewById(R.id.home_icon_3);
                ImageView icon4 = (ImageView) getActivity().findViewById(R.id.home_icon_4);

                icon1.setVisibility(View.VISIBLE);
                icon2.setVisibility(View.VISIBLE);
                icon3.setVisibility(View.VISIBLE);
                icon4.setVisibility(View.VISIBLE);

                // Staggered drop-out animation
                YoYo.with(Techniques.DropOut).duration(500).playOn(icon1);
                // All four animations start together, and the longer durations make each later
                // icon finish later, 500 to 2000 ms in steps of 500.
                YoYo.with(Techniques.DropOut).duration(1000).playOn(icon2);
                YoYo.with(Techniques.DropOut).duration(1500).playOn(icon3);
                YoYo.with(Techniques.DropOut).duration(2000).playOn(icon4);
            }
        };
        // The icons appear 500 ms after onStart.
        handler.postDelayed(showIconsRunnable, 500);
    }

    @Override
    public final void onDestroy() {
        // handler is null if onStart never ran; otherwise the pending runnable is removed so it
        // cannot look up views after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(showIconsRunnable);
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // Removing the runnable here stops it from firing while the fragment is not visible, and
        // the next onStart posts a fresh one.
        if (handler != null) {
            handler.removeCallbacks(showIconsRunnable);
        }
        super.onStop();
    }
}
