package com.dallevik.entretiempos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dallevik.entretiempos.stub.BillingStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: runs the app the way its host runs it (mvn -B test -Dtest=Launcher). It launches the
 * manifest's launcher activity, lets the splash delay pass and the intro video end, follows each
 * activity the app starts and writes a screenshot of each screen to target/screens/.
 * -Dlauncher.user=NAME starts logged in as a new account of that name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {

    @Test
    public void start() {
        // Google Play's billing service is the host's: it answers with the stand-in (unpaid)
        new BillingStandIn().answerBind();
        String user = System.getProperty("launcher.user", "");
        if (!user.isEmpty()) {
            logInNewUser(user);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallevik.entretiempos");
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            waitForServer();
            System.out.println("screen " + screen + ": " + screenshot(activity, screen + "-"
                    + activity.getClass().getSimpleName()));
            endVideos(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media player is the host's: each video plays to its end at once. */
    private static void endVideos(View view) {
        if (view instanceof VideoView) {
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the screen's requests to the server come back. */
    private static void waitForServer() {
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
