package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (no Google Play services here): an OAuth scope.
 */
public final class Scope {

    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
