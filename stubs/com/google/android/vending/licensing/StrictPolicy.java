// Stand-in for com.google.android.vending.licensing.StrictPolicy (Play licensing library), which the package
// registry does not serve: allows access only after the server answered LICENSED.
package com.google.android.vending.licensing;

public final class StrictPolicy implements Policy {

    private int lastResponse = RETRY;

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
