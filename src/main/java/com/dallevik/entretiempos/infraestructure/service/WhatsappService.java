package com.dallevik.entretiempos.infraestructure.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

public class WhatsappService {

    /**
     * Request code; it differs from TwitterService.SHARE_ON_TWITTER (802).
     */
    public final static int SHARE_ON_WHATSAPP = 801;

    public void share(Activity activity, String description, Bitmap image) {
        // Create the new Intent using the 'Send' action.
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);

        // Set the Whatsapp package (otherwise the user would be able to pick from multiple of his apps).
        whatsappIntent.setPackage("com.whatsapp");

        // Set the MIME type.
        whatsappIntent.setType("image/jpeg");

        // Let the receiving app read the shared image URI.
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        SystemService systemService = new SystemService(activity);
        // The bitmap is saved before the app check, so it is written even when WhatsApp is
        // missing. The returned string must be a URI WhatsApp can read.
        String internalUri = systemService.saveToInternalSorage(image);

        // Set the image extra data.
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(internalUri));
        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);

        // Check if the Whatsapp app exists on the phone.
        try {
            // With the package fixed, a device without WhatsApp throws ActivityNotFoundException
            // instead of showing a chooser.
            activity.startActivity(whatsappIntent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
