// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics), which the package registry does not serve:
// reported exceptions go to the device log through CrashlyticsCore.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Needs no Fabric.with call first, which the real Crashlytics requires before getInstance or
 * logException.
 */
public final class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        INSTANCE.core.logException(throwable);
    }
}
