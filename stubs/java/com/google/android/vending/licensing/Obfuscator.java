// Stand-in for the Play licensing library's obfuscator type (not served).
package com.google.android.vending.licensing;

public interface Obfuscator {
}
