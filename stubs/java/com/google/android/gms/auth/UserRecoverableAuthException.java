package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's UserRecoverableAuthException (no Google Play services here): the
 * user has to consent first, through the screen its intent opens.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
