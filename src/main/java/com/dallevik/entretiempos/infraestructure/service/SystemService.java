package com.dallevik.entretiempos.infraestructure.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Servicios del sistema: compartir contenido con otras aplicaciones y el key hash de Facebook.
 */
public class SystemService {

    private final Activity mActivity;

    public SystemService(Activity activity) {
        mActivity = activity;
    }

    /**
     * Guarda la imagen donde otras aplicaciones pueden leerla y devuelve su URI.
     */
    public String saveToInternalSorage(Bitmap image) {
        return MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), image,
                "entretiempos_" + System.currentTimeMillis(), null);
    }

    /**
     * Comparte el texto y la imagen con la aplicación que elija el usuario.
     */
    public void shareData(Activity activity, String text, Bitmap image) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String uri = saveToInternalSorage(image);
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Loguea el key hash de la firma de la aplicación, el que pide Facebook.
     */
    public void showKeyHash() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // A package without signing information (the test host) has no key hash to log
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e("KeyHash", e.toString());
        }
    }
}
