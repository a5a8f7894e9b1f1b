/*
 * Shows the card-pack shop. On creation it fetches every card pack, then logs in for a separate
 * token, then fetches the sets the current user owns; owned packs are marked with price 0, and one
 * NormalPackFragment per pack is built inside horizontal rows added to a container. Each pack's
 * image and button are tagged with the pack's index in the static packList, so the tap handlers
 * can map a view back to its JSON entry and keep it in selectedPack. playOrBuyPack then starts a
 * game for a price-0 pack, choosing multiplayer or a single match from the intent extra, or sends
 * a purchase request and updates the coins and the pack's button when it succeeds. All requests go
 * through the app's Volley queue, and the progress dialog shown at start is hidden at the end of
 * the chain, on an empty pack list, or in the error listeners.
 */
package com.dallevik.entretiempos.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.UserData;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.BasicLoginRequest;
import com.dallevik.entretiempos.infraestructure.request.BuyPackageRequest;
import com.dallevik.entretiempos.infraestructure.request.GetCardsRequest;
import com.dallevik.entretiempos.infraestructure.request.GetUserCardSetsRequest;
import com.dallevik.entretiempos.infraestructure.request.ProfileRequest;
import com.dallevik.entretiempos.infraestructure.request.RestConstants;
import com.dallevik.entretiempos.ui.adapter.MainActivityPagerAdapter;
import com.dallevik.entretiempos.ui.dialog.DialogBuyCoinsFragment;
import com.dallevik.entretiempos.ui.dialog.DialogPackDetail;
import com.dallevik.entretiempos.ui.fragment.NormalPackFragment;
import com.dallevik.entretiempos.util.DateUtils;
import com.dallevik.entretiempos.util.helper.GameSessionManager;
import com.dallevik.entretiempos.util.helper.PackShopActivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both NormalPackFragment listener callbacks below are empty, so pack taps reach the activity
 * through the public methods that take the tapped View (setSelectedPackID, showDetail, goToShop).
 */
public class PackShopActivity extends BaseActivity implements NormalPackFragment.OnFragmentInteractionListener {
    /**
     * Keeps the Bundle passed to onCreate, which is null on a fresh start.
     */
    public Bundle savedInstace;
    LinearLayout packButton;
    private CountDownTimer mProfileUpdateTimer;
    /**
     * Unix timestamp of the last profile refresh, set by updateProfileData; it stays 0 until then.
     */
    private long mLastProfileUpdate = 0;
    private MainActivityPagerAdapter mMainActivityPagerAdapter;
    ImageView normalPackImage;
    /**
     * Static so the nested callbacks can build rows with PackShopActivity.context; onDestroy nulls
     * it only while it still refers to this instance.
     */
    public static Context context;
    protected UserService mUserService;
    /**
     * Static list of pack JSON objects in server order. A pack's index here is both the suffix of
     * its fragment tag ("normalPack" + i) and the View tag read by the tap handlers, and a price
     * of 0 marks a pack that can be played without buying.
     */
    public static JSONArray packList = new JSONArray();
    /**
     * Static Bundle that receives the pack list as a JSON string under "cardSets" once owned packs
     * are marked.
     */
    public static Bundle bundle = new Bundle();
    LinearLayout packShopContainer;
    LinearLayout normalPackRow;
    NormalPackFragment normalPack;
    FragmentManager fragMan;
    FragmentTransaction fragTransaction;
    JSONObject actualPack = new JSONObject();
    JSONObject singlePack;
    TextView price;
    TextView playFor;
    ImageView normalPackCoinImage;
    View view;
    /**
     * Root view of the last pack fragment handled in the rendering loop; setSelectedPackID and
     * showDetail look up pack_button in it.
     */
    View viewFragment;
    DialogPackDetail dialogPackDetail;
    TextView coinsAmount;
    /**
     * Number of pack fragments placed in the current row; it is reset to 0 when a new row is
     * started.
     */
    int rowCounter = 0;
    LinearLayout playWithNormalPackButton;
    /**
     * Alias of this activity, used inside the anonymous listeners to reach the shared JSON error
     * handler.
     */
    BaseActivity baseActivity = this;
    /**
     * Read once, when the activity object is constructed, from the app's user service; its access
     * token authorizes the pack list and purchase requests.
     */
    CurrentUser mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
    PackShopActivityHelper packShopActivityHelper;
    Toolbar toolbar;
    /**
     * Pack chosen by the last tap. It is the same JSONObject as the packList entry, so changing
     * its price also changes the list.
     */
    JSONObject selectedPack = new JSONObject();

