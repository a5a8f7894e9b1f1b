/*
 * Drives the challenge screens end to end under Robolectric with native graphics, against the game
 * server AppTestCase starts. A test logs a user in, opens screens with Robolectric.buildActivity,
 * follows the intents they start, and plays cards by pressing the card and sending drag events to
 * the board. Helpers use the server's store to create rivals and challenges, send HTTP requests as
 * another phone would, and read back each player's entry. waitFor and waitForScreen run the main
 * looper until server answers have arrived, so each assertion sees the state it waited for.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.ui.activity.GameActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.MultiplayerGameActivity;
import com.dallevik.entretiempos.ui.activity.PackShopActivity;
import com.dallevik.entretiempos.ui.adapter.GameCardAdapter;
import com.dallevik.entretiempos.ui.adapter.MainActivityPagerAdapter;
import com.dallevik.entretiempos.ui.dialog.DialogChallengeFragment;
import com.dallevik.entretiempos.ui.fragment.GameContentFragment;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 10, 11 and 12, and the rule of the challenge board: a quick challenge of a friend from the
 * Challenges page and a random challenge from the pack shop (multiplayer screen, challenge game),
 * each played to the end; a pending challenge opened from Home and played; a card left of the
 * centre card must be earlier.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengeTest extends AppTestCase {

    /** Where on the board's width the finger drops a card left or right (60 and 230 px of a 320 px screen). */
    private static final float LEFT = 60 / 320f;
    /**
     * These are fractions so that place can scale them by the board's measured width; on a 640 px
     * board the drops land at 120 and 460 px.
     */
    private static final float RIGHT = 230 / 320f;
    /** The challenge game screen's and the game screen's board: content fragment, card line, card to place. */
    private static final Object[] CHALLENGE_GAME = {GameChallengeContentFragment.TAG,
            R.id.fragment_game_challenge_content_rv, R.id.fragment_game_challenge_content_new_card};
    /**
     * Index 0 is a fragment tag and 1 and 2 are view ids. place and playToTheEnd test the array by
     * identity (screen == GAME), so callers must pass these constants, not copies.
     */
    private static final Object[] GAME = {GameContentFragment.TAG, R.id.fragment_game_content_rv, R.id.fragment_game_content_new_card};

    @Before
    public void tutorialSeen() {
        SoLoader.setInTestMode();
        // a dialog an earlier test left open keeps this static flag up in the shared class loader
        DialogChallengeFragment.isDialogOpen = false;
        // With SHOW_TUTORIAL false, no tutorial covers the board, so taps and drags reach the
        // game. backDuringTheTutorialLeavesTheGame sets it back to true.
        EntreTiemposApp.getInstance().getSharedPreferencesService()
                .save("com.lateralview.entretiempos.SHOW_TUTORIAL", false);
    }

    private static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent it returns, so each call takes one started activity.
        waitFor("a started activity", () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Waits for a condition on the screen: lets its frames be drawn while the server answers. */
    private static void waitForScreen(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Moving the looper clock 20 ms each round lets delayed posts and animation frames
            // run; idle() alone runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void drag(View board, int action, float x, float y, boolean result) {
        // Each event carries a plain-text clip description labelled DraggedCard, together with the
        // position and result given.
        board.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setResult(result)
                .setClipDescription(ClipData.newPlainText("DraggedCard", "").getDescription()).build());
    }

    /** The finger takes the card to place and drops it on the board, left of the centre card or right. */
    private static void place(Activity game, Object[] screen, boolean left) {
        // The content fragments are framework fragments, so they are looked up through
        // getFragmentManager by tag.
        View board = game.getFragmentManager().findFragmentByTag((String) screen[0]).getView();
        View line = board.findViewById((Integer) screen[1]);
        View card = board.findViewById((Integer) screen[2]);
        float x = board.getWidth() * (left ? LEFT : RIGHT);
        // The drop point is the middle of the card line, lowered by 0.1875 of the card's height.
        // For a line at y 100 that is 200 px tall and a 160 px card, that gives 100 + 100 + 30 =
        // 230.
        float y = line.getY() + line.getHeight() / 2f + card.getHeight() * 0.1875f;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and the press is held for 200 ms. In
        // leftOfTheCentreCardMeansEarlier, a down followed by a quick up makes no drag shadow.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The drag events go to the board in the order STARTED, LOCATION, DROP, ENDED, and only
        // ENDED carries result true.
        drag(board, DragEvent.ACTION_DRAG_STARTED, x, y, false);
        drag(board, DragEvent.ACTION_DRAG_LOCATION, x, y, false);
        if (screen == GAME) {
            // the board stays in place while the card is held over it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // While the card is held over the board, centreCard must still find one unclipped,
            // opaque centre card.
            centreCard(game);
        }
        drag(board, DragEvent.ACTION_DROP, x, y, false);
        drag(board, DragEvent.ACTION_DRAG_ENDED, x, y, true);
        // Two seconds of looper time let the placement finish before the caller reads the
        // counters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The one card on the game screen's board in a challenge: whole on the screen and not faded. */
    private static View centreCard(Activity game) {
        RecyclerView line = game.findViewById(R.id.fragment_game_content_rv);
        View centre = null;
        for (int i = 0; i < line.getChildCount(); i++) {
            // Only rows of type COMMON_VIEW count. A second one fails assertNull; if none is
            // found, centre stays null and the next call throws.
            if (line.getChildViewHolder(line.getChildAt(i)).getItemViewType() == GameCardAdapter.COMMON_VIEW) {
                assertNull(centre);
                centre = line.getChildAt(i);
            }
        }
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when nothing of the view shows, and a visible size
        // equal to the view's size means the card is not clipped.
        assertTrue(centre.getGlobalVisibleRect(shown));
        assertEquals(centre.getWidth(), shown.width());
        assertEquals(centre.getHeight(), shown.height());
        assertEquals(1f, centre.getAlpha(), 0f);
        return centre;
    }

    /** The game screen's board in a challenge shows the card centred (within a spacer), and the three hearts show. */
    private static void assertCentreCard(Activity game, Card card) {
        View centre = centreCard(game);
        assertEquals(card.getTitle(), text(centre, R.id.game_card_item_news_title_tv));
        Rect shown = new Rect();
        centre.getGlobalVisibleRect(shown);
        int spacer = game.getResources().getDimensionPixelOffset(R.dimen.game_card_item_separation);
        // The card's visible centre must lie within one separation dimension of the root's middle;
        // on a 360 px root with a 10 px spacer, centerX from 170 to 190 passes.
        assertTrue(Math.abs(shown.centerX() - centre.getRootView().getWidth() / 2) <= spacer);
        assertTrue(game.findViewById(R.id.gameStatusFragment_heart1ImageView).isShown());
    }

    /** Places every card on its side (earlier left), then leaves from the end dialog; answers the score. */
    private static String playToTheEnd(Activity game, Match match, Object[] screen) {
        List<Card> cards = match.getCardSet().getCards();
        for (int i = 1; i < cards.size(); i++) {
            // Card i goes left when its date is not after the date of card i-1, the card then in
            // the centre. For 1986 followed by 1950, compareTo is negative, so the card goes left;
            // equal dates also go left.
            place(game, screen, cards.get(i).getDate().compareTo(cards.get(i - 1).getDate()) <= 0);
            // Every card is placed on its correct side, so after card i the correct-cards counter
            // must read exactly i.
            assertEquals(String.valueOf(i), text(game, R.id.gameStatus_actionbar_correct_cards));
            if (screen == GAME) {
                // the placed card is the new centre card
                assertCentreCard(game, cards.get(i));
            }
        }
        // The end dialog is a framework fragment tagged DialogGameFragment, and its
        // restart-or-leave button is pressed to leave.
        waitFor("the end dialog", () -> game.getFragmentManager().findFragmentByTag("DialogGameFragment") != null);
        game.getFragmentManager().findFragmentByTag("DialogGameFragment").getView()
                .findViewById(R.id.dialogGame_RestartorLeaveButton).performClick();
        // The score read from the status panel is later compared with the points the server stored
        // for this player.
        return text(game, R.id.gameStatusFragment_scoreTextView);
    }

    /** A request from another phone, as its app sends it. */
    private static JsonObject send(String method, String path, String token, String body) throws IOException {
        // The token travels in the query string as access_token.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path + "?access_token=" + token).openConnection();
        http.setRequestMethod(method);
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an error status, so a refused request fails the
        // test instead of returning a body.
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The token's user challenges the rival with pack 1; answers that user's match. */
    private static JsonObject challenge(String token, JsonObject rival) throws IOException {
        // The body names card set 1 and a one-element friends list. The rival's numeric userId is
        // written inside quotes, so the list holds it as a string, for example "42".
        return send("POST", "Challenges", token, "{\"cardSetId\":1,\"friends\":[\"" + rival.get("userId") + "\"]}");
    }

    /** The logged-in user's match of a new challenge against a new rival. */
    private static JsonObject challengeMatch() throws IOException {
        // The rival is created with no email and no password, only a name.
        return challenge(EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken(),
                server.store.newUser("Contrincante", null, null));
    }

    /** The challenge game on that match. */
    private static GameChallengeActivity challengeGame(JsonObject match) {
        // setup runs the activity through create, start, resume and visible, so its fragments are
        // attached before the caller touches them.
        return Robolectric.buildActivity(GameChallengeActivity.class, GameChallengeActivity.newInstance(
                EntreTiemposApp.getInstance(), new Gson().fromJson(match, Match.class))).setup().get();
    }

    /** The main screen on the given page, as the app opens it after log-in, once the profile is refreshed. */
    private static View mainPage(MainActivity[] main, int page, BooleanSupplier refreshed) {
        // The extra makes MainActivity refresh the user's profile, and waitFor then blocks on the
        // caller's condition for that refresh.
        Intent intent = new Intent(EntreTiemposApp.getInstance(), MainActivity.class).putExtra("UPDATE_USER_PROFILE", true);
        // The array hands the activity back to the caller while the method returns the page's
        // view.
        main[0] = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the profile", refreshed);
        ViewPager pager = main[0].findViewById(R.id.main_viewpager);
        pager.setCurrentItem(page);
        // Idling after setCurrentItem lets the pager attach the page's fragment, whose view is
        // then taken from the adapter's registered fragments.
        idle();
        return ((MainActivityPagerAdapter) pager.getAdapter()).getAllRegisteredFragments().get(page).getView();
    }

    /** The player's entry in the challenge the server keeps. */
    private static JsonObject entry(long challengeId, JsonObject user) {
        for (JsonElement friend : server.store.challenges.get(challengeId).getAsJsonArray("friends")) {
            // The ids are compared as JSON values, so the server's id must have the same JSON type
            // as the user's userId.
            if (friend.getAsJsonObject().get("id").equals(user.get("userId"))) {
                return friend.getAsJsonObject();
            }
        }
        // Throwing instead of returning null makes a missing player fail the test right here.
        throw new AssertionError("not in the challenge");
    }

    @Test
    public void randomChallengeFromThePackShopPlayedToTheEnd() {
        JsonObject me = logInNewUser("Retador");
        server.store.newUser("Rival al azar", null, null);
        // The multiplayer extra makes the shop's pack button start MultiplayerGameActivity instead
        // of a game, as the next assertion checks.
        Intent shopIntent = new Intent(EntreTiemposApp.getInstance(), PackShopActivity.class).putExtra("multiplayer", true);
        PackShopActivity shop = Robolectric.buildActivity(PackShopActivity.class, shopIntent).setup().get();
        // The shop adds its packs as support fragments tagged normalPack plus an index once they
        // have loaded, so this waits for the first one.
        waitFor("the packs", () -> shop.getSupportFragmentManager().findFragmentByTag("normalPack0") != null);
        shop.getSupportFragmentManager().findFragmentByTag("normalPack0").getView().findViewById(R.id.pack_button).performClick();

        Intent picker = started(shop);
        assertEquals(MultiplayerGameActivity.class.getName(), picker.getComponent().getClassName());
        MultiplayerGameActivity multiplayer = Robolectric.buildActivity(MultiplayerGameActivity.class, picker).setup().get();
        multiplayer.findViewById(R.id.random_button).performClick();
        // Pressing random must show the first random avatar before the challenge is sent.
        assertEquals(View.VISIBLE, multiplayer.findViewById(R.id.friend_avatar_random_1).getVisibility());
        multiplayer.findViewById(R.id.activityFriends_multiplayer).performClick();

        Intent gameIntent = started(multiplayer);
        assertEquals(GameChallengeActivity.class.getName(), gameIntent.getComponent().getClassName());
        GameChallengeActivity game = Robolectric.buildActivity(GameChallengeActivity.class, gameIntent).setup().get();
        long challengeId = game.getMatch().getChallenge().getId();
        // The server's challenge holds exactly the challenger and the random rival.
        assertEquals(2, server.store.challenges.get(challengeId).getAsJsonArray("friends").size());
        screenshot(game, "challenge-game");

        String score = playToTheEnd(game, game.getMatch(), CHALLENGE_GAME);
        // The result is saved asynchronously, so this waits until the challenger's entry has
        // points.
        waitFor("the result", () -> entry(challengeId, me).has("points"));
        assertEquals(score, entry(challengeId, me).get("points").getAsString());
        Intent home = started(game);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // the main screen reloads the profile the match changed
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_UPDATE_USER_PROFILE, false));
        assertTrue(game.isFinishing());
        // Handing the game's RESULT_CANCELED back to the multiplayer screen makes that screen
        // finish too.
        shadowOf(multiplayer).receiveResult(gameIntent, Activity.RESULT_CANCELED, null);
        assertTrue(multiplayer.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void quickChallengeOfAFriendPlayedToTheEnd() {
        JsonObject me = logInNewUser("Quique Rapido");
        JsonObject friend = server.store.newUser("Fede Amigo", null, null);
        JsonArray friends = new JsonArray();
        friends.add(server.store.friend(friend));
        // what a Facebook log-in brings
        me.add("friends", friends);
        // With these two fields on the server's user, the refreshed profile reports a linked
        // account, which the page's quick challenges depend on.
        me.addProperty("FBLinked", true);

        MainActivity[] main = new MainActivity[1];
        // Page 1 is Challenges, and the wait lasts until the refreshed profile shows the linked
        // flag.
        RecyclerView quick = mainPage(main, 1, () -> EntreTiemposApp.getInstance().getUserService()
                .getCurrentUser().getUserData().isFacebookLinked()).findViewById(R.id.quick_challenge_rv);
        // The quick-challenge rows are bound only after frames are drawn, so waitForScreen moves
        // the clock until row 0 exists.
        waitForScreen("the quick challenges", () -> quick.findViewHolderForAdapterPosition(0) != null);
        // The row shows only the friend's first name.
        assertEquals("Fede", text(quick.findViewHolderForAdapterPosition(0).itemView, R.id.home_quick_name_adapter_tx));
        quick.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent gameIntent = started(main[0]);
        assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        // A quick challenge opens the plain GameActivity, with the match still marked as coming
        // from a challenge.
        assertTrue(game.getMatch().isFromChallenge());
        long challengeId = game.getMatch().getChallenge().getId();
        // Before any card is placed, the first card of the set must sit in the centre.
        assertCentreCard(game, game.getMatch().getCardSet().getCards().get(0));
        screenshot(game, "friend-challenge-game");
        String score = playToTheEnd(game, game.getMatch(), GAME);
        waitFor("the result", () -> entry(challengeId, me).has("points"));
        assertEquals(score, entry(challengeId, me).get("points").getAsString());
        // the friend finds it among the open matches
        assertEquals(challengeId, server.store.openChallengeMatches(friend.get("userId").getAsLong()).get(0)
                .getAsJsonObject("challenge").get("id").getAsLong());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pendingChallengeOpenedFromHomeAndPlayed() throws IOException {
        JsonObject me = logInNewUser("Dora Desafiada");
        JsonObject rival = server.store.newUser("Ramiro Rival", null, null);
        String rivalToken = server.store.issueToken(rival);
        // The rival challenges her over HTTP, as a second phone would.
        JsonObject rivalMatch = challenge(rivalToken, me);
        long challengeId = rivalMatch.getAsJsonObject("challenge").get("id").getAsLong();
        // The rival's result is saved first, 700 points in 30 seconds, so the dialog can show the
        // rival's score next to her empty one.
        send("PUT", "matches/" + rivalMatch.get("id"), rivalToken, "{\"matchId\":\"" + rivalMatch.get("id")
                + "\",\"time\":30,\"points\":700,\"correct_cards\":[],\"incorrect_cards\":[],\"multipliers\":false,\"consecutives\":0}");

        MainActivity[] main = new MainActivity[1];
        // Page 0 is Home, and the always-true condition means no profile wait.
        RecyclerView pending = mainPage(main, 0, () -> true).findViewById(R.id.challenge_pending_rv);
        waitForScreen("the pending challenge", () -> pending.getChildCount() == 1);
        pending.getChildAt(0).performClick();
        // The pending challenge opens as a framework fragment tagged DialogChallengeFragment.
        waitFor("the challenge", () -> main[0].getFragmentManager().findFragmentByTag("DialogChallengeFragment") != null);
        View view = main[0].getFragmentManager().findFragmentByTag("DialogChallengeFragment").getView();
        assertEquals("Ramiro Rival te desafió", text(view, R.id.dialog_challenge_pending_title));
        assertEquals("Abierto", text(view, R.id.dialogChallenge_stateTextView));
        // For a challenge made moments ago, the countdown's hour field reads 23.
        assertEquals("23", text(view, R.id.dialogChallenge_hoursTextView));
        RecyclerView players = view.findViewById(R.id.dialog_ranking_rv);
        assertEquals("700", text(players.getChildAt(0), R.id.renking_table_adapter_points_tv));
        assertEquals("Vos", text(players.getChildAt(1), R.id.renking_table_adapter_name_tv));
        // She has not played yet, so her row, named "Vos", shows "-" in place of points.
        assertEquals("-", text(players.getChildAt(1), R.id.renking_table_adapter_points_tv));

        view.findViewById(R.id.dialog_challenge_pending_btn).performClick();
        Intent gameIntent = started(main[0]);
        assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());
        // Pressing play must close the dialog and clear the static flag that tutorialSeen also
        // resets.
        assertFalse(DialogChallengeFragment.isDialogOpen);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        assertEquals(challengeId, game.getMatch().getChallenge().getId());
        List<Card> cards = game.getMatch().getCardSet().getCards();
        assertCentreCard(game, cards.get(0));
        // This card is placed on its correct side, so the counter reaches 1 and the new card
        // becomes the centre.
        place(game, GAME, cards.get(1).getDate().compareTo(cards.get(0).getDate()) <= 0);
        assertEquals("1", text(game, R.id.gameStatus_actionbar_correct_cards));
        assertCentreCard(game, cards.get(1));
        // the next card on the wrong side: a heart goes, and the wrong card leaves the board
        place(game, GAME, cards.get(2).getDate().compareTo(cards.get(1).getDate()) > 0);
        assertEquals("1", text(game, R.id.gameStatus_actionbar_correct_cards));
        // Losing a heart shows as heart 3 no longer activated.
        assertFalse(game.findViewById(R.id.gameStatusFragment_heart3ImageView).isActivated());
        assertCentreCard(game, cards.get(1));
        // The score is read before leaving so it can be matched against what the server saves.
        String score = text(game, R.id.gameStatusFragment_scoreTextView);
        // she leaves the match: it is saved with her points, and the challenge closes
        game.findViewById(R.id.gameStatus_closeImageView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Status "0" on the server's challenge is awaited as the sign that her save closed it.
        waitFor("the result", () -> "0".equals(server.store.challenges.get(challengeId).get("status").getAsString()));
        assertEquals(score, entry(challengeId, me).get("points").getAsString());
        // The rival's 700 points win the challenge.
        assertTrue(entry(challengeId, rival).get("isWinner").getAsBoolean());
    }

    @Test
    public void leftOfTheCentreCardMeansEarlier() throws IOException {
        logInNewUser("Reglas");
        JsonObject rival = server.store.newUser("Otro", null, null);
        JsonObject match = challenge(EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken(), rival);
        // the deal: 1986 in the centre, then 1950 and 2010
        JsonArray cards = match.getAsJsonObject("cardSet").getAsJsonArray("cards");
        JsonArray deal = new JsonArray();
        // Cards are taken by date prefix in this order. Every card whose date starts with a prefix
        // is kept, so "1950" takes any card dated in that year.
        for (String year : new String[]{"1986-06-22", "1950", "2010"}) {
            for (JsonElement card : cards) {
                if (card.getAsJsonObject().get("date").getAsString().startsWith(year)) {
                    deal.add(card);
                }
            }
        }
        match.getAsJsonObject("cardSet").add("cards", deal);
        Match dealt = new Gson().fromJson(match, Match.class);
        List<MediaPlayer> players = new ArrayList<>();
        // The listener records every MediaPlayer the screen creates, so the end of the test can
        // check each one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<GameChallengeActivity> controller = Robolectric.buildActivity(GameChallengeActivity.class,
                GameChallengeActivity.newInstance(EntreTiemposApp.getInstance(), dealt)).setup();
        // recreated (e.g. on a configuration change), the screen holds one board and one status panel
        controller.recreate();
        GameChallengeActivity game = controller.get();
        // After recreate there must be exactly one child in each frame, with no second fragment
        // added on top.
        assertEquals(1, ((ViewGroup) game.findViewById(R.id.gameChallengeActivity_gameStatusFrame)).getChildCount());
        assertEquals(1, ((ViewGroup) game.findViewById(R.id.gameChallengeActivity_gameContentFrame)).getChildCount());

        // a quick tap on the card to place starts no drag: no drag shadow is made
        ReflectionHelpers.setStaticField(GameChallengeContentFragment.class, "mDraggableCardShadow", null);
        View card = game.findViewById(R.id.fragment_game_challenge_content_new_card);
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up follows 50 ms after the down, too soon for a held press.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ReflectionHelpers.getStaticField(GameChallengeContentFragment.class, "mDraggableCardShadow"));

        // 1950 dropped left of 1986 is correct: the counter becomes 1 and heart 3 stays activated.
        place(game, CHALLENGE_GAME, true);
        assertEquals("1", text(game, R.id.gameStatus_actionbar_correct_cards));
        assertTrue(game.findViewById(R.id.gameStatusFragment_heart3ImageView).isActivated());

        // the year of the wrong card stays on the screen for a second: counted every 100 ms
        View year = game.findViewById(R.id.fecha_container);
        int[] seen = {0};
        for (int t = 100; t <= 2000; t += 100) {
            // Twenty checks are posted at 100 to 2000 ms before the placement; place runs the
            // looper for over two seconds, so each check samples the year's alpha during it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> seen[0] += year.getAlpha() == 1f ? 1 : 0, t);
        }
        // 2010 dropped left of 1986 is wrong, so the counter stays 1 and a heart is lost.
        place(game, CHALLENGE_GAME, true);
        // At least 8 of the 20 samples, about 800 ms, must find the year fully opaque.
        assertTrue("shown " + seen[0], seen[0] >= 8);
        assertEquals("1", text(game, R.id.gameStatus_actionbar_correct_cards));
        assertFalse(game.findViewById(R.id.gameStatusFragment_heart3ImageView).isActivated());
        // The year container shows the wrong card's year.
        assertEquals("2010", text(game, R.id.fecha_valor));
        // the centre card stays whole on the board after the wrong card
        View centre = ((RecyclerView) game.findViewById(R.id.fragment_game_challenge_content_rv)).getChildAt(1);
        Rect shown = new Rect();
        assertTrue(centre.getGlobalVisibleRect(shown));
        assertEquals(centre.getHeight(), shown.height());

        // leaving the screen frees every sound it made
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            // Each player must reach END, the state a released MediaPlayer is in.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void backDuringTheTutorialLeavesTheGame() throws IOException {
        logInNewUser("Novata");
        EntreTiemposApp.getInstance().getSharedPreferencesService().save("com.lateralview.entretiempos.SHOW_TUTORIAL", true);
        // With SHOW_TUTORIAL set back to true, the challenge screen opens with the tutorial
        // showing.
        GameChallengeActivity game = challengeGame(challengeMatch());
        game.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void restartOpensTheNewGameAlone() throws IOException {
        logInNewUser("Repite");
        GameChallengeActivity game = challengeGame(challengeMatch());
        // This endMatch call must start GameActivity and finish the challenge screen.
        game.endMatch(null, true, false);
        assertEquals(GameActivity.class.getName(), started(game).getComponent().getClassName());
        assertTrue(game.isFinishing());
        // started consumed the GameActivity intent, so a null here means no second activity was
        // started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aFailedSaveIsSentAgainLater() throws Exception {
        logInNewUser("Sin Guardar");
        JsonObject match = challengeMatch();
        // a match the server no longer has: saving it fails
        match.addProperty("id", 999999);
        GameChallengeActivity game = challengeGame(match);
        game.findViewById(R.id.gameStatus_closeImageView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The first save attempt is awaited before any counting starts.
        waitFor("the save", () -> server.requests.contains("PUT matches/999999"));
        Thread.sleep(500);
        idle();
        Thread.sleep(500);
        // For about a second, with the looper idled in between, no second PUT is sent, so the
        // resend is not immediate.
        assertEquals(1, Collections.frequency(server.requests, "PUT matches/999999"));
        // Moving the looper clock three seconds lets the delayed resend fire, and the wait then
        // expects exactly two PUTs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the save sent again", () -> Collections.frequency(server.requests, "PUT matches/999999") == 2);
    }
}
