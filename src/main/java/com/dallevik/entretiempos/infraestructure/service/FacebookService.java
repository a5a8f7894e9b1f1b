/*
 * Ends the Facebook SDK login session, and shares a link by sending plain text straight to the
 * Facebook app's package. A toast is shown instead when that app is not installed.
 */
package com.dallevik.entretiempos.infraestructure.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.login.LoginManager;

/**
 * Facebook: cierre de sesión y compartir un link en la aplicación de Facebook.
 */
public class FacebookService {

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void shareUrl(Activity activity, String title, String description, String url) {
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setPackage("com.facebook.katana");
        facebookIntent.setType("text/plain");
        facebookIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // An empty description falls back to the title, so the text is the title, a space and the
        // url; description must not be null.
        facebookIntent.putExtra(Intent.EXTRA_TEXT, (description.isEmpty() ? title : description) + " " + url);
        try {
            // Because the package is fixed there is no chooser, and startActivity throws when no
            // installed app matches.
            activity.startActivity(facebookIntent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
