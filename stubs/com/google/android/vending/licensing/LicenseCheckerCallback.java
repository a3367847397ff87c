// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback (Play licensing library), which the
// package registry does not serve: the answer of a licence check.
package com.google.android.vending.licensing;

/**
 * Lacks the real interface's ERROR_ code constants.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
