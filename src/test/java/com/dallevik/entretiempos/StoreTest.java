/*
 * Exercises StoreActivity as opened from Home's store button, with billing answered by
 * BillingStandIn or by PaidBilling, which returns a buy intent carrying purchase data. openStore
 * builds MainActivity, clicks the store button, keeps the started intent in mOpened and waits for
 * three product rows. One test checks the listed product, and checks that a buy without a buy
 * intent sends nothing and leaves Home alone. The other test replays the purchase through
 * onActivityResult and follows the verification, the added coins, the success dialog and Home's
 * coin count.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dallevik.entretiempos.stub.BillingStandIn;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.StoreActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the coin store and its purchase through Google Play billing. */
public class StoreTest extends AppTestCase {

    /** The test's switch: billing that takes the payment, so a buy gets Play's purchase data back. */
    static class PaidBilling extends BillingStandIn {
        /**
         * Builds the purchase JSON for the sku and records it in mOwned under its token. It then
         * wraps the JSON in a PendingIntent, and the test later replays that PendingIntent's saved
         * intent as the buy screen's result.
         */
        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                                String developerPayload) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("orderId", "GPA.1234-" + sku);
            purchase.addProperty("packageName", packageName);
            purchase.addProperty("productId", sku);
            purchase.addProperty("purchaseTime", System.currentTimeMillis());
            purchase.addProperty("purchaseState", 0);
            purchase.addProperty("developerPayload", developerPayload);
            purchase.addProperty("purchaseToken", "token-" + sku);
            mOwned.put("token-" + sku, purchase.toString());
            Intent paid = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString());
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    paid, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    /**
     * openStore sets these fields, and the tests use them to hand the store's result back to the
     * main screen.
     */
    private MainActivity mMain;
    private Intent mOpened;

    /** The store as Home's store button opens it. */
    private StoreActivity openStore() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        mMain.findViewById(R.id.home_store_ll).performClick();
        mOpened = shadowOf(mMain).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, mOpened).setup().get();
        RecyclerView list = store.findViewById(R.id.store_rv);
        // Three children means every product row is bound, and the row positions used below rely
        // on that.
        waitFor("the products", () -> list.getChildCount() == 3);
        return store;
    }

    private static View row(Activity store, int position) {
        return ((RecyclerView) store.findViewById(R.id.store_rv)).getChildAt(position);
    }

    @Test
    public void listsTheProductsAndAnUnpaidBuyBuysNothing() {
        JsonObject user = logInNewUser("storeunpaid");
        new BillingStandIn().answerBind();
        StoreActivity store = openStore();
        assertEquals("500 monedas", ((TextView) row(store, 1).findViewById(R.id.store_item_title_tv)).getText().toString());
        // Row 1 is the 500-coin product, priced 59,00 in the store's format.
        assertEquals("$ 59,00", ((TextView) row(store, 1).findViewById(R.id.store_item_price_tv)).getText().toString());

        row(store, 1).performClick();
        idle();
        // No intent sender request means the buy screen never opened, so no verification is posted
        // and the user keeps 100 coins.
        assertNull(shadowOf(store).getLastIntentSenderRequest());
        assertFalse(server.requests.contains("POST Consumables/playstoreVerification"));
        assertEquals(100, user.get("coins").getAsInt());

        // Closed unpaid, the main screen reloads nothing
        int requests = server.requests.size();
        store.onBackPressed();
        shadowOf(mMain).receiveResult(mOpened, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void aPaidBuyIsVerifiedAndAddsTheCoins() {
        JsonObject user = logInNewUser("storepaid");
        new PaidBilling().answerBind();
        StoreActivity store = openStore();

        row(store, 1).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(store).getLastIntentSenderRequest();
        // Play's buy screen answers with the purchase
        Intent paid = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(store).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, paid);

        // The 100 coins held before plus the 500 bought make 600 once the server has verified the
        // purchase.
        waitFor("the coins", () -> user.get("coins").getAsInt() == 600);
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog finishes the store with RESULT_OK. Passed back to
        // MainActivity, that result leads Home to show 600 coins.
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        shadowOf(mMain).receiveResult(mOpened, Activity.RESULT_OK, shadowOf(store).getResultIntent());
        TextView coins = mMain.findViewById(R.id.home_coins_tx);
        waitFor("Home's new coins", () -> coins.getText().toString().equals("600"));
    }
}
