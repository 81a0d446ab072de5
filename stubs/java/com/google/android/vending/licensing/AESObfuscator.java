// Stand-in for the Play licensing library's AESObfuscator (not served): the stand-in policy stores no responses, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
