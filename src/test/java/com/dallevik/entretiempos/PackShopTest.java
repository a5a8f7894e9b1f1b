/*
 * Robolectric tests for the pack shop: each logs in a fresh account, may change its record on the
 * server, opens the shop and waits for the pack fragments, then taps packs and the dialogs they
 * open. Views are found inside each pack's fragment by tag, since the packs share view ids, and
 * dialogs are found by tag as well. Outcomes are checked on screen, in the intent the shop starts
 * and in the server's user or match records. The last tests stop, restore or recreate the shop, or
 * make a server call fail, and check that its loading and countdown still end.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.stub.GameServer;
import com.dallevik.entretiempos.ui.activity.GameActivity;
import com.dallevik.entretiempos.ui.activity.PackShopActivity;
import com.dallevik.entretiempos.ui.activity.StoreActivity;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 9, 8 and the start of 7 from the pack shop (packs: 0 free, 1 for 50 coins, 2 for 150; a new
 * user has 100 coins and 5 daily matches): buying a pack, starting a single match up to the game
 * screen, and a match for coins once the daily ones are used up.
 */
public class PackShopTest extends AppTestCase {

    @Before
    public void fresco() {
        // Runs before each test; SoLoader's test mode keeps it from loading native libraries.
        SoLoader.setInTestMode();
    }

    /**
     * Returns once the fragment for pack 2 exists; tests read packs 0 to 2 only after this.
     */
    private static PackShopActivity openShop() {
        PackShopActivity shop = Robolectric.buildActivity(PackShopActivity.class).setup().get();
        waitFor("the packs", () -> shop.getSupportFragmentManager().findFragmentByTag("normalPack2") != null);
        return shop;
    }

    /**
     * Each pack is a fragment tagged normalPack plus its index, and the packs share view ids, so
     * the lookup starts from that fragment's view.
     */
    private static View pack(PackShopActivity shop, int index, int id) {
        return shop.getSupportFragmentManager().findFragmentByTag("normalPack" + index).getView().findViewById(id);
    }

    private static String price(PackShopActivity shop, int index) {
        return ((TextView) pack(shop, index, R.id.normal_pack_price)).getText().toString();
    }

