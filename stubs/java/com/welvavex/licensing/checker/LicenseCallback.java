// Stand-in for the licence server client's callback (library not in the project).
package com.welvavex.licensing.checker;

public interface LicenseCallback {

    void dontAllow();
}
