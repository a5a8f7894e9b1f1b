package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google sign-in's GoogleAuthUtil (no Google Play services here): hands out the
 * OAuth token of the stand-in account that GoogleApiClient signed in, one token per account
 * and scope list.
 */
public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (account == null || account.name == null || !GOOGLE_ACCOUNT_TYPE.equals(account.type)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unknown");
        }
        return "standin-google-" + Integer.toHexString((account.name + " " + scope).hashCode())
                + "-" + account.name;
    }
}