    /**
     * Waits for a dialog with this tag that is not old: some dialogs reuse a tag, and passing the
     * previous one keeps a dismissed instance from being returned; null accepts any.
     */
    private static DialogFragment dialog(PackShopActivity shop, String tag, DialogFragment old) {
        waitFor(tag, () -> shop.getFragmentManager().findFragmentByTag(tag) != null
                && shop.getFragmentManager().findFragmentByTag(tag) != old);
        return (DialogFragment) shop.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The one-element array carries the popped intent out of the lambda, which can't assign a
     * local.
     */
    private static Intent started(PackShopActivity shop) {
        Intent[] intent = new Intent[1];
        waitFor("a started activity", () -> (intent[0] = shadowOf(shop).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void buysAPackWithCoins() {
        JsonObject user = logInNewUser("buyer");
        PackShopActivity shop = openShop();
        TextView coins = shop.findViewById(R.id.pack_shop_coins_amount);
        // A new user starts with 100 coins; the free pack 0 shows JUGAR instead of a price and
        // pack 1 shows 50.
        assertEquals("100", coins.getText().toString());
        assertEquals("JUGAR", price(shop, 0));
        assertEquals("50", price(shop, 1));

        // from the pack's details
        pack(shop, 1, R.id.normal_pack_image).performClick();
        DialogFragment detail = dialog(shop, "DialogPackDetail", null);
        assertEquals("Copa América", ((TextView) detail.getView().findViewById(R.id.dialogPackDetail_PackTitle)).getText());
        detail.getView().findViewById(R.id.dialogPackDetail_mainButton).performClick();
        // Buying pack 1 leaves 100 − 50 = 50 coins, shown on screen, in the server record and in
        // the app's stored user.
        waitFor("the purchase", () -> "50".contentEquals(coins.getText()));
        // The bought pack's button now reads JUGAR, in the dialog and on the shop.
        assertEquals("JUGAR", ((TextView) detail.getView().findViewById(R.id.dialogPackDetail_mainButtonTextView)).getText());
        assertEquals("JUGAR", price(shop, 1));
        assertEquals(50, user.get("coins").getAsLong());
        assertEquals(50, EntreTiemposApp.getInstance().getUserService().getCurrentUser().getUserData().getCoins());
        detail.dismiss();

        // 150 coins are too many: the buy-coins dialog leads to the store
        pack(shop, 2, R.id.pack_button).performClick();
        // The buy-coins dialog comes under the same tag as the detail dialog, so detail is passed
        // to skip the dismissed one.
        DialogFragment buyCoins = dialog(shop, "DialogPackDetail", detail);
        assertEquals("¡Ups! Ya no te quedan monedas",
                ((TextView) buyCoins.getView().findViewById(R.id.dialog_buy_coins_HighWeightText)).getText());
        buyCoins.getView().findViewById(R.id.go_to_store_btn).performClick();
        assertEquals(StoreActivity.class.getName(), started(shop).getComponent().getClassName());
        // Nothing is charged: 150 is more than the 50 coins left.
        assertEquals(50, user.get("coins").getAsLong());

        // the shop shows the bought pack as the user's on the next visit
        assertEquals("JUGAR", price(openShop(), 1));
    }

    @Test
    public void startsASingleMatch() {
        JsonObject user = logInNewUser("player");
        PackShopActivity shop = openShop();
        pack(shop, 0, R.id.pack_button).performClick();

        // The free pack starts the game directly, with the match as JSON in EXTRA_MATCH.
        Intent game = started(shop);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        Match match = new Gson().fromJson(game.getStringExtra(GameActivity.EXTRA_MATCH), Match.class);
        assertEquals(1, match.getCardSet().getId());
        // Card set 1 has 12 cards, each dated as a four-digit year, month, day, a T, then hours,
        // minutes and seconds, with no zone or fraction.
        assertEquals(12, match.getCardSet().getCards().size());
        for (Card card : match.getCardSet().getCards()) {
            assertTrue(card.getDate(), card.getDate().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        }
        // The server keeps the started match with status "2".
        assertEquals("2", server.store.matches.get(match.getId()).get("status").getAsString());
        // Starting uses one of the five daily matches: 5 − 1 = 4.
        assertEquals(4, user.get("daily_matches").getAsLong());
    }

    @Test
    public void outOfDailyMatchesPlaysForCoins() {
        JsonObject user = logInNewUser("tired");
        // No daily matches left, so the free pack opens the all-played dialog instead of a game.
        user.addProperty("daily_matches", 0);
        PackShopActivity shop = openShop();

        pack(shop, 0, R.id.pack_button).performClick();
        DialogFragment allPlayed = dialog(shop, "DialogAllMatchesPlayedFragment", null);
        // The countdown is the server's wait (405), with the dialog's 2 s margin at most
        String[] wait = allPlayed.getArguments().getString("EXTRA_TIME").split(":");
        // EXTRA_TIME is hours:minutes:seconds; for example "00:30:00" gives 0·3600 + 30·60 + 0 =
        // 1800 s, and a shown 30 min 1 s is 1801, within the 2 s allowed.
        long waitSeconds = Long.parseLong(wait[0]) * 3600 + Long.parseLong(wait[1]) * 60 + Long.parseLong(wait[2]);
        long shown = Long.parseLong(((TextView) allPlayed.getView().findViewById(R.id.dialogAllMatchesPlayed_minutesTextView)).getText().toString()) * 60
                + Long.parseLong(((TextView) allPlayed.getView().findViewById(R.id.dialogAllMatchesPlayed_secondsTextView)).getText().toString());
        assertTrue(shown + " shown for " + waitSeconds, shown >= waitSeconds && shown <= waitSeconds + 2);
        // Playing anyway starts the game and costs 100 − 90 = 10 coins.
        allPlayed.getView().findViewById(R.id.dialogAllMatchesPlayed_mainActionLayout).performClick();
        assertEquals(GameActivity.class.getName(), started(shop).getComponent().getClassName());
        assertEquals(90, user.get("coins").getAsLong());

        // without the coins the server refuses (407): the buy-coins dialog leads to the store
        user.addProperty("coins", 5);
        pack(shop, 0, R.id.pack_button).performClick();
        // Passes the first all-played dialog so the wait finds the new one for this tap.
        dialog(shop, "DialogAllMatchesPlayedFragment", allPlayed).getView()
                .findViewById(R.id.dialogAllMatchesPlayed_mainActionLayout).performClick();
        dialog(shop, "DialogBuyCoinsFragment", null).getView().findViewById(R.id.go_to_store_btn).performClick();
        assertEquals(StoreActivity.class.getName(), started(shop).getComponent().getClassName());
        // The refused attempt charges nothing.
        assertEquals(5, user.get("coins").getAsLong());
    }

    @Test
    public void packsArrivingInTheBackgroundAreShownOnReturn() {
        logInNewUser("away");
        ActivityController<PackShopActivity> controller = Robolectric.buildActivity(PackShopActivity.class).setup();
        // The shop is stopped and its state saved before the packs arrive, so they land while it
        // is in the background.
        controller.pause().stop().saveInstanceState(new Bundle());
        PackShopActivity shop = controller.get();
        waitFor("the packs", () -> shop.getSupportFragmentManager().findFragmentByTag("normalPack2") != null);
        // Back in the foreground, the packs must be shown with pack 1 at 50 coins.
        controller.start().resume();
        assertEquals("50", price(shop, 1));
    }

    @Test
    public void aFailedListOfOwnedPacksEndsTheLoading() {
        JsonObject user = logInNewUser("unlucky");
        // Request key for the user's owned card sets, built with the user's id, made to fail with
        // an error 500.
        String owned = "GET users/" + user.get("userId").getAsLong() + "/cardSets";
        server.overrides.put(owned, new GameServer.ApiError(500, 500, "Unavailable"));
        try {
            Robolectric.buildActivity(PackShopActivity.class).setup();
            // Right after setup the latest dialog is the loading one; it must close and a
            // server-error toast appear although the owned packs failed.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor("the loading to end", () -> !loading.isShowing());
            assertEquals("Hubo un error en el servidor, por favor intente luego.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Removed so later tests get normal answers.
            server.overrides.remove(owned);
        }
    }

    @Test
    public void allPlayedCountdownEndsQuietlyAfterTheScreenTurns() {
        // Sets daily_matches to 0 on the logged-in user's record, so the free pack opens the
        // all-played dialog.
        logInNewUser("turner").addProperty("daily_matches", 0);
        ActivityController<PackShopActivity> controller = Robolectric.buildActivity(PackShopActivity.class).setup();
        waitFor("the packs", () -> controller.get().getSupportFragmentManager().findFragmentByTag("normalPack0") != null);
        pack(controller.get(), 0, R.id.pack_button).performClick();
        dialog(controller.get(), "DialogAllMatchesPlayedFragment", null);
        // Destroys the shop and builds a new one from its saved state, with the dialog restored.
        controller.recreate();
        // the countdown, now the new dialog's alone, runs out and closes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // After the main looper's clock moves 31 minutes the countdown has run out and the
        // restored dialog is gone.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("DialogAllMatchesPlayedFragment"));
    }
}
