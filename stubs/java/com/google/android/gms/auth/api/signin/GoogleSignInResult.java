package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's GoogleSignInResult (no Google Play services here): successful
 * when it holds an account.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Status getStatus() {
        return new Status(mAccount != null ? Status.SUCCESS : Status.SIGN_IN_REQUIRED);
    }

    public boolean isSuccess() {
        return getStatus().isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
