package com.dallevik.entretiempos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.stub.GameServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the host's part. One stand-in game server per JVM, the API base URL
 * pointed at it, and the media player answering for every data source.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final GameServer server;

    static {
        try {
            server = GameServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("entretiempos.api.url", server.url());
        // Each Robolectric sandbox (e.g. native graphics) has its own server and RestConstants:
        // the constant is read now, while the property names this sandbox's server.
        com.dallevik.entretiempos.infraestructure.request.RestConstants.getUrl("");
    }

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Each test is a new process for the app: Parse's static set-up goes with it. */
    @After
    public void resetParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper with short sleeps (server answers arrive on it) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Makes an account on the server and keeps it in the app as a log-in does; returns the server's user. */
    protected static JsonObject logInNewUser(String name) {
        JsonObject user = server.store.newUser(name, name + "@example.com", "secret" + name);
        JsonObject current = server.store.currentUser(user, server.store.issueToken(user));
        EntreTiemposApp.getInstance().getUserService().updateUser(new Gson().fromJson(current, CurrentUser.class));
        return user;
    }

    /** Draws the activity's window into screens.dir/NAME.png. */
    protected static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
