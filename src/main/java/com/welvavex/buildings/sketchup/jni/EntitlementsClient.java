/*
 * Static entry point that forwards authorization changes to the EntitlementsManager singleton,
 * which must already be initialized.
 */
package com.welvavex.buildings.sketchup.jni;

public final class EntitlementsClient {

    public static void AuthorizationChanged(final boolean authorized, final String feature) {
        final EntitlementsManager manager = EntitlementsManager.getInstance();
        manager.onAuthorizationChanged(authorized, feature);
    }
}
