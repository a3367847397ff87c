/*
 * Maps a launcher title to its package through two parallel string arrays. That package is then
 * used to check install state, to open the launcher or to open its settings page. launchApp first
 * tries a launcher-specific apply intent that names this app's package as the icon pack. It falls
 * back to the plain launch intent when there is no apply intent or no activity takes it.
 */
package ddt.best.icon.pack.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import ddt.best.icon.pack.R;

import java.util.Arrays;

/**
 * Launcher lookups by package or by the launcher's title in R.array.launcher_titles.
 */
public final class PackageUtil {

    /**
     * The installed or not_installed string, so callers compare against R.string.installed.
     */
    public static String getInstallStatus(Context context, String packageName) {
        try {
            // Flags 0 because only existence matters; the lookup throws NameNotFoundException for
            // a package that isn't installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return context.getString(R.string.installed);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(R.string.not_installed);
        }
    }

    /**
     * launcher_titles and launcher_packages are parallel arrays; null for an unknown title.
     */
    public static String getPackage(Context context, String title) {
        String[] titles = context.getResources().getStringArray(R.array.launcher_titles);
        String[] packages = context.getResources().getStringArray(R.array.launcher_packages);
        // indexOf uses equals, so the match is exact and case-sensitive; with duplicate titles the
        // first one wins.
        int index = Arrays.asList(titles).indexOf(title);
        return index < 0 ? null : packages[index];
    }

    /**
     * Opens the launcher with its public apply-icon-pack intent where it has one, else with its
     * launch intent.
     */
    public static void launchApp(Context context, String title) {
        String packageName = getPackage(context, title);
        // An unknown title does nothing.
        if (packageName == null) {
            return;
        }
        String ownPackage = context.getPackageName();
        // Null when the package isn't installed or has no launcher activity; then only an apply
        // intent, if there is one, can run.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        Intent applyIntent = null;
        // Each case builds the action and extras that this launcher listens for, and setPackage
        // limits delivery to it.
        switch (packageName) {
            case "com.teslacoilsw.launcher":
                applyIntent = new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME");
                applyIntent.setPackage(packageName);
                applyIntent.putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO");
                applyIntent.putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", ownPackage);
                break;
            case "org.adw.launcher":
                applyIntent = new Intent("org.adw.launcher.SET_THEME");
                applyIntent.setPackage(packageName);
                applyIntent.putExtra("org.adw.launcher.theme.NAME", ownPackage);
                break;
            case "com.anddoes.launcher":
                applyIntent = new Intent("com.anddoes.launcher.SET_THEME");
                applyIntent.setPackage(packageName);
                applyIntent.putExtra("com.anddoes.launcher.THEME_PACKAGE_NAME", ownPackage);
                break;
            case "com.actionlauncher.playstore":
                // This launcher's apply intent is a copy of its launch intent with one extra
                // added, so without a launch intent there is nothing to apply.
                if (launchIntent != null) {
                    applyIntent = new Intent(launchIntent);
                    applyIntent.putExtra("apply_icon_pack", ownPackage);
                }
                break;
            // Other launchers get no apply intent and are only opened.
            default:
                break;
        }
        if (applyIntent != null) {
            // NEW_TASK is required when starting an activity from a context that isn't an
            // activity.
            applyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(applyIntent);
                // Returns so the launcher isn't also opened through its launch intent.
                return;
            } catch (ActivityNotFoundException e) {
                // Falls back to the launch intent below.
            }
        }
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                // Nothing to open.
            }
        }
    }

    /**
     * Opens the system app info screen of the launcher with this title.
     */
    public static void openAppInfo(Context context, String title) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackage(context, title)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the system settings screen for that package; NEW_TASK allows a non-activity
        // context.
        context.startActivity(intent);
    }
}
