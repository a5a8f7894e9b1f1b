/*
 * Sends the requests that open a game session (a random challenge, a multiplayer challenge with
 * chosen friends, or a single match) and, when the server returns a match, starts it through a
 * GameService. Each public method first stores the calling activity and application in fields,
 * because the response callbacks run later and read them. Failures arrive as a server error body
 * parsed into EntretiemposError. The challenge paths pass that error to the base activity's
 * handler, while the single-match path branches on its sub-code. The stored activity is always the
 * one from whichever call came last.
 */
package com.dallevik.entretiempos.util.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.GameService;
import com.dallevik.entretiempos.infraestructure.request.MultiplayerChallengeRequest;
import com.dallevik.entretiempos.infraestructure.request.NewMatchRequest;
import com.dallevik.entretiempos.infraestructure.request.RandomChallengeRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.StoreActivity;
import com.dallevik.entretiempos.ui.dialog.DialogAllMatchesPlayedFragment;
import com.dallevik.entretiempos.ui.dialog.DialogBuyCoinsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSessionManager {

    /**
     * Activity from the most recent call. startGame reads it, and so do the single-match dialogs,
     * so it must be set before any request is queued.
     */
    Activity context;
    /**
     * Application from the most recent call. startGame sends its analytics event through this
     * application's default tracker.
     */
    EntreTiemposApp app;


    /**
     * Asks the server for a random opponent on the selected card set, sending the user's access
     * token, which is read from the application's user service. On success the progress dialog is
     * hidden and the parsed match is started. If the pack has no id, the JSONException is only
     * printed and no request is queued.
     */
    public void createRandomChallenge(JSONObject mSelectedPack, CurrentUser mCurrentUser, Activity activity,
                                      EntreTiemposApp application, final BaseActivity baseActivity) {
        try {
            this.context = activity;
            this.app = application;
            String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();
            Bundle params = new Bundle();
            params.putString("token", mAccessToken);
            Log.d("selected pack", mSelectedPack.getString("id"));
            // Unlike the other two requests, cardSetId goes into the bundle as a string here.
            params.putString("cardSetId", mSelectedPack.getString("id"));

            RandomChallengeRequest randomChallengeRequest = new RandomChallengeRequest(
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is hidden before parsing, so it closes even if building
                            // or starting the match throws.
                            baseActivity.hideProgressDialog();
                            // Gson maps the whole response body onto Match by field name.
                            Match m = new Gson().fromJson(response.toString(), Match.class);
                            startGame(m);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    baseActivity.hideProgressDialog();

                    // Only errors that carry a response body reach the handler; an error with no
                    // body just leaves the dialog hidden.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // A body that is not valid error JSON is swallowed by the empty catch, so
                        // no message is shown.
                        try {
                            String json = new String(error.networkResponse.data);
                            EntretiemposError eterror = new Gson().fromJson(json, EntretiemposError.class);
                            baseActivity.baseJsonEntretiemposErrorHandler(eterror);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            );
            EntreTiemposApp.getInstance().addToRequestQueue(randomChallengeRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like createRandomChallenge but also invites the given friends, whose ids go out as an
     * integer list, and the pack id is sent as an int. An empty friend list still sends the
     * request, with an empty list.
     */
    public void createMultiplayerChallenge(List<Friend> selectedFriends,JSONObject mSelectedPack, CurrentUser mCurrentUser, Activity activity,
                                           EntreTiemposApp application,final BaseActivity baseActivity) {
        this.context = activity;
        this.app = application;
        final java.util.ArrayList<Integer> listIdFriends = new java.util.ArrayList<Integer>();
        for (Friend friend : selectedFriends) {
            // Each id is cast to int so it fits the bundle's integer list.
            listIdFriends.add((int)friend.getId());
        }
        try {
            String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();
            Bundle params = new Bundle();
            params.putString("token", mAccessToken);
            // getInt throws JSONException when the pack has no numeric id; the catch below then
            // prints it and no request is queued.
            params.putInt("cardSetId", mSelectedPack.getInt("id"));
            params.putIntegerArrayList("friends", listIdFriends);
            MultiplayerChallengeRequest multiplayerChallengeRequest = new MultiplayerChallengeRequest(
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            baseActivity.hideProgressDialog();
                            Match m = new Gson().fromJson(response.toString(), Match.class);
                            startGame(m);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    baseActivity.hideProgressDialog();

                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String json = new String(error.networkResponse.data);
                            EntretiemposError eterror = new Gson().fromJson(json, EntretiemposError.class);
                            baseActivity.baseJsonEntretiemposErrorHandler(eterror);


                        } catch (Exception e) {

                        }
                    }
                }
            }
            );
            EntreTiemposApp.getInstance().addToRequestQueue(multiplayerChallengeRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests a solo match on the selected pack. allowTransaction is passed to the server as
     * allow_transaction, and the retry offered after a 405 sub-code calls back in with true. No
     * progress dialog is hidden here and no analytics event is sent on success.
     */
    public void playSingleMatch(final JSONObject mSelectedPack, final CurrentUser mCurrentUser, final Activity activity,
                                final EntreTiemposApp application, boolean allowTransaction) {
        try {
            this.context = activity;
            this.app = application;
            Bundle params = new Bundle();
            params.putInt("cardSetId", mSelectedPack.getInt("id"));
            params.putString("token", mCurrentUser.getAccessToken());
            params.putBoolean("allow_transaction", allowTransaction);


            NewMatchRequest newMatchRequest = new NewMatchRequest(
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            final Match match = new Gson().fromJson(response.toString(), Match.class);

                            // The match is started directly, not through startGame, using a
                            // listener that ignores all three events.
                            GameService gameService = new GameService(match,activity, new GameService.GameServiceListener() {
                                @Override
                                public void onGameRequest() {
                                }

                                @Override
                                public void onGameStart() {
                                }

                                @Override
                                public void onGameError() {
                                }
                            });
                            gameService.startGame();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Errors without a response body are ignored entirely.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String json = new String(error.networkResponse.data);
                            EntretiemposError eterror = new Gson().fromJson(json, EntretiemposError.class);

                            // The sub-code picks the reaction: 405 opens the all-matches-played
                            // dialog, 407 opens the buy-coins dialog, and any other value goes to
                            // the base activity's handler.
                            long code = eterror.getContent().getSubCode();
                            switch ((int) code) {
                                case 405:
                                    final DialogAllMatchesPlayedFragment dialogAllMatchesPlayedFragment = DialogAllMatchesPlayedFragment.newInstance(eterror.getContent().getMessage());
                                    dialogAllMatchesPlayedFragment.setDialogListener(new DialogAllMatchesPlayedFragment.DialogAllMatchesPlayedFragmentListener() {
                                        @Override
                                        public void onPlayClicked() {
                                            try {
                                                // The coins left after paying must be strictly above
                                                // zero. For example, with 50 coins and a price of 50
                                                // the difference is 0, so the store opens instead of
                                                // retrying. A pack with no price throws, the
                                                // exception is printed, and the dialog stays open.
                                                if ((mCurrentUser.getUserData().getCoins() - mSelectedPack.getInt("price")) > 0) {
                                                    // Retries the same request with allow_transaction
                                                    // true. The dialog is dismissed once the new request
                                                    // is queued, not once it succeeds.
                                                    playSingleMatch(mSelectedPack, mCurrentUser, activity, application, true);
                                                    dialogAllMatchesPlayedFragment.dismiss();

                                                } else {
                                                    Intent intent = new Intent(activity, StoreActivity.class);
                                                    // Request code 101 marks a store visit from this
                                                    // dialog, while the 407 path uses 100; the dialog is
                                                    // not dismissed in this branch.
                                                    activity.startActivityForResult(intent, 101);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onDismissDialog() {

                                        }
                                    });
                                    // Shown through the stored context, which is the same activity
                                    // unless a later call has replaced it.
                                    dialogAllMatchesPlayedFragment.show(context.getFragmentManager(), "DialogAllMatchesPlayedFragment");

                                    break;
                                case 407:
                                    final DialogBuyCoinsFragment dialogBuyCoinsFragment = new DialogBuyCoinsFragment();
                                    dialogBuyCoinsFragment.setCancelable(true);
                                    dialogBuyCoinsFragment.setDialogListener(new DialogBuyCoinsFragment.DialogBuyCoinsFragmentListener() {
                                        @Override
                                        public void onBuyCoinsClicked() {
                                            // The dialog is dismissed first, then the store opens
                                            // from the stored activity with request code 100.
                                            dialogBuyCoinsFragment.dismiss();
                                            Intent intent = new Intent(activity, StoreActivity.class);
                                            context.startActivityForResult(intent, 100);
                                        }

                                        @Override
                                        public void onDismissDialog() {

                                        }
                                    });
                                    dialogBuyCoinsFragment.show(context.getFragmentManager(), "DialogBuyCoinsFragment");
                                    break;
                                default:
                                    // The calling activity must be a BaseActivity; any other
                                    // activity fails this cast, and the empty catch swallows the
                                    // exception.
                                    BaseActivity baseActivity = (BaseActivity) activity;
                                    baseActivity.baseJsonEntretiemposErrorHandler(eterror);
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            }
            );
            EntreTiemposApp.getInstance().addToRequestQueue(newMatchRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The success path shared by both challenge requests. It logs an analytics event labelled
     * multiplayer_started, including for random challenges, then starts the match in a GameService
     * built on the stored activity with a listener that ignores all three events. Both context and
     * app must already be set by the calling method.
     */
    private void startGame(Match m) {
        this.app.getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("event").setAction("game_events").setLabel("multiplayer_started").build());


        GameService ms = new GameService(m,context, new GameService.GameServiceListener() {
            @Override
            public void onGameRequest() {
            }

            @Override
            public void onGameStart() {
            }

            @Override
            public void onGameError() {
            }
        });
        ms.startGame();

    }

}
