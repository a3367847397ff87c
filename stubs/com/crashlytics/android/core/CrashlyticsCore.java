// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Fabric Crashlytics), which the package registry does not
// serve: a reported exception is written to the device log (tag "Crashlytics") instead of a crash server.
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Nothing is kept or uploaded later; the Log.e call is the whole effect.
 */
public final class CrashlyticsCore {

    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception: " + throwable, throwable);
    }
}
