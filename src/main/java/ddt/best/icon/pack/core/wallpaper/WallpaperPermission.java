/*
 * Reports whether the device has a network, using the ConnectivityManager's active network info.
 */
package ddt.best.icon.pack.core.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class WallpaperPermission {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isGranted(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes first.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
