/*
 * Shows a cancelable MaterialDialog whose title, message and single positive button all come from
 * string resources. No callback is attached to the button.
 */
package com.dallevik.entretiempos.util.helper;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallevik.entretiempos.R;

/**
 * Tells the user that the server could not be reached.
 */
public class NoInternetConnectionAlert {

    public static void showNoInternetConnectionAlert(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.no_internet_connection_alert_title)
                .content(R.string.no_internet_connection_alert_content)
                .positiveText(R.string.dialog_positive)
                .cancelable(true)
                .show();
    }
}
