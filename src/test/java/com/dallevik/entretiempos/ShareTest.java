/*
 * Logs a user in, opens the main screen and clicks the invite button. It then unwraps the chooser
 * intent that the click started to reach the inner send intent. That intent must be a JPEG share
 * whose text begins with the app's invite string and which carries a stream Uri for the image.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dallevik.entretiempos.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 19: inviting friends shares the invitation text and image through the system's share. */
public class ShareTest extends AppTestCase {

    @Test
    public void invitingFriendsSharesTheTextAndTheImage() {
        logInNewUser("sharer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen must finish its loading before the button is clicked.
        idle();
        main.findViewById(R.id.inviteFriendsButton).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // Only the start of the text is fixed, and anything after the invite string is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_social_media_invite_friend_text)));
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
