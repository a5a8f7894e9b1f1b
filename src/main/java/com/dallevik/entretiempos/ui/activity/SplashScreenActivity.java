/*
 * A full-screen splash screen that waits SPLASH_SCREEN_DELAY milliseconds and then opens
 * MainActivity for a logged-in user or VideoIntroActivity otherwise. The delayed task clears the
 * task stack so Back never returns to the splash, and onDestroy cancels the task if the screen
 * goes away first.
 */
package com.dallevik.entretiempos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;

public class SplashScreenActivity extends BaseActivity {

    /**
     * In milliseconds: the splash stays for 3 seconds.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;
    /**
     * Created with the activity on the main thread, so the delayed task runs on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        fullScreenMode();

        // Show the splash screen for a fixed delay, then move on
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (EntreTiemposApp.getInstance().getUserService().isUserLoggedIn()) {
                    // The stored current user is logged in again, and MainActivity gets
                    // UPDATE_USER_PROFILE set to true to refresh the profile.
                    EntreTiemposApp.getInstance().getUserService().logIn(mUserService.getCurrentUser());
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("UPDATE_USER_PROFILE", true);
                } else {
                    intent = new Intent(getApplicationContext(), VideoIntroActivity.class);
                }

                // Clear activity stack to avoid back behaviour
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early cancels the move to the next screen
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
