package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' Scopes (no Google Play services here): the OAuth scopes the
 * app asks for.
 */
public final class Scopes {

    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";

    private Scopes() {
    }
}
