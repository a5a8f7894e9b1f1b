/*
 * Robolectric tests that drive the log-in screens end to end against the shared test server. Each
 * test seeds accounts in server.store, builds activities, clicks their buttons and then polls with
 * waitFor until the app's asynchronous answer shows up. Results are read from three places: the
 * intents the app starts (popped from the application's started-activity stack), the views and
 * dialogs on screen, and the account the app saved through its user service. The test that
 * overrides a server answer removes it in a finally block, since the server outlives each test and
 * the override would otherwise reach later ones.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.android.volley.RequestQueue;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.ui.activity.LoginActivity;
import com.dallevik.entretiempos.ui.activity.LoginDalleVikActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.WebViewActivity;
import com.dallevik.entretiempos.ui.dialog.DialogCreateLNAccountFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Jobs 2, 3, 4 and 22: log-in with e-mail, Facebook and Google (new accounts choose a user name),
 * and a rejected token sends the user back to log in.
 */
public class LoginTest extends AppTestCase {

    /**
     * Holds the intent popped inside waitFor's condition, because a lambda can't assign a local
     * variable; it is reset to null on each call so an earlier call's intent is never read.
     */
    private Intent mStarted;

    /**
     * Pops started intents until one appears, then fails unless it targets the given screen; a
     * different activity started first fails the test rather than being skipped. Each pop removes
     * the intent, so later waits see only newer ones.
     */
    private Intent waitForStarted(Activity activity, Class<?> screen) {
        mStarted = null;
        waitFor(screen.getSimpleName(), () -> (mStarted = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), mStarted.getComponent().getClassName());
        return mStarted;
    }

    /**
     * Reads the account the app saved on log-in, so checks see what the app kept rather than what
     * the server holds.
     */
    private static CurrentUser storedUser() {
        return EntreTiemposApp.getInstance().getUserService().getCurrentUser();
    }

