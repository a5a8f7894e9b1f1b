/*
 * Loads a drawable with the activity's theme on API 21 and later, where the themed
 * Resources.getDrawable overload exists, and with the unthemed overload below that. setBackground
 * sets the result as a view's background.
 */
package com.dallevik.entretiempos.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Drawables across API levels: with the activity's theme from API 21, without it before.
 */
public class ResourcesUtils {

    public static Drawable getDrawable(Resources resources, Activity activity, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing the theme lets the drawable resolve theme attributes it refers to.
            return resources.getDrawable(drawableId, activity.getTheme());
        }
        return resources.getDrawable(drawableId);
    }

    public static void setBackground(View view, Activity activity, int drawableId) {
        view.setBackground(getDrawable(activity.getResources(), activity, drawableId));
    }
}
