package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (no Google Play services here): a status code.
 */
public class Status {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= SUCCESS;
    }
}
