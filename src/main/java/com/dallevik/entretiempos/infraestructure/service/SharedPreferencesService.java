/*
 * Reads and writes one private preferences file. Objects are stored as Gson JSON strings and read
 * back by class, and booleans are stored natively. Every write uses commit, so it is written
 * before the method returns.
 */
package com.dallevik.entretiempos.infraestructure.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Guarda y lee datos de la aplicación en las shared preferences; los objetos se guardan como JSON.
 */
public class SharedPreferencesService {

    private static final String PREFERENCES_NAME = "EntretiemposPreferences";

    private final SharedPreferences mSharedPreferences;
    private final Gson mGson = new Gson();

    public SharedPreferencesService(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public <T> T get(String key, Class<T> type) {
        String json = mSharedPreferences.getString(key, null);
        // A missing key gives null rather than an empty object of the type.
        return json == null ? null : mGson.fromJson(json, type);
    }

    public void save(String key, Object value) {
        // Whatever value was stored under the key before is replaced.
        mSharedPreferences.edit().putString(key, mGson.toJson(value)).commit();
    }

    public void save(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key in this file, objects and flags alike.
     */
    public void clear() {
        mSharedPreferences.edit().clear().commit();
    }
}
