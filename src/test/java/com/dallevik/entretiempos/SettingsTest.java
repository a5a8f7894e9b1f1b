/*
 * Checks the settings switches and log out against the current user held by EntreTiemposApp's
 * UserService and against the server store. openSettings logs in a new user, keeps the store's
 * JsonObject in mUser so the server side can be read, and builds SettingsActivity. The privacy
 * test instead reaches settings from the profile page's button, so the activity result flows back
 * to MainActivity.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.ui.activity.LoginActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.SettingsActivity;
import com.google.gson.JsonObject;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: each settings action that changes something. */
public class SettingsTest extends AppTestCase {

    private JsonObject mUser;

    private SettingsActivity openSettings(String name) {
        mUser = logInNewUser(name);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static UserService users() {
        return EntreTiemposApp.getInstance().getUserService();
    }

    @Test
    public void pushOffIsKeptAndSentToParse() {
        SettingsActivity settings = openSettings("settingspush");
        // The switch starts on, so one click turns push off. The change is read both from the
        // current user and from the Parse installation, which also carries the user's id.
        settings.findViewById(R.id.settingsActivity_pushNotificationsSwitch).performClick();
        assertFalse(users().getCurrentUser().getPushNotifications());
        assertFalse(ParseInstallation.getCurrentInstallation().getBoolean("enabled"));
        assertEquals(mUser.get("userId").getAsLong(), ParseInstallation.getCurrentInstallation().getLong("userId"));
    }

    @Test
    public void soundsOffIsKept() {
        SettingsActivity settings = openSettings("settingssound");
        // Sound starts on, so one click turns it off.
        settings.findViewById(R.id.settingsActivity_soundsSwitch).performClick();
        assertFalse(users().getCurrentUser().getSound());
    }

    @Test
    public void anonymousChallengesOffSendsPrivateAndTheMainScreenReloadsIt() {
        mUser = logInNewUser("settingsprivacy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        // Page 3 holds the settings button, and idle lets that page lay out before the click.
        idle();
        main.findViewById(R.id.profile_setting_iv).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        settings.findViewById(R.id.settingsActivity_anonymousChallengesSwitch).performClick();
        // The switch sends privacy PRIVATE, which shows up as a field on the stored user.
        waitFor("the privacy on the server", () -> "PRIVATE".equals(mUser.get("privacy").getAsString()));
        // Back, once the server's answer has come
        waitFor("the saved result", () -> {
            // onBackPressed is retried until the activity has set RESULT_OK, which happens only
            // after the server has answered.
            settings.onBackPressed();
            return shadowOf(settings).getResultCode() == Activity.RESULT_OK;
        });
        // Handing the result to MainActivity makes it reload the profile, after which the current
        // user's data is no longer public.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        waitFor("the reloaded profile", () -> !users().getCurrentUser().getUserData().isPublic());
        // A new SettingsActivity reads the reloaded user, so its switch comes up unchecked.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.settingsActivity_anonymousChallengesSwitch)).isChecked());
    }

    @Test
    public void logOutForgetsTheUserAndShowsLogIn() {
        SettingsActivity settings = openSettings("settingslogout");
        settings.findViewById(R.id.settingsActivity_logoutLinearLayout).performClick();
        assertNull(users().getCurrentUser());
        Intent next = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK on the LoginActivity intent means back cannot return to the logged-in
        // screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
