/*
 * Robolectric tests for the main screen opened after log-in: each test logs in a fresh account,
 * may change that account's server record or add challenges as another user, then calls start and
 * checks the pager's pages. start must run before any helper, since they all read mActivity or
 * mController. Page views are reached through the pager adapter's registered fragments, because
 * some ids repeat across pages. Rival challenges go straight to the server over HTTP, so the app
 * learns of them only through its own requests, and the server's request log shows which of those
 * it made.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.PackShopActivity;
import com.dallevik.entretiempos.ui.activity.SettingsActivity;
import com.dallevik.entretiempos.ui.activity.StoreActivity;
import com.dallevik.entretiempos.ui.adapter.MainActivityPagerAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 5, 6, 15 and 21: the main screen after log-in, Home, Profile and linking Facebook from a
 * connect prompt, against the stand-in server.
 */
public class MainScreenTest extends AppTestCase {

    /**
     * Set by start; newIntent and other lifecycle steps go through the controller.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    /**
     * Builds the main screen with UPDATE_USER_PROFILE set as asked; tests that change the account
     * on the server after log-in pass true and expect the fresh values on screen.
     */
    private void start(boolean updateProfile) {
        Intent intent = new Intent(EntreTiemposApp.getInstance(), MainActivity.class);
        intent.putExtra("UPDATE_USER_PROFILE", updateProfile);
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mActivity = mController.get();
        idle();
    }

