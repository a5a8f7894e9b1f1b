package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.infraestructure.service.TutorialService;
import com.dallevik.entretiempos.ui.activity.GameActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.adapter.GameCardAdapter;
import com.dallevik.entretiempos.ui.fragment.GameContentFragment;
import com.dallevik.entretiempos.util.helper.GameSessionManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Job 7 (a single match on the game screen, to the end of the match) and job 20 (the tutorial on
 * the first game), and the rules the game rests on.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends AppTestCase {

    private GameActivity mGame;
    private List<Card> mCards;
    private int mNextCard = 1;
    /** When the turn of the next card started (between the two), and the whole seconds the last dragged card took. */
    private long mTurnStartFrom;
    private long mTurnStartTo;
    private long mSeconds;

    /** Opens the game as the pack shop does: a new match of the free pack, played through GameService. */
    private GameActivity startGame() throws Exception {
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        new GameSessionManager().playSingleMatch(new JSONObject("{\"id\":1,\"price\":0}"),
                EntreTiemposApp.getInstance().getUserService().getCurrentUser(), shop, EntreTiemposApp.getInstance(), false);
        Intent[] game = new Intent[1];
        waitFor("the game to start", () -> (game[0] = shadowOf(shop).getNextStartedActivity()) != null);
        mTurnStartFrom = SystemClock.uptimeMillis();
        mGame = Robolectric.buildActivity(GameActivity.class, game[0]).setup().get();
        mTurnStartTo = SystemClock.uptimeMillis();
        mCards = mGame.getMatch().getCardSet().getCards();
        idleFor(300);
        return mGame;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View content() {
        return mGame.getFragmentManager().findFragmentByTag(GameContentFragment.TAG).getView();
    }

    private String text(int id) {
        return ((TextView) mGame.findViewById(id)).getText().toString();
    }

    private static DragEvent drag(int action, float x, float y, boolean result) throws Exception {
        return (DragEvent) DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class,
                float.class, int.class, Object.class, ClipDescription.class, ClipData.class, SurfaceControl.class,
                Class.forName("com.android.internal.view.IDragAndDropPermissions"), boolean.class)
                .invoke(null, action, x, y, 0f, 0f, 0, null, null, null, null, null, result);
    }

    /**
     * Drags the next card onto the line as a finger does, into its right place or a wrong one,
     * then waits for the card's animation (a wrong card is taken off the line at its end).
     */
    private void drag(boolean right) throws Exception {
        // the gap goes before the item at this adapter position (the last one is the end stopper)
        int position = gapFor(right);
        View root = content();
        View card = root.findViewById(R.id.fragment_game_content_new_card);
        RecyclerView line = root.findViewById(R.id.fragment_game_content_rv);
        ((LinearLayoutManager) line.getLayoutManager()).scrollToPositionWithOffset(position, line.getWidth() / 3);
        idleFor(50);
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, card.getHeight() / 2f, 0));
        idleFor(150);
        View target = line.getLayoutManager().findViewByPosition(position);
        float x = line.getX() + target.getX() + target.getWidth() * 0.25f;
        // the finger holds the card by its centre, a little below the middle of the line
        float y = line.getY() + line.getHeight() / 2f + card.getHeight() * 0.1875f;
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, x, y, false));
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, x, y, false));
        idleFor(50);
        // the turn clock ticks every 30 ms: drop when the whole seconds it counts are known
        while ((SystemClock.uptimeMillis() - mTurnStartFrom) / 1000 != (SystemClock.uptimeMillis() - mTurnStartTo - 30) / 1000) {
            idleFor(40);
        }
        mSeconds = (SystemClock.uptimeMillis() - mTurnStartFrom) / 1000;
        root.dispatchDragEvent(drag(DragEvent.ACTION_DROP, x, y, false));
        mTurnStartFrom = SystemClock.uptimeMillis();
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, x, y, true));
        mTurnStartTo = SystemClock.uptimeMillis();
        mNextCard++;
        idleFor(right ? 300 : 2000);
    }

    private static long requests(String request) {
        synchronized (server) {
            return server.requests.stream().filter(request::equals).count();
        }
    }

    private List<Card> line() {
        RecyclerView line = content().findViewById(R.id.fragment_game_content_rv);
        return ((GameCardAdapter) line.getAdapter()).getItems();
    }

    /** The adapter position before which the next card goes (right), or a wrong one. */
    private int gapFor(boolean right) {
        Card card = mCards.get(mNextCard);
        List<Card> line = line();
        int gap = line.size() - 1;
        for (int i = line.size() - 2; i > 0; i--) {
            if (line.get(i).getDate().compareTo(card.getDate()) > 0) {
                gap = i;
            }
        }
        return right ? gap : (gap == 1 ? line.size() - 1 : 1);
    }

    @Test
    public void singleMatchIsPlayedToTheEndAndSaved() throws Exception {
        JsonObject user = logInNewUser("player");
        EntreTiemposApp.getInstance().getSharedPreferencesService().save(TutorialService.SHOW_TUTORIAL, false);
        startGame();
        assertEquals(mCards.get(0).getId(), line().get(1).getId());

        // right: 100 points for the card and 5 for each second left of the 20
        drag(true);
        long points = 100 + (20 - mSeconds) * 5;
        assertEquals(String.valueOf(points), text(R.id.gameStatusFragment_scoreTextView));
        assertEquals(4, line().size());
        // wrong: the card is shown and taken off the line, and a heart goes
        drag(false);
        assertEquals(4, line().size());
        assertFalse(mGame.findViewById(R.id.gameStatusFragment_heart3ImageView).isActivated());
        assertTrue(mGame.findViewById(R.id.gameStatusFragment_heart2ImageView).isActivated());
        // the next card's clock runs on the bar
        assertTrue(((ProgressBar) content().findViewById(R.id.gameContentFragment_timeProgressBar)).getProgress() > 0);
        drag(false);
        drag(false);

        // the last heart ends the match; one card placed: continue for 25 coins
        DialogFragment dialog = (DialogFragment) mGame.getFragmentManager().findFragmentByTag("DialogGameFragment");
        View end = dialog.getDialog().findViewById(R.id.dialogGame_mainButton);
        assertEquals("¡Bien!", ((TextView) dialog.getDialog().findViewById(R.id.dialogGame_titleTextView)).getText().toString());
        assertEquals("Seguir jugando", ((TextView) dialog.getDialog().findViewById(R.id.dialogGame_mainButtonTextView)).getText().toString());
        assertEquals("25", ((TextView) dialog.getDialog().findViewById(R.id.dialogGame_coinsCostTextView)).getText().toString());
        screenshot(mGame, "game-end-dialog");
        end.performClick();
        // the button waits for the server's answer: a second tap pays nothing more
        assertFalse(end.isEnabled());
        waitFor("the match to go on", () -> !dialog.isAdded());
        assertEquals(75, user.get("coins").getAsLong());
        idleFor(300);
        assertTrue(mGame.findViewById(R.id.gameStatusFragment_heart3ImageView).isActivated());

        drag(false);
        drag(false);
        drag(false);
        DialogFragment last = (DialogFragment) mGame.getFragmentManager().findFragmentByTag("DialogGameFragment");
        assertEquals("50", ((TextView) last.getDialog().findViewById(R.id.dialogGame_coinsCostTextView)).getText().toString());
        last.getDialog().findViewById(R.id.dialogGame_closeButton).performClick();

        waitFor("the result to be saved", mGame::isFinishing);
        JsonObject match = server.store.matches.get(mGame.getMatch().getId());
        assertEquals(points, match.get("points").getAsLong());
        assertEquals(1, match.getAsJsonArray("correct_cards").size());
        assertEquals(String.valueOf(mCards.get(1).getId()), match.getAsJsonArray("correct_cards").get(0).getAsString());
        assertEquals(6, match.getAsJsonArray("incorrect_cards").size());
        assertEquals(points, user.get("points").getAsLong());
        // a match lost before placing three headlines earns a badge, shown on a toast
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Perdiste antes de ubicar tres titulares",
                ((TextView) toast.findViewById(R.id.toastNewBadge_badgeDescriptionTextView)).getText().toString());
        Intent home = shadowOf(mGame).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // the main screen reloads the profile the match changed
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_UPDATE_USER_PROFILE, false));
    }

    @Test
    public void rightCardsScoreByStreakAndMultiplierUntilTheDeckIsPlaced() throws Exception {
        logInNewUser("streak");
        EntreTiemposApp.getInstance().getSharedPreferencesService().save(TutorialService.SHOW_TUTORIAL, false);
        startGame();
        long score = 0;
        for (int i = 0; i < 5; i++) {
            drag(true);
            score += 100 + (20 - mSeconds) * 5;
        }
        assertEquals(String.valueOf(score), text(R.id.gameStatusFragment_scoreTextView));
        assertEquals("1x", text(R.id.gameStatusFragment_scoreBonusTextView));
        // the sixth in a row doubles the points, and ten in a row before a card add 100 more
        for (int streak = 5; streak < 11; streak++) {
            drag(true);
            score += ((streak / 10 + 1) * 100 + (20 - mSeconds) * 5) * 2;
            assertEquals(String.valueOf(score), text(R.id.gameStatusFragment_scoreTextView));
            assertEquals("2x", text(R.id.gameStatusFragment_scoreBonusTextView));
        }
        assertEquals(mCards.size() + 2, line().size());

        // every card placed wins the match: no more cards to continue with
        DialogFragment dialog = (DialogFragment) mGame.getFragmentManager().findFragmentByTag("DialogGameFragment");
        assertEquals("¡Ganaste!", ((TextView) dialog.getDialog().findViewById(R.id.dialogGame_titleTextView)).getText().toString());
        assertEquals("Volver al inicio", ((TextView) dialog.getDialog().findViewById(R.id.dialogGame_mainButtonTextView)).getText().toString());
    }

    @Test
    public void tutorialIsShownOnTheFirstGameOnly() throws Exception {
        logInNewUser("newcomer");
        startGame();
        ViewPager pager = mGame.findViewById(R.id.tutorial_pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertNull(mGame.getFragmentManager().findFragmentByTag(GameContentFragment.TAG));
        screenshot(mGame, "game-tutorial");
        pager.setCurrentItem(5);
        idleFor(500);
        // a tap on the last step ends the tutorial
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView step = pager.getChildAt(i).findViewById(R.id.tutorial_img);
            if (shadowOf(step.getDrawable()).getCreatedFromResId() == R.drawable.inner6) {
                step.performClick();
            }
        }
        idleFor(300);
        assertNull(mGame.findViewById(R.id.tutorial_pager));
        assertNotNull(content());
        screenshot(mGame, "game-screen");

        startGame();
        assertNull(mGame.findViewById(R.id.tutorial_pager));
        assertNotNull(content());
    }

    @Test
    public void continuingAfterTheLastCardStartsNoTurn() throws Exception {
        logInNewUser("last");
        EntreTiemposApp.getInstance().getSharedPreferencesService().save(TutorialService.SHOW_TUTORIAL, false);
        startGame();
        // a skipped card is left unplayed, so the match can be continued after the last card
        mGame.findViewById(R.id.gameStatus_powerSkipCardImageView).performClick();
        mNextCard++;
        drag(false);
        for (int i = 0; i < 7; i++) {
            drag(true);
        }
        drag(false);
        drag(false);
        DialogFragment dialog = (DialogFragment) mGame.getFragmentManager().findFragmentByTag("DialogGameFragment");
        dialog.getDialog().findViewById(R.id.dialogGame_mainButton).performClick();
        waitFor("the match to go on", () -> !dialog.isAdded());
        // no card is left: the match ends, and no turn runs out behind the end dialog
        idleFor(21000);
        assertTrue(mGame.findViewById(R.id.gameStatusFragment_heart3ImageView).isActivated());
    }

    @Test
    public void backDuringTheTutorialLeavesTheGame() throws Exception {
        logInNewUser("leaver");
        startGame();
        mGame.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(mGame.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mGame).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedResultIsSentAgainAfterAPause() throws Exception {
        logInNewUser("refused");
        EntreTiemposApp.getInstance().getSharedPreferencesService().save(TutorialService.SHOW_TUTORIAL, false);
        startGame();
        String save = "PUT matches/" + mGame.getMatch().getId();
        // the server has lost the match: it refuses the result each time
        JsonObject match;
        synchronized (server) {
            match = server.store.matches.remove(mGame.getMatch().getId());
        }
        mGame.showExitDialog();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the result", () -> requests(save) >= 1);
        long until = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, requests(save));
        // the server has it again: the next try, 3 s later, saves it
        synchronized (server) {
            server.store.matches.put(mGame.getMatch().getId(), match);
        }
        idleFor(3000);
        waitFor("the result to be saved", mGame::isFinishing);
        assertEquals(2, requests(save));
    }
}
