package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Stand-in for Google sign-in's GoogleSignInApi (no Google Play services here): the sign-in
 * intent carries the stand-in account the client signed in, and its result reads it back.
 */
public class GoogleSignInApi {

    static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.standin.ACCOUNT_NAME";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra(EXTRA_ACCOUNT_NAME, Plus.AccountApi.getAccountName(client));
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        return new GoogleSignInResult(accountName == null ? null : new GoogleSignInAccount(accountName));
    }
}