    /**
     * Null while no challenge dialog is shown, which the waits below rely on.
     */
    private DialogFragment challengeDialog() {
        return (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("DialogChallengeFragment");
    }

    private ViewPager pager() {
        return mActivity.findViewById(R.id.main_viewpager);
    }

    /** A page's own view: the pages share some view ids. */
    private View page(int position) {
        // Fragments come from the adapter's own list by position, so Home is read at 0 and Profile
        // at 3 as the tests use them.
        return ((MainActivityPagerAdapter) pager().getAdapter()).getAllRegisteredFragments().get(position).getView();
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(mActivity.getApplication()).getNextStartedActivity();
    }

    /**
     * Counts the app's played-challenges requests in the server's log, holding the server's lock
     * while streaming it; for example 2 entries before paging to Profile must become 3 after.
     */
    private static int playedChallengesRequests() {
        synchronized (server) {
            return (int) server.requests.stream().filter("GET users/played_challenges"::equals).count();
        }
    }

    /** The rival challenges the user from the rival's own phone; answers the challenge id. */
    private static long challenge(JsonObject rival, JsonObject user) throws Exception {
        // The token is issued for the rival, so the server takes the challenge as the rival's and
        // the user is the one challenged.
        URL url = new URL(server.url() + "Challenges?access_token=" + server.store.issueToken(rival));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body names card set 1 and lists the user's id, as a string, among the friends
        // challenged.
        connection.getOutputStream().write(("{\"cardSetId\":\"1\",\"friends\":[\"" + user.get("userId").getAsLong()
                + "\"]}").getBytes(StandardCharsets.UTF_8));
        JsonObject match = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Returns the answer's challenge.id, the id the challenge's matches carry as challengeId.
        return match.getAsJsonObject("challenge").get("id").getAsLong();
    }

    @Test
    public void mainScreenRefreshesTheProfileAndOpensThePackShop() {
        JsonObject user = logInNewUser("Ana Main");
        user.addProperty("coins", 345); // changed on the server since the log-in
        start(true);

        // Home shows 345 instead of the log-in value only once the profile is fetched again, which
        // start(true) asks for.
        waitFor("the refreshed coins", () -> text(0, R.id.home_coins_tx).equals("345"));
        assertEquals(345, EntreTiemposApp.getInstance().getUserService().getCurrentUser().getUserData().getCoins());
        // The main pager holds four pages.
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals("0pts", text(0, R.id.home_points_tx));
        assertEquals("5", text(0, R.id.home_cards_tx));

        // Without pending challenges Home invites friends
        View invite = page(0).findViewById(R.id.homeFragment_inviteFriendsLayout);
        waitFor("the invite block", () -> invite.getVisibility() == View.VISIBLE);
        // Inviting friends goes through the system chooser rather than a screen of the app.
        invite.findViewById(R.id.inviteFriendsButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // The Profile page loads nothing until it is shown
        int asked = playedChallengesRequests();
        idle();
        assertEquals(asked, playedChallengesRequests());
        pager().setCurrentItem(3);
        waitFor("the profile counts", () -> playedChallengesRequests() == asked + 1);

        mActivity.findViewById(R.id.main_play_button).performClick();
        Intent single = nextStarted();
        assertEquals(PackShopActivity.class.getName(), single.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the check passes only if the play button sets
        // multiplayer to false explicitly; the challenge button's check uses the opposite default
        // for the same reason.
        assertFalse(single.getBooleanExtra("multiplayer", true));
        mActivity.findViewById(R.id.main_challenge_button).performClick();
        assertTrue(nextStarted().getBooleanExtra("multiplayer", false));
    }

    @Test
    public void homeShowsFeaturesAndPendingChallenges() throws Exception {
        JsonObject user = logInNewUser("Beto Home");
        // The challenge is made before the screen opens, so Home's first load already lists it as
        // pending.
        challenge(server.store.newUser("Carla Rival", "carla@example.com", "secret"), user);
        start(false);

        ViewPager features = page(0).findViewById(R.id.home_feature_pager);
        RecyclerView pending = page(0).findViewById(R.id.challenge_pending_rv);
        waitFor("the features", () -> features.getAdapter().getCount() == 3); // the iOS-only one is left out
        waitFor("the first feature", () -> features.findViewById(R.id.home_feature_title_tv) != null);
        assertEquals("El Maracanazo", ((TextView) features.findViewById(R.id.home_feature_title_tv)).getText().toString());
        waitFor("the pending challenge", () -> pending.getChildCount() == 1);
        assertEquals("Carla te desafió", ((TextView) pending.getChildAt(0).findViewById(R.id.txt_home_pend_nombre)).getText().toString());
        // With a pending challenge the invite block stays hidden.
        assertEquals(View.GONE, page(0).findViewById(R.id.homeFragment_inviteFriendsLayout).getVisibility());

        // Tapping the pending row opens the challenge dialog; it is closed again so no dialog is
        // left showing.
        pending.getChildAt(0).performClick();
        idle();
        assertNotNull(challengeDialog());
        challengeDialog().getDialog().findViewById(R.id.dialog_close).performClick();
        idle();

        // The store shortcut on Home starts the store screen.
        page(0).findViewById(R.id.home_store_ll).performClick();
        assertEquals(StoreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNewIntentRefreshesTheDataAndOpensThePushedChallengeOnce() throws Exception {
        JsonObject user = logInNewUser("Hugo Back");
        start(false);
        // Meanwhile: coins spent in a game, and a push about a new challenge
        user.addProperty("coins", 60);
        challenge(server.store.newUser("Ines Rival", "ines@example.com", "secret"), user);
        // The id of the user's open match in that challenge, as a push would carry it.
        long matchId = server.store.openChallengeMatches(user.get("userId").getAsLong()).get(0).get("id").getAsLong();
        // newIntent delivers the push to the screen already running, as a notification tap would,
        // instead of building a new one.
        mController.newIntent(new Intent(mActivity, MainActivity.class)
                .putExtra("NOTIFICATION_TOUCH", true).putExtra("MATCH_ID", matchId));

        // The running screen must fetch the profile again on the new intent, showing 60 coins.
        waitFor("the refreshed coins", () -> text(0, R.id.home_coins_tx).equals("60"));
        waitFor("the pushed challenge", () -> challengeDialog() != null);
        // Used once: later refreshes of the list do not open it again
        assertFalse(mActivity.getIntent().getBooleanExtra("NOTIFICATION_TOUCH", false));
        challengeDialog().getDialog().findViewById(R.id.dialog_close).performClick();
        idle();
    }

    @Test
    public void profileShowsBadgesAndChallengeCounts() throws Exception {
        JsonObject user = logInNewUser("Eva Profile");
        // Gives the user an earned badge with id 1 in the server's record.
        user.getAsJsonArray("achievements").add(JsonParser.parseString("{\"id\":900,\"badge_id\":1,\"user_id\":"
                + user.get("userId") + ",\"badge\":{\"id\":1,\"name\":\"Desafiador\",\"description\":\"30 desafíos\"}}"));
        // A challenge both played, won by Eva
        long challengeId = challenge(server.store.newUser("Fede Rival", "fede@example.com", "secret"), user);
        // Scores both matches of that challenge, the user 900 and the rival 300, sets status "0"
        // and marks each played, so Profile should count 1 played and 1 won.
        for (JsonObject match : server.store.matches.values()) {
            if (match.has("challengeId") && match.get("challengeId").getAsLong() == challengeId) {
                match.addProperty("points", match.get("userId").equals(user.get("userId")) ? 900 : 300);
                match.addProperty("status", "0");
                server.store.challengeMatchPlayed(match);
            }
        }
        start(true);
        pager().setCurrentItem(3);

        waitFor("the counts", () -> text(3, R.id.profile_challenge_played_tv).equals("1"));
        assertEquals("1", text(3, R.id.profile_challenge_won_tv));
        assertEquals("0", text(3, R.id.profile_challenge_over_tv));
        assertEquals("Eva Profile", text(3, R.id.profile_name_tv));

        RecyclerView badges = page(3).findViewById(R.id.recycler_view);
        waitFor("the badge grid", () -> badges.getAdapter() != null && badges.getChildCount() > 0);
        // The grid lists 26 badges; only the first is earned here.
        assertEquals(26, badges.getAdapter().getItemCount());
        ImageView earned = badges.getChildAt(0).findViewById(R.id.profileBadge_imageView);
        // The earned badge shows its unlocked picture and the next badge its locked one, checked
        // by the resource each drawable came from.
        assertEquals(R.drawable.desafiador_de_plata, shadowOf(earned.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.desafiador_de_oro_locked,
                shadowOf(((ImageView) badges.getChildAt(1).findViewById(R.id.profileBadge_imageView)).getDrawable()).getCreatedFromResId());
        earned.performClick();
        idle();
        // The tapped badge opens a dialog, found by tag, titled with the badge's name from the
        // server record.
        Fragment dialog = mActivity.getFragmentManager().findFragmentByTag("DialogBadgeFragment");
        assertEquals("Desafiador", ((TextView) dialog.getView().findViewById(R.id.dialogBadge_badgeTitleTextView)).getText().toString());
        dialog.getView().findViewById(R.id.dialogBadge_close).performClick();
        idle();

        page(3).findViewById(R.id.profile_setting_iv).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void connectPromptLinksFacebook() {
        JsonObject user = logInNewUser("Gabi Link");
        System.setProperty("facebook.standin.token", "fb-token-gabi");
        try {
            start(false);
            pager().setCurrentItem(1); // the Challenges page asks an unlinked user to connect
            View prompt = page(1).findViewById(R.id.homeFragment_connectFacebookLayout);
            waitFor("the connect prompt", () -> prompt.getVisibility() == View.VISIBLE);
            prompt.findViewById(R.id.facebookLogin_button).performClick();

            // The prompt hides once the link succeeds; then both the server's record and the saved
            // account must say linked.
            waitFor("the link", () -> prompt.getVisibility() == View.GONE);
            assertTrue(user.get("FBLinked").getAsBoolean());
            assertTrue(EntreTiemposApp.getInstance().getUserService().getCurrentUser().getUserData().isFacebookLinked());
        } finally {
            // Cleared so the Facebook token doesn't reach later tests.
            System.clearProperty("facebook.standin.token");
        }
    }
}
