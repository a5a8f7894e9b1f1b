/*
 * Starts a match on the server and, once the server accepts it, opens the screen that plays it.
 * startGame notifies the listener that a request is under way and sends a play request through the
 * app-wide Volley queue, carrying the match id and the stored user's access token. On success it
 * notifies the listener again and launches the game activity for a result; on failure it reports
 * an error instead.
 */
package com.dallevik.entretiempos.domain.service;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dallevik.entretiempos.GameChallengeActivity;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.infraestructure.request.PlayMatchRequest;
import com.dallevik.entretiempos.ui.activity.GameActivity;
import com.dallevik.entretiempos.ui.activity.MultiplayerGameActivity;

import org.json.JSONObject;

public class GameService {

    /**
     * Kept as fields because the Volley callbacks read them after startGame has returned.
     */
    protected Match mMatch;
    protected Activity mActivity;
    protected GameServiceListener mGameServiceCallback;

    /**
     * Constructor recibe un Match y una Activity desde donde se llama al service
     *
     * @param match    La partida
     * @param activity Activity padre
     */
    public GameService(Match match, Activity activity, GameServiceListener gameServiceListener) {
        this.mMatch = match;
        this.mActivity = activity;
        this.mGameServiceCallback = gameServiceListener;
    }

    /**
     * Requires a stored current user: if getCurrentUser returns null, getAccessToken throws before
     * any listener method is called.
     */
    public void startGame() {

        CurrentUser currentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();

        Bundle bundle = new Bundle();
        bundle.putLong("id", mMatch.getId());
        bundle.putString("token", currentUser.getAccessToken());
        // Called before the request is queued, so the listener sees onGameRequest before
        // onGameStart or onGameError.
        mGameServiceCallback.onGameRequest();

        PlayMatchRequest request = new PlayMatchRequest(bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("onResponse", response.toString());
                mGameServiceCallback.onGameStart();

                // The screen depends on the caller's activity type. A MultiplayerGameActivity
                // caller opens GameChallengeActivity, and any other caller opens GameActivity,
                // each with its own request code so the caller's onActivityResult can tell which
                // one ended.
                if (mActivity instanceof MultiplayerGameActivity) {
                    mActivity.startActivityForResult(GameChallengeActivity.newInstance(mActivity, mMatch), GameChallengeActivity.REQUEST_CODE_GAME_ENDED);
                } else {
                    mActivity.startActivityForResult(GameActivity.newInstance(mActivity, mMatch), GameActivity.REQUEST_CODE_GAME_ENDED);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("onErrorResponse", error.toString());
                mGameServiceCallback.onGameError();
            }
        });

        // Add the request to the RequestQueue.
        EntreTiemposApp.getInstance().addToRequestQueue(request);

    }

    /**
     * For each request that completes, Volley calls one of the two listeners, so onGameStart or
     * onGameError follows onGameRequest.
     */
    public interface GameServiceListener {
        void onGameRequest();

        void onGameStart();

        void onGameError();
    }


}