    /**
     * Read from the "multiplayer" intent extra and false when the intent has no extras; it decides
     * which game starts for a free pack.
     */
    boolean multiplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fresco must be initialized before Fresco.getImagePipeline below and before any
        // SimpleDraweeView loads an image.
        Fresco.initialize(this);
        this.savedInstace = savedInstanceState;
        setContentView(R.layout.activity_pack_shop);
        // Stays visible until the request chain below finishes or one of its error listeners runs.
        showProgressDialog();

        Bundle i = getIntent().getExtras();
        if(i != null) {
            multiplayer = i.getBoolean("multiplayer");
        }

        packShopActivityHelper = new PackShopActivityHelper();
        // Row ids come from this helper's getUniqueId, and fragments are later added into rows by
        // id, so every row needs a distinct id.
        packShopActivityHelper.resetId();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.selector_arrow_back);
            toolbar.setTitle(getResources().getString(R.string.go_back));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        coinsAmount = (TextView) findViewById(R.id.pack_shop_coins_amount);
        coinsAmount.setText("" + mCurrentUser.getUserData().getCoins());

        packShopContainer = (LinearLayout) findViewById(R.id.pack_shop_container);
        // The first row is created before any pack is known; the response loop fills it and
        // appends more rows.
        normalPackRow = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        normalPackRow.setLayoutParams(layoutParams2);
        normalPackRow.setOrientation(LinearLayout.HORIZONTAL);
        normalPackRow.setPadding(15, 0, 0, 5);
        normalPackRow.setId(packShopActivityHelper.getUniqueId());
        packShopContainer.addView(normalPackRow);

        final Bundle parameters = new Bundle();
        parameters.putString("token", mCurrentUser.getAccessToken());
        // Cleared for every new activity instance because the field is static and would otherwise
        // keep the previous list.
        packList = new JSONArray();
        context = this;
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // First request: the full pack list, authorized with the user's access token. Its success
        // handler queues the next request, so the three requests always run one after another.
        GetCardsRequest getCardsRequest = new GetCardsRequest(parameters,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty list ends the chain here with only the progress dialog hidden,
                        // which leaves the first row empty.
                        if (response.length() > 0) {
                            packList = response;
                            Bundle cred = new Bundle();
                            cred.putString("username", "<USERNAME>");
                            cred.putString("password", "<PASSWORD>");
                            // Second request: a login whose response field "id" supplies the token
                            // for the owned-sets request instead of the user's own token.
                            BasicLoginRequest basicLoginRequest = new BasicLoginRequest(cred, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        String token = response.getString("id");
                                        Bundle param = new Bundle();
                                        param.putString("token", token);
                                        param.putLong("id", mCurrentUser.getUserId());
                                        // Third request: the card sets owned by the current user
                                        // id, sent with the token from the login above.
                                        GetUserCardSetsRequest getUserCardSetsRequest = new GetUserCardSetsRequest(param, new Response.Listener<JSONArray>() {
                                            @Override
                                            public void onResponse(final JSONArray response) {
                                                Log.d("UserCardSets", response.toString());

                                                // Packs the user already owns are marked as free to play
                                                for (int i = 0; i < PackShopActivity.packList.length(); i++) {

                                                    try {

                                                        JSONObject pack = (JSONObject) PackShopActivity.packList.get(i);

                                                        for (int j = 0; j < response.length(); j++) {

                                                            JSONObject bought = (JSONObject) response.get(j);

                                                            // Packs are matched by their "id" field, and the
                                                            // price is changed on the entry stored inside
                                                            // packList itself.
                                                            if (pack.getInt("id") == bought.getInt("id")) {
                                                                ((JSONObject)PackShopActivity.packList.get(i)).put("price", 0);
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                }

                                                // Stored after the owned-pack loop, so the string
                                                // already carries the zero prices.
                                                bundle.putString("cardSets", packList.toString());
                                                // All pack fragments are added in one transaction
                                                // that is committed after the loop.
                                                fragMan = getSupportFragmentManager();
                                                fragTransaction = fragMan.beginTransaction();

                                                // Packs are laid out two per row
                                                for (int i = 0; i < packList.length(); i++) {


                                                    // True for every index except the last, and also for
                                                    // the last when the count is odd; the last pack of
                                                    // an even count is placed by the block further down
                                                    // instead.
                                                    if (i != packList.length() - 1 || (packList.length() % 2 == 1 && i == packList.length() - 1)) {

                                                        // A row counts as full after two fragments, so a new
                                                        // row is appended to the container and counting
                                                        // restarts. Example with 3 packs: packs 0 and 1 go
                                                        // to the first row, and pack 2 triggers this branch
                                                        // and goes to a second row.
                                                        if (rowCounter == 2) {
                                                            rowCounter = 0;
                                                            normalPackRow = new LinearLayout(PackShopActivity.context);
                                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            normalPackRow.setLayoutParams(layoutParams);
                                                            normalPackRow.setOrientation(LinearLayout.HORIZONTAL);
                                                            normalPackRow.setId(packShopActivityHelper.getUniqueId());
                                                            normalPackRow.setPadding(15, 5, 0, 0);
                                                            packShopContainer.addView(normalPackRow, layoutParams);
                                                        }
                                                        normalPack = new NormalPackFragment();
                                                        // The fragment's pack id is its index in packList,
                                                        // the same number used in its tag.
                                                        normalPack.setPackId(i);
                                                        // The fragment is placed inside the current row,
                                                        // found through the row's unique view id.
                                                        fragTransaction.add(normalPackRow.getId(), normalPack, "normalPack" + i);
                                                        fragTransaction.addToBackStack("normalPack" + i);
                                                        rowCounter++;
                                                    }

                                                    // The last pack of an even-sized list always gets a
                                                    // new row of its own, whatever rowCounter holds.
                                                    // Example with 4 packs: the rows hold [0,1], then
                                                    // [2] (a new row because rowCounter was 2), then
                                                    // [3].
                                                    if (packList.length() % 2 == 0 && i == packList.length() - 1) {
                                                        normalPackRow = new LinearLayout(PackShopActivity.context);
                                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        normalPackRow.setLayoutParams(layoutParams);
                                                        normalPackRow.setOrientation(LinearLayout.HORIZONTAL);
                                                        normalPackRow.setId(packShopActivityHelper.getUniqueId());
                                                        normalPackRow.setPadding(15, 5, 0, 0);
                                                        packShopContainer.addView(normalPackRow);

                                                        normalPack = new NormalPackFragment();
                                                        normalPack.setPackId(i);
                                                        fragTransaction.add(normalPackRow.getId(), normalPack, "normalPack" + i);
                                                        fragTransaction.addToBackStack("normalPack" + i);


                                                    }
                                                }
                                                // commitAllowingStateLoss lets the commit go through
                                                // even if the response arrives after the activity
                                                // state was saved.
                                                fragTransaction.commitAllowingStateLoss();

                                                // Runs the commit at once so that each fragment's
                                                // view exists before the loop below looks it up by
                                                // tag.
                                                fragMan.executePendingTransactions();

                                                for (int i = 0; i < packList.length(); i++) {
                                                    try {
                                                        singlePack = (JSONObject) packList.get(i);
                                                        // The lookup uses the same "normalPack" + i tag as
                                                        // the transaction; a fragment whose view is still
                                                        // null is skipped.
                                                        viewFragment = getSupportFragmentManager().findFragmentByTag("normalPack" + i).getView();
                                                        if (viewFragment != null) {
                                                            price = (TextView) viewFragment.findViewById(R.id.normal_pack_price);
                                                            playFor = (TextView) viewFragment.findViewById(R.id.normal_pack_play_for);

                                                            try {
                                                                Log.d("TestJson", "El name es: " + singlePack.getString("name"));
                                                                normalPackImage = (ImageView) viewFragment.findViewById(R.id.normal_pack_image);
                                                                // The image URL is the API base plus the card-set
                                                                // download path plus the pack's "image" file name.
                                                                Uri uri = Uri.parse(RestConstants.API_URL + "containers/cardsets/download/" + singlePack.getString("image"));

                                                                final SimpleDraweeView draweeView = (SimpleDraweeView) normalPackImage;
                                                                final int j = i;

                                                                // Prefetching fills Fresco's memory and disk caches
                                                                // for the same URI that the drawee loads next.
                                                                imagePipeline.prefetchToBitmapCache(ImageRequest.fromUri(uri), this);
                                                                imagePipeline.prefetchToDiskCache(ImageRequest.fromUri(uri), this);

                                                                draweeView.setImageURI(uri);
                                                                // The image and the button both carry the index j,
                                                                // so a tap on either maps back to this packList
                                                                // entry.
                                                                normalPackImage.setTag(j);

                                                                packButton = (LinearLayout) viewFragment.findViewById(R.id.pack_button);
                                                                packButton.setTag(j);

                                                                // A price of 0 turns the button into a play button:
                                                                // it gets a new colour, the coin icon is hidden, the
                                                                // "play for" text is cleared and the price padding
                                                                // is removed.
                                                                if (singlePack.getInt("price") == 0) {
                                                                    price.setText("JUGAR");
                                                                    playFor.setText("");
                                                                    packButton.setBackgroundColor(Color.parseColor("#00B24A"));
                                                                    normalPackCoinImage = (ImageView) viewFragment.findViewById(R.id.normal_pack_coin_image);
                                                                    normalPackCoinImage.setVisibility(View.GONE);
                                                                    price.setPadding(0,0,0,0);
                                                                } else {
                                                                    // Otherwise the button shows the price in coins.
                                                                    price.setText("" + singlePack.getInt("price"));
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                                // Reached only after every pack has been rendered,
                                                // which ends the chain.
                                                hideProgressDialog();
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                hideProgressDialog();
                                                Toast.makeText(getApplicationContext(), "Hubo un error en el servidor, por favor intente luego.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        EntreTiemposApp.getInstance().addToRequestQueue(getUserCardSetsRequest);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(), "Hubo un error en el servidor, por favor intente luego.", Toast.LENGTH_LONG).show();
                                    if (error.networkResponse != null && error.networkResponse.data != null) {
                                        try {
                                            EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                                        } catch (Exception e) {
                                        }
                                    }

                                }
                            });

                            // Login is queued only inside the pack-list success handler, after
                            // packList has been set.
                            EntreTiemposApp.getInstance().addToRequestQueue(basicLoginRequest);
                        } else {
                            hideProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On pack-list failure, the server's error body, when present, is decoded into
                // EntretiemposError and passed to the shared base handler; a body that fails to
                // parse is ignored.
                hideProgressDialog();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseActivity.baseJsonEntretiemposErrorHandler(entretiemposError);

                    } catch (Exception e) {
                    }
                }

            }
        });

        // Queuing starts the chain; onCreate returns at once, and the callbacks fill in the UI
        // later.
        EntreTiemposApp.getInstance().addToRequestQueue(getCardsRequest);

    }

    @Override
    public void onFragmentInteractionListener(String string) {
    }

    /**
     * Opens StoreActivity with request code 100. The view argument is not read, so the buy-coins
     * dialog calls this with null.
     */
    public void goToShop(View v) {
        final Intent intent = new Intent(this, StoreActivity.class);
        startActivityForResult(intent, 100);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Handles a tap on a pack's play or buy control. The view's Integer tag is the pack index, and
     * a null tag falls back to pack 0. The view is disabled here and re-enabled at the start of
     * playOrBuyPack, and true marks the call as coming from the activity rather than from the
     * detail dialog.
     */
    public void setSelectedPackID(final View view) {
        Log.d("Id", "" + view.getTag());
        packButton = (LinearLayout) viewFragment.findViewById(R.id.pack_button);
        packButton.getTag();
        view.setEnabled(false);
        try {
            if (view.getTag() == null) {
                selectedPack = (JSONObject) packList.get(0);
            } else {
                selectedPack = (JSONObject) packList.get((int) view.getTag());
            }
            playOrBuyPack(true, view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens DialogPackDetail for the tapped pack, passing name, description, image, id and price
     * as strings in that order together with the JSON object. A null tag, or a tag that is not an
     * Integer (ClassCastException), selects pack 0.
     */
    public void showDetail(View view){

        packButton = (LinearLayout) viewFragment.findViewById(R.id.pack_button);
        packButton.getTag();

        try {

            try {
                if (view.getTag() == null) {
                    selectedPack = (JSONObject) packList.get(0);
                } else {
                    selectedPack = (JSONObject) packList.get((int) view.getTag());
                }
            } catch (ClassCastException e) {
                selectedPack = (JSONObject) packList.get(0);
            }
            String[] packDetail = new String[]{selectedPack.getString("name"), selectedPack.getString("description"), selectedPack.getString("image"),  selectedPack.getString("id"), String.valueOf(selectedPack.getInt("price"))};
            dialogPackDetail = DialogPackDetail.newInstance(packDetail, selectedPack);
            dialogPackDetail.show(getFragmentManager(), "DialogPackDetail");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts on selectedPack: a price of 0 starts a game, and any other price sends a purchase
     * request. ComesFromActivity is false when the call comes from the detail dialog; in that case
     * the dialog's button is also changed after a purchase.
     */
    public void playOrBuyPack(final boolean ComesFromActivity, View v) {
        try {

            if (v != null) {
                v.setEnabled(true);
            }

            Log.d("myAwesomeTag", "" + selectedPack.getInt("id"));
            Log.d("myAwesomeTag", "" + selectedPack.getInt("price"));

            // Price 0 covers both packs owned from the start, marked in onCreate, and packs bought
            // on this screen, set by the purchase handler below.
            if (Integer.parseInt(selectedPack.getString("price")) == 0) {

                if (multiplayer) {
                    // Multiplayer passes the whole pack as a JSON string extra; single play hands
                    // the object to GameSessionManager instead.
                    Intent i = new Intent(PackShopActivity.this, MultiplayerGameActivity.class);
                    i.putExtra("selectedPack", selectedPack.toString());
                    startActivity(i);
                } else {
                    GameSessionManager gameSessionManager = new GameSessionManager();
                    gameSessionManager.playSingleMatch(selectedPack, mCurrentUser, this, (EntreTiemposApp)getApplication(), false);
                }


            } else {
                // The purchase request carries the user's token and the pack id as a string.
                final Bundle parameters = new Bundle();
                parameters.putString("token", mCurrentUser.getAccessToken());
                parameters.putString("packid", String.valueOf(selectedPack.getInt("id")));
                BuyPackageRequest buyPackageRequest = new BuyPackageRequest(parameters, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty response body is ignored.
                        if (response.length() > 0) {
                            JSONObject result = response;
                            try {
                                // The response's "code" selects the outcome; codes other than the
                                // three handled below do nothing.
                                switch (result.getInt("code")) {
                                    // For code 1000, the response's remainingCoins replaces the
                                    // local balance, which is saved through the user service and
                                    // shown, and the pack becomes price 0 so that the next tap
                                    // plays it.
                                    case 1000:

                                        if (!ComesFromActivity) {
                                            // The detail dialog's button is switched only when the
                                            // purchase started from that dialog.
                                            DialogPackDetail.ChangeButton(dialogPackDetail.getView());
                                        }

                                        TextView coinsAmount = (TextView) findViewById(R.id.pack_shop_coins_amount);
                                        mCurrentUser.getUserData().setCoins(Integer.parseInt(result.getInt("remainingCoins")+""));
                                        EntreTiemposApp.getInstance().getUserService().updateUserData(mCurrentUser.getUserData());
                                        coinsAmount.setText("" + mCurrentUser.getUserData().getCoins());
                                        // Because selectedPack is the packList entry, this also
                                        // marks the pack in the list.
                                        selectedPack.put("price", 0);



                                            int fragId = -1;
                                            Log.d("TestIdJson", "El id es " + selectedPack.getInt("id") + " del pack " + selectedPack.getString("name"));
                                            // Finds the pack's index in packList by id; if ids
                                            // repeat, the last match wins.
                                            for (int i = 0; i < packList.length(); i++) {

                                                Log.d("TestIdJson","Se compara con " + ((JSONObject)packList.get(i)).getInt("id") + "y su name es " + ((JSONObject)packList.get(i)).getString("name"));

                                                if (((JSONObject)packList.get(i)).getInt("id") == selectedPack.getInt("id")) {
                                                    fragId = i;
                                                }

                                            }
                                                Log.d("fragId", "the id is: " + fragId);

                                            NormalPackFragment fr;
                                            // "normalPack" + index is the tag the fragment was
                                            // added under in onCreate; upgradeButton updates that
                                            // fragment's button.
                                            fr = (NormalPackFragment) getSupportFragmentManager().findFragmentByTag("normalPack" + (int) fragId);
                                            fr.upgradeButton();

                                        break;
                                    // For code 1001, a coins dialog is shown whose buy button
                                    // closes it and opens the store.
                                    case 1001:
                                        final DialogBuyCoinsFragment dialogBuyCoinsFragment = new DialogBuyCoinsFragment();
                                        dialogBuyCoinsFragment.setDialogListener(new DialogBuyCoinsFragment.DialogBuyCoinsFragmentListener() {
                                            @Override
                                            public void onDismissDialog() {
                                            }

                                            @Override
                                            public void onBuyCoinsClicked() {
                                                dialogBuyCoinsFragment.dismiss();
                                                goToShop(null);
                                            }
                                        });
                                        dialogBuyCoinsFragment.show(getFragmentManager(), "DialogPackDetail");
                                        // Executing the pending transaction makes the dialog's
                                        // view exist before its text is set on the next line.
                                        getFragmentManager().executePendingTransactions();
                                        dialogBuyCoinsFragment.SetTextOfDialog(dialogBuyCoinsFragment.getView(), "¡Ups! Ya no te quedan monedas", "Podes conseguir mas en la tienda o seguir jugando con los packs gratuitos");

                                        break;
                                    // For code 1003, a generic server error toast is shown.
                                    case 1003:
                                        Toast toast = Toast.makeText(getApplicationContext(), "Hubo un error en el servidor, por favor intente luego.", Toast.LENGTH_LONG);
                                        toast.show();
                                        break;

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the pack-list request: a parsed error body goes
                        // to the base handler, and an unparsable one is ignored.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                                baseActivity.baseJsonEntretiemposErrorHandler(entretiemposError);

                            } catch (Exception e) {
                            }
                        }
                    }
                });

                EntreTiemposApp.getInstance().addToRequestQueue(buyPackageRequest);

            }

        } catch (JSONException e) {
        }
    }

    /**
     * Records the request time, then fetches the profile for the current user's id and token. On
     * success the JSON is mapped to UserData with Gson and stored in the user service, and
     * fragments are told to refresh profile data but not cloud data.
     */
    private void updateProfileData() {
        mLastProfileUpdate = DateUtils.nowUnixTimestamp();
        CurrentUser currentUser = mUserService.getCurrentUser();
        Bundle bundle = new Bundle();
        bundle.putLong("id", currentUser.getUserId());
        bundle.putString("token", currentUser.getAccessToken());
        ProfileRequest profileRequest = new ProfileRequest(bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UserData userData = new Gson().fromJson(response.toString(), UserData.class);
                mUserService.updateUserData(userData);
                mUserService.printCurrentUserData();
                notifyFragmentsToUpdateData(true, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseActivity.baseJsonEntretiemposErrorHandler(entretiemposError);

                    } catch (Exception e) {
                    }
                }
            }
        });
        EntreTiemposApp.getInstance().addToRequestQueue(profileRequest);
    }


    /**
     * Passes both flags to each registered pager fragment that implements
     * MainActivity.UpdateDataListener; null entries and other fragments are skipped.
     */
    public void notifyFragmentsToUpdateData(boolean updateProfileData, boolean updateCloudData) {
        Fragment fragment;
        SparseArray<Fragment> fragments = mMainActivityPagerAdapter.getAllRegisteredFragments();

        for (int i = 0; i < fragments.size(); i++) {
            fragment = fragments.get(i);
            if (fragment != null && fragment instanceof MainActivity.UpdateDataListener) {
                ((MainActivity.UpdateDataListener) fragment).updateFragmentData(updateProfileData, updateCloudData);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // context is static, so it is cleared only if no newer instance has replaced it.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity instead of finishing this activity; a negative request code
        // means no result is delivered back, as with startActivity.
        Intent intent = new Intent(PackShopActivity.this, MainActivity.class);
        startActivityForResult(intent, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow does the same as Back, and every menu item is reported as
        // handled because the method returns true.
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent intent = new Intent(PackShopActivity.this, MainActivity.class);
                startActivityForResult(intent, -1);
                break;
            }

        }
        return true;
    }

}
