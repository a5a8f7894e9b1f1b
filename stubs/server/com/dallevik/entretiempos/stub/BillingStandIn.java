package com.dallevik.entretiempos.stub;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Google Play's billing service (In-app Billing v3), the binder the host hands to the
 * app's bind of com.android.vending.billing.InAppBillingService.BIND: it takes no payment, so a
 * buy is answered BILLING_UNAVAILABLE (nothing is paid) and nothing is owned. It keeps the owned,
 * unconsumed purchases (purchase token to purchase data) for getPurchases and consumePurchase.
 */
public class BillingStandIn extends IInAppBillingService.Stub {

    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Owned purchases not consumed yet: purchase token to Play's purchase data JSON. */
    protected final Map<String, String> mOwned = new LinkedHashMap<>();

    /** Answers the app's bind of Play's billing service with this stand-in (the host's part). */
    public BillingStandIn answerBind() {
        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(PACKAGE, "com.google.android.finsky.billing.iab.InAppBillingService"), this);
        return this;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (String purchase : mOwned.values()) {
            data.add(purchase);
            items.add(JsonParser.parseString(purchase).getAsJsonObject().get("productId").getAsString());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
