// Stand-in for the Play licensing library's callback type (not served).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void dontAllow(int reason);
}
