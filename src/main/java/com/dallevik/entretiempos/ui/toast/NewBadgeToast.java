/*
 * Builds a long toast pinned to the top of the screen that announces a newly earned badge. It
 * inflates a custom layout through the activity, fills the layout's image and description from the
 * badge, and sets that layout as the toast's view.
 */
package com.dallevik.entretiempos.ui.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.domain.model.Badge;

public class NewBadgeToast extends Toast {

    public NewBadgeToast(Activity context, Badge badge) {
        super(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_new_badge, (ViewGroup) context.findViewById(R.id.toastNewBadge_rootLayout));


        // With a null badge, the inflated layout is shown with its image and text left as they
        // are.
        if(badge != null) {
            ImageView image = (ImageView) layout.findViewById(R.id.toastBadge_imageView);
            image.setImageResource(badge.getType().getEnableResourceId());

            TextView description = (TextView) layout.findViewById(R.id.toastNewBadge_badgeDescriptionTextView);
            description.setText(badge.getDescription());
        }


        this.setGravity(Gravity.TOP, 0, 0);
        this.setDuration(Toast.LENGTH_LONG);

        this.setView(layout);
    }
}
