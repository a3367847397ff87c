/*
 * Builds the settings screen from the preferences XML, fills in the summaries for the version,
 * cache and directory entries, and wires each clickable entry to its action. The cache and
 * directory entries clear storage through ThemeApp and refresh their size summary with formatSize.
 * The FAQ entry pushes a fragment onto the back stack, while the theme, changelog, remove and
 * about entries show dialogs styled by the current theme mode. The integer resource themetype
 * picks the background colour and also decides whether the theme selector appears.
 */
package ddt.best.icon.pack.fragment;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.SettingsActivity;
import ddt.best.icon.pack.ThemeApp;
import ddt.best.icon.pack.dialog.AboutDialog;
import ddt.best.icon.pack.dialog.ChangelogDialog;
import ddt.best.icon.pack.dialog.RemoveAppDialog;
import ddt.best.icon.pack.dialog.ThemeDialog;
import ddt.best.icon.pack.util.ThemeUtil;

public final class SettingsFragment extends PreferenceFragment {

    @Override
    public final void onStart() {
        super.onStart();
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("settings").build());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Only themetype 0 (light) and 1 (dark) set a background colour; any other value keeps the
        // default background from super.onCreateView.
        if (getResources().getInteger(R.integer.themetype) == 0)
            v.setBackgroundColor(getResources().getColor(R.color.back_material_light));
        if (getResources().getInteger(R.integer.themetype) == 1)
            v.setBackgroundColor(getResources().getColor(R.color.back_material_dark));
        return v;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        final PreferenceCategory second = (PreferenceCategory) this.findPreference("category_second");

        final Preference cachePref = findPreference(getString(R.string.pref_cache));
        final Preference directoryPref = findPreference(getString(R.string.pref_directory));
        final Preference versionPref = findPreference(getString(R.string.pref_version));
        final Preference removePref = findPreference(getString(R.string.pref_remove));
        final Preference changelogPref = findPreference(getString(R.string.pref_changelog));
        final Preference themePref = findPreference(getString(R.string.pref_theme));
        final Preference faqPref = findPreference(getString(R.string.pref_faq));
        final Preference aboutPref = findPreference(getString(R.string.pref_about));

        //Theme types 0 and 1 hide the theme selector
        if (getResources().getInteger(R.integer.themetype) == 0 || getResources().getInteger(R.integer.themetype) == 1) {
            second.removePreference(themePref);
        }

        // Stays null if there is no package manager or the lookup throws, and the version summary
        // is then set to null.
        String versionName = null;
        PackageManager packageManager = getActivity().getPackageManager();

        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The failure is printed and sent to Crashlytics, and the screen still builds
                // without a version.
                Crashlytics.getInstance().core.logException(e);
            }
        }

        versionPref.setSummary(versionName);

        //Get size of the cache and app directories to display in their respective summaries
        final long cacheSize = ThemeApp.getCacheSize();
        final long directorySize = ThemeApp.getDirectorySize();
        cachePref.setSummary("Clear locally cached image content. Currently: " + formatSize(cacheSize));
        directoryPref.setSummary("Clear local app directory content. Currently: " + formatSize(directorySize));



        cachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Guard so the clearing code runs only for the cache preference this listener was
                // built for.
                if (preference.equals(cachePref)) {
                    ThemeApp.clearCache(getActivity());
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Cache Cleared Successfully", Snackbar.LENGTH_LONG).show();
                    cachePref.setSummary("Clear locally cached image content. Currently: " + formatSize(ThemeApp.getCacheSize()));
                }
                // Returning false reports the click as not handled, so the preference's default
                // click handling still runs.
                return false;
            }
        });

        directoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same guard as the cache listener; this clears the app directory instead of the
                // image cache.
                if (preference.equals(directoryPref)) {
                    ThemeApp.clearDirectory();
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Directory Cleared Successfully", Snackbar.LENGTH_LONG).show();
                    directoryPref.setSummary("Clear local app directory content. Currently: " + formatSize(ThemeApp.getDirectorySize()));
                }
                return false;
            }
        });
        faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity activity = (SettingsActivity) getActivity();

                FaqFragment faqFragment = new FaqFragment();
                final String title = getString(R.string.drawer_faq);

                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                // add, not replace, so the FAQ fragment sits over the current content, and the
                // back stack entry lets Back remove it.
                ft.add(R.id.content_frame, faqFragment, "faq");
                ft.addToBackStack("faq");
                try {
                    // commit can throw IllegalStateException once the activity has saved its
                    // state; the exception is logged and the title below is still set.
                    ft.commit();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                //Set the toolbar title to the passed title
                activity.toolbar.setTitle(title);
                return false;
            }
        });

        themePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Display the selector dialog
                DialogFragment themeDialog = ThemeDialog.newInstance(ThemeUtil.getThemeMode(getActivity()) != 0);
                themeDialog.show(getFragmentManager(), "app_theme");

                return false;
            }
        });

        changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Display the selector dialog
                DialogFragment changelogDialog = ChangelogDialog.newInstance(ThemeUtil.getThemeMode(getActivity()) != 0);
                changelogDialog.show(getFragmentManager(), "changelog");

                return false;
            }
        });

        removePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Display confirmation dialog
                DialogFragment removeDialog = RemoveAppDialog.newInstance(ThemeUtil.getThemeMode(getActivity()) != 0);
                removeDialog.show(getFragmentManager(), "remove_dialog");

                return false;
            }
        });

        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Display about dialog
                DialogFragment aboutDialog = AboutDialog.newInstance(ThemeUtil.getThemeMode(getActivity()) != 0);
                aboutDialog.show(getFragmentManager(), "about_dialog");

                return false;
            }
        });
    }

    /**
     * Turns a byte count into decimal (powers of 1000) units with one decimal place, for example
     * 1500 gives "1.5 kB" and 999 gives "999 B".
     */
    public static String formatSize(long size) {
        String hrSize;

        // Anything under 1000, zero and negative values included, is shown in plain bytes with no
        // decimals.
        if (size < 1000L) {
            hrSize = size + " B";
        } else {
            //Power of 1000 that fits the size, picks the unit prefix
            int exponent = (int) (Math.log(size) / Math.log(1000.0));
            String prefix = "" + "kMGTPE".charAt(exponent - 1);
            // String.format without a locale uses the device default, so the decimal separator can
            // be a comma.
            hrSize = String.format("%.1f %sB", size / Math.pow(1000.0, exponent), prefix);
        }

        return hrSize;
    }

}
