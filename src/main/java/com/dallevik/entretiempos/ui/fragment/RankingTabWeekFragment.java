/*
 * Shows the weekly ranking as a vertical list of Friend rows. onCreateView attaches a
 * RankingTableAdapter backed by mListRankingWeek and then queues a Volley request with the current
 * user's access token. The success callback parses the JSON array with Gson and replaces the list
 * contents. The error callback forwards any server error body to the host BaseActivity.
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
import com.dallevik.entretiempos.infraestructure.request.RankingWeekRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.adapter.RankingTableAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RankingTabWeekFragment extends BaseFragment {

    /**
     * Kept as a field so its contents survive view re-creation. The response callback clears and
     * refills it in place before notifying the adapter, and nothing else writes to it.
     */
    private List<Friend> mListRankingWeek = new ArrayList<>();
    private RankingTableAdapter mRankingWeekAdapter;

    public static RankingTabWeekFragment newInstance() {
        return new RankingTabWeekFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ranking_tab_week, container, false);

        RecyclerView rankingRecyclerView = (RecyclerView) rootView.findViewById(R.id.ranking_table_rv);
        rankingRecyclerView.setHasFixedSize(true);
        rankingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRankingWeekAdapter = new RankingTableAdapter(mListRankingWeek);
        rankingRecyclerView.setAdapter(mRankingWeekAdapter);

        // Called after the adapter is set, because the callback notifies it; every view creation
        // sends a fresh request.
        getRankingWeek();

        return rootView;
    }

    private void getRankingWeek(){

        Bundle bundle = new Bundle();
        // The access token is the only parameter, sent under the "token" key.
        String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();

        bundle.putString("token", mAccessToken);

        RankingWeekRequest rankingWeekRequest = new RankingWeekRequest(bundle,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // TypeToken keeps the generic element type so Gson produces Friend
                        // instances.
                        Type listType = new TypeToken<List<Friend>>() {}.getType();

                        List<Friend> rankingWeek = new Gson().fromJson(response.toString(), listType);
                        // A non-null result, including an empty one, replaces the old rows. For
                        // example, a reply of five entries leaves five rows and "[]" leaves none;
                        // a null result leaves the previous rows on screen.
                        if (rankingWeek != null) {
                            mListRankingWeek.clear();
                            mListRankingWeek.addAll(rankingWeek);
                            // Notified also when the list was emptied.
                            mRankingWeekAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //TODO: En caso de error se debe mostrar un error de back
                        if ( (error.networkResponse != null) && (error.networkResponse.data != null) ) {
                            try {
                                // A body that is not valid JSON for EntretiemposError, a host that
                                // is not a BaseActivity, or a null activity all throw here and end
                                // the callback quietly.
                                EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                                ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                            } catch (Exception e) {
                                return;
                            }
                        }
                    }
                });

        EntreTiemposApp.getInstance().addToRequestQueue(rankingWeekRequest);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
