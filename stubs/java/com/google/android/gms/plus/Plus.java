package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+ sign-in's Plus entry point (no Google Play services here): the API a
 * GoogleApiClient adds, and the account it signed in.
 */
public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {

        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return client.getAccountName();
        }
    }
}
