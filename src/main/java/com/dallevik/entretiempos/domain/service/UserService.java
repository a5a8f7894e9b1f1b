/*
 * Keeps the signed-in user in shared preferences and handles signing in and out of the linked
 * account services. getCurrentUser reads the stored CurrentUser under a fixed key, and every
 * update path writes back under that same key through updateUserLocalData. logIn registers the
 * user with Parse before storing it, and logOut signs out of Parse, Facebook and Google before
 * wiping preferences. getAuthorizationHeaderProvider builds Bearer headers from whatever user is
 * stored at the moment a request asks for them.
 */
package com.dallevik.entretiempos.domain.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.UserData;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;
import com.dallevik.entretiempos.infraestructure.service.FacebookService;
import com.dallevik.entretiempos.infraestructure.service.GooglePlusService;
import com.dallevik.entretiempos.infraestructure.service.ParseService;
import com.dallevik.entretiempos.infraestructure.service.SharedPreferencesService;
import com.dallevik.entretiempos.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class UserService {

    private final SharedPreferencesService mSharedPreferencesService;

    public UserService(SharedPreferencesService sharedPreferencesService) {
        mSharedPreferencesService = sharedPreferencesService;
    }

    /**
     * Chequea si el usuario ya se encuentra logueado
     */
    public boolean isUserLoggedIn() {
        // The null checks come first so the later conditions, which call getAccessToken, run only
        // for a stored user with a token; an empty token also counts as logged out.
        CurrentUser currentUser = getCurrentUser();
        return  (currentUser != null) &&
                (currentUser.getAccessToken() != null) &&
                (!currentUser.getAccessToken().isEmpty()) &&
                (currentUser.getTtl() < DateUtils.nowUnixTimestamp());
    }

    /**
     * Log out
     */
    public void logOut(Context context) {
        // desloguear de parse.
        ParseService.logout();

        // desloguear de facebook
        if (getCurrentUser().getUserData().isFacebookLinked()) {
            // Reached only when the stored profile is linked to Facebook; the check above needs a
            // stored user with non-null user data, or getUserData throws.
            FacebookService facebookService = new FacebookService();
            facebookService.logout();
        }

        // desloguear de google
        GooglePlusService googlePlusService = new GooglePlusService();
        // Google sign-out runs every time, using the context passed to logOut.
        googlePlusService.logout(context);

        //borro todas las preferencias pero sigo guardando si quiero ver el tutorial o no...
        boolean showTutorial = mSharedPreferencesService.getBoolean("com.lateralview.entretiempos.SHOW_TUTORIAL", false);

        // The tutorial flag was read first because clear removes every preference, including that
        // one; it is then written back so the choice survives logout. For example, a stored true
        // is cleared and then saved as true again, and a flag that was never stored comes back as
        // false.
        mSharedPreferencesService.clear();
        mSharedPreferencesService.save("com.lateralview.entretiempos.SHOW_TUTORIAL", showTutorial);
    }

    /**
     * Login
     */
    public void logIn(CurrentUser currentUser) {
        // Parse is set up with the user before the user is stored locally.
        ParseService.setupUserToParse(currentUser);
        updateUser(currentUser);
    }

    /**
     * obtengo el usuario logueado
     */
    public CurrentUser getCurrentUser() {
        // Returns whatever the preferences service deserializes for this key. updateUserData,
        // logOut and the header provider call methods on the result without a null check.
        return mSharedPreferencesService.get("com.lateralview.entretiempos.CurrentUser", CurrentUser.class);
    }

    public BaseJsonRequest.IAuthorizationHeaderProvider getAuthorizationHeaderProvider() {
        return new BaseJsonRequest.IAuthorizationHeaderProvider() {
            @Override
            public Map<String, String> getAuthorizationHeaders() {
                Map<String, String> authorizationMap = new HashMap<String, String>();
                authorizationMap.put("Authorization", "Bearer " + getCurrentUser().getAccessToken());
                return authorizationMap;
            }
        };
    }

    /***
     * Actualiza la data del usuario localmente
     * @param newUser
     */
    public void updateUserLocalData(CurrentUser newUser) {
        mSharedPreferencesService.save("com.lateralview.entretiempos.CurrentUser", newUser);
    }

    /***
     * Actualiza la data del usuario localmente, copiando datos del user actual
     * @param newUser
     */
    public void updateUser(CurrentUser newUser) {
        // Push and sound settings from the already stored user are copied onto newUser before
        // saving, so a login or refresh keeps the local settings instead of the ones in newUser.
        CurrentUser copyUser = copyLocalData(newUser);
        updateUserLocalData(copyUser);
    }

    /**
     * Actualiza el perfil del usuario
     * @param newUserData
     */
    public void updateUserData(UserData newUserData) {

        CurrentUser currentUser = getCurrentUser();
        // Only the profile part is replaced; the token and other fields of the stored user stay as
        // they were.
        currentUser.setUserData(newUserData);

        updateUserLocalData(currentUser);
    }

    /**
     * Changes and returns the same newUser object; with no stored user, it comes back unchanged.
     */
    private CurrentUser copyLocalData(CurrentUser newUser) {
        CurrentUser currentUser = getCurrentUser();
        if (currentUser != null) {
            newUser.setPushNotifications(currentUser.getPushNotifications());
            newUser.setSound(currentUser.getSound());
        }
        return newUser;
    }

    public void printCurrentUserData() {
        Gson gson = new Gson();
        // Serializes the stored user with a new Gson instance; a missing user is logged as null.
        Log.i("CurrentUser", gson.toJson(getCurrentUser()));
    }
}
