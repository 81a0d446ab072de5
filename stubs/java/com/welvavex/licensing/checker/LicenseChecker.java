// Stand-in for the licence server client (library not in the project): there is no licence server here, so every check is refused.
package com.welvavex.licensing.checker;

import android.content.Context;

public class LicenseChecker {

    public static void checkLicense(Context context, String publicKey, LicenseCallback callback) {
        callback.dontAllow();
    }
}
