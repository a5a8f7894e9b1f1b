/*
 * Registers this device with Parse and ties the device's installation record to the signed-in
 * user. initialize has to run first, because the other methods read the current installation that
 * Parse sets up there. setupUserToParse writes the user's id and push flag, and logout clears
 * both. Each save runs in the background and returns at once.
 */
package com.dallevik.entretiempos.infraestructure.service;

import android.content.Context;

import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class ParseService {
    public static void initialize(Context context) {
        Parse.enableLocalDatastore(context);
        Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public static void setupUserToParse(CurrentUser currentUser) {
        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
        currentInstallation.put("userId", currentUser.getUserId());
        currentInstallation.put("enabled", currentUser.getPushNotifications());
        currentInstallation.saveInBackground();
    }

    public static void logout() {
        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
        // An empty id with a false flag leaves the installation tied to no user, with push
        // disabled.
        currentInstallation.put("userId", "");
        currentInstallation.put("enabled", false);
        currentInstallation.saveInBackground();
    }
}