    /**
     * Reaches the e-mail form the way a user does, from the chooser's button, builds it with the
     * intent the app started, fills both fields and submits; it returns right after the click, so
     * callers must wait for the server's answer themselves.
     */
    private LoginDalleVikActivity emailScreen(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.dalleVikLogin_button).performClick();
        Intent intent = waitForStarted(login, LoginDalleVikActivity.class);
        LoginDalleVikActivity activity = Robolectric.buildActivity(LoginDalleVikActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_ln_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_ln_password)).setText(password);
        activity.findViewById(R.id.login_ln_btn).performClick();
        return activity;
    }

    /**
     * ShadowDialog reports the most recently shown dialog, so this polls until that dialog is the
     * user-name one new accounts get.
     */
    private static DialogCreateLNAccountFragment nameDialog() {
        waitFor("the user-name dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogCreateLNAccountFragment);
        return (DialogCreateLNAccountFragment) ShadowDialog.getLatestDialog();
    }

    /** Types a name in the user-name dialog, accepts the terms and presses "create". */
    private static void chooseName(DialogCreateLNAccountFragment dialog, String name) {
        ((EditText) dialog.findViewById(R.id.dialog_login_usernameEditText)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.dialog_login_acept_cb)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void emailLogInSavesTheUserAndOpensTheMainScreen() {
        // The server account the log-in should match; its userId is compared with what the app
        // stores.
        JsonObject user = server.store.newUser("correo", "correo@example.com", "clave123");
        LoginDalleVikActivity activity = emailScreen("correo@example.com", "clave123");
        Intent main = waitForStarted(activity, MainActivity.class);
        // The main screen must be started with CLEAR_TASK so Back can't return to the log-in
        // screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(user.get("userId").getAsLong(), storedUser().getUserId());
        // The saved access token must be one the server issued for this same user: tokens maps
        // each token to its user id.
        assertEquals(user.get("userId").getAsLong(), (long) server.store.tokens.get(storedUser().getAccessToken()));
    }

    @Test
    public void wrongPasswordShowsTheHintAndRecoverPasswordOpensTheWebPage() {
        server.store.newUser("olvido", "olvido@example.com", "clave123");
        LoginDalleVikActivity activity = emailScreen("olvido@example.com", "otra");
        TextView hint = activity.findViewById(R.id.login_ln_connection_error);
        waitFor("the hint", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.ln_login_error_email_password_invalid), hint.getText().toString());
        // A rejected password starts no screen; the user stays on the form.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        activity.findViewById(R.id.login_ln_recoverPassword).performClick();
        Intent web = waitForStarted(activity, WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(activity.getString(R.string.login_ln_activity_recover_pass_url),
                shadowOf((WebView) page.findViewById(R.id.webView_wv)).getLastLoadedUrl());
    }

    @Test
    public void anAnswerWithoutATokenHidesTheProgressDialog() {
        // the server answers this one log-in without an access token
        server.overrides.put("POST Auth/ln/login", new JsonObject());
        // The override is keyed by method and path and stays in the server until removed, hence
        // the finally.
        try {
            LoginDalleVikActivity activity = emailScreen("sintoken@example.com", "clave123");
            // Taken right after the click, the latest dialog is the progress dialog the submit
            // showed; it must be up before the answer and close once it comes.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            waitFor("the progress dialog to go", () -> !progress.isShowing());
            // With no token in the answer the app starts no screen.
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        } finally {
            server.overrides.remove("POST Auth/ln/login");
        }
    }

    @Test
    public void facebookNewAccountChoosesAUserName() {
        // The token the Facebook log-in yields in this test; the new account's fbToken is checked
        // against it below.
        System.setProperty("facebook.standin.token", "facebook-token-nuevo");
        // Takes the name "ocupado" so the first choice in the dialog is already taken.
        server.store.newUser("ocupado", null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebookLogin_button).performClick();

        DialogCreateLNAccountFragment dialog = nameDialog();
        chooseName(dialog, "ocupado");
        View hint = dialog.findViewById(R.id.dialog_login_invalidUsernameTextView);
        waitFor("the taken-name hint", () -> hint.getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.dialog_login_usernameEditText)).setText("corto");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());

        chooseName(dialog, "hincha de facebook");
        waitForStarted(login, MainActivity.class);
        // The typed "hincha de facebook" is saved on the server as "hinchadefacebook", spaces
        // removed, which is the name looked up here.
        JsonObject user = server.store.findUser("name", "hinchadefacebook");
        assertEquals("facebook-token-nuevo", user.get("fbToken").getAsString());
        assertTrue(storedUser().getUserData().isFacebookLinked());
    }

    @Test
    public void googleLogInAsksForTheAccountsPermissionThenCreatesTheAccount() {
        System.setProperty("google.standin.account", "hincha.google@gmail.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.googlePlusLogin_button).performClick();
        // Pressing the Google button must first ask for GET_ACCOUNTS; the request's code is reused
        // below to answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        // the system's permission screen: taken off the started stack (last in, first out) so that
        // a later wait can't pick it up before the main screen starts
        shadowOf(login).getNextStartedActivity();
        // Grants the permission and hands the result to the activity directly, as the system's
        // permission screen would after the user allowed it.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        chooseName(nameDialog(), "hinchagoogle");
        waitForStarted(login, MainActivity.class);
        assertEquals("hinchagoogle", storedUser().getUserData().getName());
        // The server keeps a Google token that ends with the chosen account's address.
        assertTrue(server.store.findUser("name", "hinchagoogle").get("gpToken").getAsString().endsWith("hincha.google@gmail.com"));
    }

    @Test
    public void leavingBeforeTheGoogleAccountIsMadeIsNoCrash() throws Exception {
        System.setProperty("google.standin.account", "se.va@gmail.com");
        // Granted up front, so pressing the button asks for no permission and goes straight to the
        // name dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.googlePlusLogin_button).performClick();
        chooseName(nameDialog(), "sevaantes");
        // Destroys the log-in screen while the create-account request is still out, so its answer
        // reaches an activity that is gone.
        controller.pause().stop().destroy();
        boolean[] answered = {false};
        // The app's Volley queue is private, so reflection reaches it to register a listener that
        // flags when any request finishes; the test ends once that answer has come back.
        Field queue = EntreTiemposApp.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(EntreTiemposApp.getInstance())).addRequestFinishedListener(request -> answered[0] = true);
        waitFor("the server's answer", () -> answered[0]);
    }

    @Test
    public void rejectedTokenSendsTheUserBackToLogIn() {
        logInNewUser("vencido");
        // Deletes the user's token on the server, so the next request the app makes with it is
        // rejected.
        server.store.tokens.remove(storedUser().getAccessToken());
        LoginDalleVikActivity activity = Robolectric.buildActivity(LoginDalleVikActivity.class).setup().get();
        // Linking Facebook is an authenticated request the screen can send directly, which is all
        // the rejection needs.
        activity.linkLNWithFacebook("facebook-token-vencido", null);
        Intent login = waitForStarted(activity, LoginActivity.class);
        // The log-in screen must be started with CLEAR_TASK so no earlier screen stays beneath it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
