// Stand-in for com.google.android.vending.licensing.LicenseChecker (Play licensing library), which the package
// registry does not serve: there is no licence server here, so every check is refused with NOT_LICENSED, answered
// on the main thread. No key is read and no answer can pass.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The context and publicKey are ignored, and policy.allowAccess() is never asked before refusing,
 * unlike the real checker.
 */
public final class LicenseChecker {

    private final Policy policy;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String publicKey) {
        this.policy = policy;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                policy.processServerResponse(Policy.NOT_LICENSED);
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    // Drops answers still pending, so none reaches a destroyed caller.
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
