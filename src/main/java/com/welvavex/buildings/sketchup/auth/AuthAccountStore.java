/*
 * A lazily created singleton that writes the chosen account name to preferences under one fixed
 * key, through SPManager.
 */
package com.welvavex.buildings.sketchup.auth;

import com.welvavex.buildings.sketchup.common.SPManager;

/**
 * Keeps the name of the account chosen for the trial.
 */
public class AuthAccountStore
{
    private static final String kAuthAccountKey = "AuthAccount";

    private static AuthAccountStore instance;

    public static synchronized AuthAccountStore getInstance()
    {
        if (instance == null)
        {
            instance = new AuthAccountStore();
        }
        return instance;
    }

    public void saveAuthAccount(String accountName)
    {
        // A later save replaces the earlier name under the same key.
        SPManager.putString(kAuthAccountKey, accountName);
    }
}
