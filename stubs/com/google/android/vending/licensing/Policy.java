// Stand-in for com.google.android.vending.licensing.Policy (Play licensing library), which the package registry does
// not serve: the licence server's response codes and the decision whether to allow access.
package com.google.android.vending.licensing;

/**
 * processServerResponse takes only the code, without the real ResponseData argument.
 */
public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    // Told by LicenseChecker what the licence server answered.
    void processServerResponse(int response);

    boolean allowAccess();
}
