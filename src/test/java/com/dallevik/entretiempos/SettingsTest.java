package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.ui.activity.LoginActivity;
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
        settings.findViewById(R.id.settingsActivity_pushNotificationsSwitch).performClick();
        assertFalse(users().getCurrentUser().getPushNotifications());
        assertFalse(ParseInstallation.getCurrentInstallation().getBoolean("enabled"));
        assertEquals(mUser.get("userId").getAsLong(), ParseInstallation.getCurrentInstallation().getLong("userId"));
    }

    @Test
    public void soundsOffIsKept() {
        SettingsActivity settings = openSettings("settingssound");
        settings.findViewById(R.id.settingsActivity_soundsSwitch).performClick();
        assertFalse(users().getCurrentUser().getSound());
    }

    @Test
    public void anonymousChallengesOffSendsPrivate() {
        SettingsActivity settings = openSettings("settingsprivacy");
        settings.findViewById(R.id.settingsActivity_anonymousChallengesSwitch).performClick();
        waitFor("the privacy on the server", () -> "PRIVATE".equals(mUser.get("privacy").getAsString()));
    }

    @Test
    public void logOutForgetsTheUserAndShowsLogIn() {
        SettingsActivity settings = openSettings("settingslogout");
        settings.findViewById(R.id.settingsActivity_logoutLinearLayout).performClick();
        assertNull(users().getCurrentUser());
        Intent next = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
