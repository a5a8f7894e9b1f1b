/*
 * Holds the Gson-mapped login session (access token, time to live, creation time, user id and user
 * data). It also reads and writes two per-device settings, sound and push notifications. These
 * settings live in the private UserPreferences file rather than in fields, so every instance sees
 * the same values.
 */
package com.dallevik.entretiempos.domain.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.dallevik.entretiempos.ui.activity.BaseActivity;

public class CurrentUser {

    // Shared preference key
    public final static String SHARED_PREFERENCE_KEY = "com.lateralview.entretiempos.CurrentUser";

    public CurrentUser() {

    }

    /**
     * The JSON key id holds the access token, not a user id; the user's id comes from the userId
     * key.
     */
    @SerializedName( "id" )
    private String mAccessToken;

    @SerializedName( "ttl" )
    private long mTtl;

    @SerializedName( "created" )
    private String mCreated;

    @SerializedName( "userId" )
    private long mUserId;

    @SerializedName( "user_data" )
    private UserData mUserData;

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getTtl() {
        return mTtl;
    }

    public String getCreated() {
        return mCreated;
    }

    public long getUserId() {
        return mUserId;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData( UserData userData ) {
        this.mUserData = userData;
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void setSound( boolean value ) {
        SharedPreferences.Editor edit = getSharedPrefereEditor();
        edit.putBoolean( "sound", value );
        edit.commit();
    }

    /**
     * Returns true when the setting was never written; getPushNotifications uses the same default.
     */
    public boolean getSound() {
        return getSharedPrefereces().getBoolean( "sound", true );
    }

    public void setPushNotifications( boolean value ) {
        SharedPreferences.Editor edit = getSharedPrefereEditor();
        edit.putBoolean( "pushNotifications", value );
        edit.commit();
    }

    public boolean getPushNotifications() {
        return getSharedPrefereces().getBoolean( "pushNotifications", true );
    }

    private SharedPreferences getSharedPrefereces() {
        // The application context from BaseActivity must be set before any setting is read or
        // written.
        return BaseActivity.getContextApplication().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE );
    }

    private SharedPreferences.Editor getSharedPrefereEditor() {
        return getSharedPrefereces().edit();
    }

}
