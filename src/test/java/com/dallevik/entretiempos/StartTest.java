/*
 * Follows the launch flow from SplashScreenActivity. afterSplash builds the splash, advances the
 * main looper by three seconds so that its delayed start fires, and returns the next activity the
 * application was asked to start. When logged out, that activity is VideoIntroActivity, and its
 * finished video leads to LoginActivity. When logged in, it is MainActivity, asked to update the
 * profile.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.dallevik.entretiempos.ui.activity.LoginActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.SplashScreenActivity;
import com.dallevik.entretiempos.ui.activity.VideoIntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Job 1: the start, splash then the intro video (logged out) or the main screen (logged in).
 */
public class StartTest extends AppTestCase {

    private Intent afterSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Three seconds of main-looper time covers the splash delay. With a shorter advance no
        // intent would have been started yet, and the returned value would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loggedOutGoesThroughTheIntroToLogIn() {
        Intent intro = afterSplash();
        assertEquals(VideoIntroActivity.class.getName(), intro.getComponent().getClassName());

        VideoIntroActivity activity = Robolectric.buildActivity(VideoIntroActivity.class, intro).setup().get();
        VideoView video = activity.findViewById(R.id.video_intro_vv);
        // the default screen is 320x470 px: the video for small screens, a raw resource of the app
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/2131165196"));
        // Resolving the id to its entry name ties the number at the end of the URI to the
        // intro_small resource.
        assertEquals("intro_small", activity.getResources().getResourceEntryName(2131165196));
        // Firing the completion listener by hand ends the video, which makes the intro start the
        // log-in screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        Intent login = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void loggedInGoesToTheMainScreen() {
        logInNewUser("starter");
        Intent main = afterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The logged-in start carries UPDATE_USER_PROFILE set to true for the main screen.
        assertTrue(main.getBooleanExtra("UPDATE_USER_PROFILE", false));
    }
}
