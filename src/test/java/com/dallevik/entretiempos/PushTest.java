/*
 * Drives a challenge push from start to finish. A new user logs in, and a rival created straight
 * in the server store challenges them over HTTP. The test then broadcasts the push payload that
 * the Parse receiver listens for and reads the notification posted under id 1. Firing that
 * notification's content intent gives the intent used to build MainActivity. The test checks that
 * a DialogChallengeFragment opens with the challenged match. The post helper sends the rival's
 * request as a raw HTTP POST to the test server instead of going through the app.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.dialog.DialogChallengeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 18: a push about a challenge becomes a notification whose tap opens that challenge. */
public class PushTest extends AppTestCase {

    @Test
    public void aChallengePushOpensTheChallenge() throws Exception {
        JsonObject me = logInNewUser("pushme");
        long myId = me.get("userId").getAsLong();
        // A rival challenges me from the rival's app
        JsonObject rival = server.store.newUser("pushrival", "pushrival@example.com", "secret");
        // The body names the logged-in user as the one friend challenged, by the id read from the
        // login answer. The rival's issued token goes in the query string, so the server takes the
        // request as coming from the rival.
        post("Challenges?access_token=" + server.store.issueToken(rival),
                "{\"token\":\"x\",\"cardSetId\":1,\"friends\":[\"" + myId + "\"]}");
        // get(0) takes the first open challenge of a user who was just created, which is the one
        // the rival has just sent.
        long matchId = server.store.openChallengeMatches(myId).get(0).get("id").getAsLong();

        // Parse's push service hands the push on as it does
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside the app, so only the app's own receiver for this
        // action gets it. The matchId inside com.parse.Data is what the tap must lead back to.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"title\":\"Entretiempos\",\"alert\":\"pushrival te desafió\",\"matchId\":" + matchId + "}"));
        // The receiver and its queued work must run before the notification manager is read, or
        // nothing has been posted yet.
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("pushrival te desafió", shadowOf(notification).getContentText().toString());

        // The tap
        notification.contentIntent.send();
        // Sending the content intent only records the start on the application's shadow, so the
        // intent is fetched here and MainActivity is built from it by hand.
        Intent tap = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The dialog appears only after the activity's own loading, so the tag is polled instead
        // of being checked at once.
        waitFor("the challenge", () -> main.getFragmentManager().findFragmentByTag("DialogChallengeFragment") != null);
        DialogChallengeFragment dialog = (DialogChallengeFragment) main.getFragmentManager().findFragmentByTag("DialogChallengeFragment");
        assertEquals(matchId, ((Match) dialog.getArguments().getSerializable(DialogChallengeFragment.EXTRA_MATCH)).getId());
    }

    /**
     * Opens a connection to the test server's url plus path and writes body as UTF-8. The test
     * fails unless the answer is 200. The output stream is closed by try-with-resources before the
     * status is read.
     */
    private static void post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
