/*
 * Shows the worldwide ranking in a vertical list. Each time the view is created, onCreateView
 * builds the RecyclerView with a RankingTableAdapter over mListRankingWorld, then getRankingWorld
 * queues a Volley request signed with the current user's access token. On success the JSON array
 * is parsed into Friend objects, the list is replaced and the adapter is notified. On failure, an
 * error body from the server is parsed and handed to the host BaseActivity. Unlike the friends
 * tab, there is no empty-state label, so an empty result simply shows an empty list.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.infraestructure.request.RankingWorldRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.adapter.RankingTableAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RankingTabWorldFragment extends BaseFragment {

    /**
     * Allocated once per fragment instance. The response callback replaces its contents wholesale,
     * so rows from an earlier response never mix with new ones.
     */
    private List<Friend> mListRankingWorld = new ArrayList<>();
    private RankingTableAdapter mRankingWorldAdapter;

    public static RankingTabWorldFragment newInstance() {
        return new RankingTabWorldFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ranking_tab_world, container, false);

        // setHasFixedSize tells the RecyclerView that its own size does not change when the
        // adapter contents change, so data updates need not trigger a full relayout.
        RecyclerView rankingRecyclerView = (RecyclerView) rootView.findViewById(R.id.ranking_table_rv);
        rankingRecyclerView.setHasFixedSize(true);
        rankingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRankingWorldAdapter = new RankingTableAdapter(mListRankingWorld);
        rankingRecyclerView.setAdapter(mRankingWorldAdapter);

        // The request goes out only after the adapter exists, because the success callback calls
        // notifyDataSetChanged on it; recreating the view repeats the request.
        getRankingWorld();

        return rootView;
    }

    private void getRankingWorld(){

        Bundle bundle = new Bundle();
        // The token is read at request time, so it reflects whichever user is current when the
        // view is built.
        String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();

        bundle.putString("token", mAccessToken);

        RankingWorldRequest rankingWorldRequest = new RankingWorldRequest(bundle,
                                                                            new Response.Listener<JSONArray>() {
                                                                                @Override
                                                                                public void onResponse(JSONArray response) {

                                                                                    // Because of Java type erasure, Gson needs this
                                                                                    // captured Type to build a List of Friend rather
                                                                                    // than a list of maps.
                                                                                    Type listType = new TypeToken<List<Friend>>() {}.getType();

                                                                                    List<Friend> rankingWorld = new Gson().fromJson(response.toString(), listType);
                                                                                    // For example, a reply of 100 entries leaves exactly
                                                                                    // 100 rows, whatever was shown before. Only a null
                                                                                    // parse result skips the replacement and keeps the
                                                                                    // old rows.
                                                                                    if (rankingWorld != null) {
                                                                                        mListRankingWorld.clear();
                                                                                        mListRankingWorld.addAll(rankingWorld);
                                                                                        // Notified also when the list was emptied.
                                                                                        mRankingWorldAdapter.notifyDataSetChanged();
                                                                                    }
                                                                                }
                                                                            }, new Response.ErrorListener() {
                                                                                @Override
                                                                                public void onErrorResponse(VolleyError error) {
                                                                                    //TODO: En caso de error se debe mostrar un error de back
                                                                                    if ( (error.networkResponse != null) && (error.networkResponse.data != null) ) {
                                                                                        try {
                                                                                            // Any exception from parsing, from the cast to
                                                                                            // BaseActivity or from a detached fragment returning
                                                                                            // a null activity is caught, and the callback
                                                                                            // returns silently.
                                                                                            EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                                                                                            ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                                                                                        } catch (Exception e) {
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });

        // Queued on the application's shared request queue; the list stays empty until the
        // response arrives.
        EntreTiemposApp.getInstance().addToRequestQueue(rankingWorldRequest);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
