/*
 * A store screen that lists products fetched from the backend and buys them through the Google
 * Play in-app billing service. onCreate binds to the billing service, whose connection callbacks
 * set and clear mBillingService, then builds the list and requests the products. Tapping a product
 * consumes every purchase the account still owns and starts the Play buy flow with request code
 * 1001. onActivityResult parses the returned purchase, consumes it and reports it to the backend;
 * a successful report shows a dialog whose button finishes the screen with RESULT_OK.
 */
package com.dallevik.entretiempos.ui.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.GooglePlayProduct;
import com.dallevik.entretiempos.domain.model.Store;
import com.dallevik.entretiempos.infraestructure.request.PurchaseRequest;
import com.dallevik.entretiempos.infraestructure.request.StoreRequest;
import com.dallevik.entretiempos.ui.adapter.StoreAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends BaseActivity {

    static final String TAG = "StoreActivity";
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every billing call
     * below goes through it.
     */
    private IInAppBillingService mBillingService;
    private RecyclerView mStore;
    /**
     * The adapter holds this same list, so product updates replace its contents in place and never
     * the reference.
     */
    private List<Store> mProducts = new ArrayList<>();
    private StoreAdapter mItemStoreAdapter;
    private Intent mServiceIntent;
    private final String mTestProductID = "android.test.purchased";
    private CurrentUser mCurrentUser;
    /**
     * Set only once the backend accepts a purchase; finish() reads it to return RESULT_OK.
     */
    private boolean mPurchaseSuccessful = false;
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * The billing API's success value for RESPONSE_CODE in its result bundles.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_activity);

        setupDefaultActionBar(true, getString(R.string.store_activity_action_bar));

        // The intent is limited to the Play Store package so the bind reaches only that package's
        // billing service.
        mServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        mServiceIntent.setPackage("com.android.vending");
        bindService(mServiceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();

        initializeControls();
        getStoreProducts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code passed to startIntentSenderForResult in the item listener, so
        // only results of the buy flow are handled here.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                GooglePlayProduct googlePlayProduct = new Gson().fromJson(purchaseData, GooglePlayProduct.class);
                if(googlePlayProduct != null) {
                    try {
                        // Consuming right away makes the same product purchasable again; the
                        // purchase is reported to the backend whether or not consumption threw.
                        mBillingService.consumePurchase(3, getPackageName(), googlePlayProduct.getPurchaseToken());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    sendPurchase(googlePlayProduct);
                }
            }
        }
    }

    private void initializeControls(){
        mStore = (RecyclerView) findViewById(R.id.store_rv);
        mStore.setHasFixedSize(true);
        mStore.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mItemStoreAdapter = new StoreAdapter(mProducts, mStoreItemListener);
        mStore.setAdapter(mItemStoreAdapter);

    }

    /**
     * Consumes a single purchase by its token with version 3 of the billing API; a RemoteException
     * is only logged.
     */
    private void consumePurchase(String purchaseToken) {
        try {
            mBillingService.consumePurchase(3, getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An unbind happens only while connected, which relies on mBillingService being set by
        // onServiceConnected.
        if (mBillingService != null) {
            unbindService(mServiceConn);
        }
    }


    private StoreAdapter.OnItemClickListener mStoreItemListener = new StoreAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Store item) {
            // Consume previously owned purchases before starting a new one
            Bundle ownedItems = null;
            try {
                // Lists the account's owned "inapp" purchases; each one is consumed below so
                // nothing owned is left to block a new purchase.
                ownedItems = mBillingService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // Each entry is a purchase JSON string; an entry whose purchaseToken cannot be
                    // read is logged and skipped while the rest are still consumed.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        try {
                            JSONObject json = new JSONObject(purchaseData);
                            String token = json.getString("purchaseToken");
                            consumePurchase(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Bundle buyIntentBundle = null;

            try {
                // The user's access token goes in as the developer payload, so it comes back in
                // the purchase data and sendPurchase forwards it as developerPayload.
                buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), item.getIdPlayStore(), "inapp", mCurrentUser.getAccessToken());
                int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        // The flow opens with request code 1001, an empty fill-in intent and zero
                        // flags; its outcome arrives in onActivityResult.
                        startIntentSenderForResult(buyIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Consumo el servicio para obtener los productos de la tienda.
     */
    private void getStoreProducts(){
        Bundle bundle = new Bundle();
        // The token comes from mUserService, while the rest of this class reads it from
        // mCurrentUser.
        String mAccessToken = mUserService.getCurrentUser().getAccessToken();
        bundle.putString("token", mAccessToken);

        StoreRequest storeRequest = new StoreRequest(bundle,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A TypeToken is needed so Gson builds a List of Store objects rather than
                        // untyped maps.
                        Type listType = new TypeToken<List<Store>>(){}.getType();
                        List<Store> storeProducts = new Gson().fromJson(response.toString(), listType);

                        // A null or empty response leaves the current list unchanged instead of
                        // clearing it.
                        if(storeProducts != null && !storeProducts.isEmpty()){
                            mProducts.clear();
                            mProducts.addAll(storeProducts);
                            mItemStoreAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors with no body are ignored; a body is parsed into EntretiemposError for the
                // base handler, and any parsing failure is swallowed.
                if (error.networkResponse != null && error.networkResponse.data != null){
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseJsonEntretiemposErrorHandler(entretiemposError);
                    }
                    catch (Exception e) {
                    }

                }
            }
        });

        EntreTiemposApp.getInstance().addToRequestQueue(storeRequest);
    }

    /**
     * Copies each field of the Play purchase into the request bundle along with the user's token,
     * then queues a PurchaseRequest on the app's request queue.
     */
    private void sendPurchase(GooglePlayProduct purchase) {

        Bundle bundle = new Bundle();
        bundle.putString("token", mCurrentUser.getAccessToken());
        bundle.putLong("purchaseTime", purchase.getPurchaseTime());
        bundle.putString("purchaseToken", purchase.getPurchaseToken());
        bundle.putString("orderId", purchase.getOrderId());
        bundle.putString("packageName", purchase.getPackageName());
        bundle.putString("developerPayload", purchase.getDeveloperPayload());
        bundle.putString("productId", purchase.getProductId());
        bundle.putLong("purchaseState", purchase.getState());


        PurchaseRequest purchaseRequest = new PurchaseRequest(bundle,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mPurchaseSuccessful = true;
                        // The dialog's button calls finish(), which sees mPurchaseSuccessful and
                        // returns RESULT_OK.
                        showSuccessPurchaseDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null){
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseJsonEntretiemposErrorHandler(entretiemposError);
                    }
                    catch (Exception e) {
                    }

                }
            }
        });
        EntreTiemposApp.getInstance().addToRequestQueue(purchaseRequest);
    }

    private void showSuccessPurchaseDialog() {
        MaterialDialog.SingleButtonCallback mPositiveButtonCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                // Finishing here, after mPurchaseSuccessful was set, makes the caller receive
                // RESULT_OK.
                finish();
            }
        };

        // Show purchase success dialog
        new MaterialDialog.Builder(this).title(R.string.store_activity_dialog_success_buy_title)
                .content(R.string.store_activity_dialog_success_buy_content)
                .positiveText(R.string.store_activity_dialog_success_buy_positive)
                .onPositive(mPositiveButtonCallback).show();
    }

    @Override
    public void finish() {
        // Report a successful purchase to the calling activity
        Intent returnIntent = new Intent();
        // Without a successful purchase no result is set, and the caller gets the default result
        // instead.
        if(mPurchaseSuccessful)
            setResult(RESULT_OK,returnIntent);
        super.finish();
    }
}
