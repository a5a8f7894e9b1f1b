/*
 * Shows the signed-in user's friends ranking in a vertical list, and shows a "no friends" label
 * instead when the server returns nobody. Each time the view is built, onCreateView wires a
 * RankingTableAdapter to mListRankingFriends and then calls getRankingFriends, which queues a
 * Volley request carrying the user's access token. The success callback parses the JSON array into
 * Friend objects, refills that list in place and picks which of the two views is visible. The
 * error callback passes any server error body to the host BaseActivity's handler.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.infraestructure.request.RankingFriendsRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.adapter.RankingTableAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RankingTabFriendsFragment extends BaseFragment {

    /**
     * Created with the fragment rather than with the view, so it outlives view re-creation. It
     * starts empty and is changed only by the response callback, which clears it and adds the new
     * rows before the adapter is notified.
     */
    private List<Friend> mListRankingFriends = new ArrayList<>();
    private RankingTableAdapter mRankingFriendsAdapter;
    /**
     * mRankingRV and mEmptyLabel are kept as fields so the response callback can switch which one
     * is visible, since only one of them is shown after a response.
     */
    private RecyclerView mRankingRV;
    private TextView mEmptyLabel;

    public static RankingTabFriendsFragment newInstance() {
        return new RankingTabFriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ranking_tab_friends, container, false);

        mRankingRV = (RecyclerView) rootView.findViewById(R.id.ranking_table_rv);
        mEmptyLabel = (TextView) rootView.findViewById(R.id.no_friends_lbl);

        // Looks up the same view id as mRankingRV, so both references point to one RecyclerView
        // and the adapter set here is the one shown or hidden later.
        RecyclerView rankingRecyclerView = (RecyclerView) rootView.findViewById(R.id.ranking_table_rv);
        rankingRecyclerView.setHasFixedSize(true);
        rankingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRankingFriendsAdapter = new RankingTableAdapter(mListRankingFriends);
        rankingRecyclerView.setAdapter(mRankingFriendsAdapter);

        // Runs after the adapter and both views exist, because the callbacks use all of them; a
        // new request is sent every time the view is created.
        getRankingFriends();

        return rootView;
    }

    private void getRankingFriends(){

        Bundle bundle = new Bundle();
        // The current user's access token is the only request parameter, passed under the "token"
        // key for RankingFriendsRequest to use.
        String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();

        // get all user's friends //Params
        bundle.putString("token", mAccessToken);

        RankingFriendsRequest rankingFriendsRequest = new RankingFriendsRequest(bundle,
                                                        new Response.Listener<JSONArray>() {
                                                            @Override
                                                            public void onResponse(JSONArray response) {

                                                                // The anonymous TypeToken subclass keeps the generic
                                                                // List<Friend> type at runtime, so Gson builds
                                                                // Friend objects rather than generic maps.
                                                                Type listType = new TypeToken<List<Friend>>() {}.getType();

                                                                List<Friend> rankingFriends = new Gson().fromJson(response.toString(), listType);
                                                                // If parsing yields null, the old contents stay in
                                                                // place and the visibility check below runs on them.
                                                                if (rankingFriends != null) {
                                                                    mListRankingFriends.clear();
                                                                    mListRankingFriends.addAll(rankingFriends);
                                                                }

                                                                // For example, three entries show the RecyclerView
                                                                // with three rows and hide the label, while "[]"
                                                                // hides the list and shows the label. Only the
                                                                // non-empty branch notifies the adapter.
                                                                if (!mListRankingFriends.isEmpty()) {
                                                                    mRankingRV.setVisibility(View.VISIBLE);
                                                                    mEmptyLabel.setVisibility(View.GONE);
                                                                    mRankingFriendsAdapter.notifyDataSetChanged();
                                                                } else {
                                                                    mRankingRV.setVisibility(View.GONE);
                                                                    mEmptyLabel.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                //TODO: En caso de error se debe mostrar un error de back
                                                                if ( (error.networkResponse != null) && (error.networkResponse.data != null) ) {
                                                                    try {
                                                                        // The body is decoded with the platform default
                                                                        // charset. A parse failure, a host that is not a
                                                                        // BaseActivity, or a detached fragment throws inside
                                                                        // the try, and the callback then returns without
                                                                        // doing anything.
                                                                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                                                                        ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                                                                    } catch (Exception e) {
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        });

        // The request runs asynchronously, so the list stays empty until onResponse fills it.
        EntreTiemposApp.getInstance().addToRequestQueue(rankingFriendsRequest);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
