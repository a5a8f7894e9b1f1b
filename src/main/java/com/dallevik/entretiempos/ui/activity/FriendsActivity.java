/*
 * Shows the current user's friends in a RecyclerView and starts a quick multiplayer challenge when
 * one is tapped. onCreate wires the layout manager and an adapter over mListRankingFriends, then
 * getFriends fills that list from the friends cached on the current user, with no network call. A
 * tap reads the same list by position, and createQuickChallenge posts a
 * MultiplayerChallengeRequest with the user's token. A successful reply is parsed into a Match and
 * handed to GameService; error bodies go to BaseActivity's error handler.
 */
package com.dallevik.entretiempos.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.GameService;
import com.dallevik.entretiempos.infraestructure.request.MultiplayerChallengeRequest;
import com.dallevik.entretiempos.ui.adapter.FriendsAdapter;
import com.dallevik.entretiempos.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity {

    /**
     * Read once in onCreate; getFriends needs both it and its user data to be non-null.
     */
    private CurrentUser mCurrentUser;
    private FriendsAdapter mRankingFriendsAdapter;
    /**
     * Shared with the adapter by reference, so it has to be changed in place (clear/addAll) and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private List<Friend> mListRankingFriends = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        setupDefaultActionBar(true, getString(R.string.friends_activity_action_bar));

        mFriends = (RecyclerView) findViewById(R.id.friendsActivity_rv);

        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
        mFriends.setHasFixedSize(true);
        // Initializes the layout manager
        mLayoutManager = new LinearLayoutManager(FriendsActivity.this);
        mFriends.setLayoutManager(mLayoutManager);
        // Adapter
        mRankingFriendsAdapter = new FriendsAdapter(mListRankingFriends, mCurrentUser);
        mFriends.setAdapter(mRankingFriendsAdapter);
        // Gets data
        getFriends();
        // Tapping a friend starts a quick challenge against them
        mFriends.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Quick challenge
                Friend friend = mListRankingFriends.get(position);
                createQuickChallenge(friend);
            }
        }));
    }

    private void getFriends() {
        List<Friend> friendsData = mCurrentUser.getUserData().getFriends();
        // Adds data to the adapter
        if (friendsData != null) {
            mListRankingFriends.clear();
            mListRankingFriends.addAll(friendsData);
        }
        // An empty list skips the notification; on the first load the adapter already shows
        // nothing, so the screen stays empty.
        if (!mListRankingFriends.isEmpty()) {
            mRankingFriendsAdapter.notifyDataSetChanged();
        }
    }

    private void createQuickChallenge(Friend friend){
        // The dialog shown here is hidden in both the success and the error callback.
        showProgressDialog();
        ArrayList<Integer> listIdFriends = new ArrayList<>();
        // The friend id, a long, is cast to int to fit the integer list the request expects.
        listIdFriends.add((int) friend.getId());
        String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();
        // Creates Bundle for request
        Bundle data = new Bundle();

        data.putString("token", mAccessToken);
        // The card set id is always 1 for these challenges.
        data.putInt("cardSetId", 1);
        data.putIntegerArrayList("friends", listIdFriends);

        // Call rest service
        MultiplayerChallengeRequest multiplayerChallengeRequest = new MultiplayerChallengeRequest(data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                // Parses response to object
                Match match = new Gson().fromJson(response.toString(), Match.class);
                // Starts game
                new GameService(match, FriendsActivity.this, new GameService.GameServiceListener() {
                    @Override
                    public void onGameRequest() {
                        // Nothing to do
                    }

                    @Override
                    public void onGameStart() {
                    }

                    @Override
                    public void onGameError() {
                    }
                }).startGame();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Tries to parse error
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseJsonEntretiemposErrorHandler(entretiemposError);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        EntreTiemposApp.getInstance().addToRequestQueue(multiplayerChallengeRequest);
    }
}
