package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's GoogleSignInAccount (no Google Play services here): the signed-in
 * stand-in account.
 */
public class GoogleSignInAccount {

    private final String mAccountName;

    GoogleSignInAccount(String accountName) {
        mAccountName = accountName;
    }

    /** A one-time code for the game's server, made from the account. */
    public String getServerAuthCode() {
        return "standin-google-code-" + mAccountName;
    }
}
