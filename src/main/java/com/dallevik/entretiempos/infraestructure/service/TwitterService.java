package com.dallevik.entretiempos.infraestructure.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

public class TwitterService {

    /**
     * Request code; it differs from WhatsappService.SHARE_ON_WHATSAPP (801).
     */
    public final static int SHARE_ON_TWITTER = 802;

    public void share(Activity activity, String description, Bitmap image) {
        // Create the new Intent using the 'Send' action.
        Intent twitterIntent = new Intent(Intent.ACTION_SEND);

        // Set the Twitter package (otherwise the user would be able to pick from multiple of his apps).
        twitterIntent.setPackage("com.twitter.android");

        // Set the MIME type.
        twitterIntent.setType("image/jpeg");

        // Let the receiving app read the shared image URI.
        twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        SystemService systemService = new SystemService(activity);
        // The bitmap is saved before the app check, so it is written even when Twitter is missing.
        // The returned string must be a URI the Twitter app can read.
        String internalUri = systemService.saveToInternalSorage(image);

        // Set the image extra data.
        twitterIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(internalUri));
        twitterIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);

        // Check if the Twitter app exists on the phone.
        try {
            // With the package fixed, a device without Twitter throws ActivityNotFoundException
            // instead of showing a chooser.
            activity.startActivity(twitterIntent);
        }
        catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, "Twitter have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
