package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (no Google Play services here): names an API a
 * GoogleApiClient connects to.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
