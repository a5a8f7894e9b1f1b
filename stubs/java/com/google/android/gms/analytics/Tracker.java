package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (no served artifact holds it): it logs each hit it is sent.
 */
public class Tracker {

    public void send(Map<String, String> hit) {
        Log.i("Tracker", String.valueOf(hit));
    }
}
