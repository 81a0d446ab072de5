/*
 * Receives the Custom Tabs client on connection and a bare notice on disconnection.
 */
package com.welvavex.android.utils.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient customTabsClient);
    void onServiceDisconnected();
}
