/*
 * Builds the home challenge screen, which holds a Facebook connect panel, a horizontal row of
 * friends to challenge quickly, and a history list with a line chart of points. Data comes from
 * Volley requests queued on the app singleton. Their callbacks refill the lists that back the two
 * RecyclerView adapters and switch panels between visible and gone. Refreshes depend on focus:
 * updateFragmentData either runs setFragmentData at once or records pending flags, and
 * updateFragmentFocusState replays those flags when the fragment gains focus. onCreateView must
 * load the user service and current user before initializeControls, because the visibility setup
 * reads the user's Facebook link state.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Challenge;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.model.History;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.GameService;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.FriendsRandomRequest;
import com.dallevik.entretiempos.infraestructure.request.HistoryRequest;
import com.dallevik.entretiempos.infraestructure.request.MultiplayerChallengeRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.FriendsActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.adapter.DesafiosRapidosAdapter;
import com.dallevik.entretiempos.ui.adapter.HistoryAdapter;
import com.dallevik.entretiempos.ui.component.DynamicLinearLayoutManager;
import com.dallevik.entretiempos.ui.dialog.DialogChallengeFragment;
import com.dallevik.entretiempos.ui.fragment.login.FacebookLoginFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both MainActivity callbacks, so the host activity can push refresh requests and focus
 * changes into this fragment.
 */
public class ChallengesFragment extends BaseFragment implements MainActivity.UpdateDataListener,
        MainActivity.MainFragmentListener {

    private LineChart chart;

    private UserService mUserService;

    private RecyclerView mHistory;
    private HistoryAdapter mHistoryAdapter;

    private LinearLayout mHomeConnectFacebookLayout;
    private LinearLayout mHomeDesafiosRapidosLayout;
    private LinearLayout mHomeInviteFriendsLayout;

    private LinearLayout mHistoryLayout;

    private LinearLayout mGraphLayout;
    private RelativeLayout mGraphEmptyLayout;
    private Button mInviteFriendsButton;

    private RecyclerView mQuickPlay;
    private DesafiosRapidosAdapter mDesafiosRapidosAdapter;
    private TextView mListFriends;

    /**
     * Starts true, so the first time the fragment gains focus a load runs even if no refresh was
     * requested while it was hidden.
     */
    private boolean mUpdateFragmentData = true;
    /**
     * Pending flags set only while unfocused and cleared inside setFragmentData when acted on;
     * both start false.
     */
    private boolean mUpdateProfileData = false;
    private boolean mUpdateCloudData = false;
    /**
     * Stays false until the host calls updateFragmentFocusState(true), so updates requested before
     * that are only recorded.
     */
    private boolean mIsFocused = false;

    private CurrentUser mCurrentUser;

    /**
     * Handed to the quick-challenge adapter in initializeControls and afterwards only cleared and
     * refilled, each time followed by notifyDataSetChanged.
     */
    private List<Friend> mDesafiosRapidos = new ArrayList<Friend>();
    /**
     * Backs the history adapter in the same way: it is filled in place by getHistory and never
     * reassigned.
     */
    private List<Challenge> mHistoryChallenge = new ArrayList<Challenge>();

    /**
     * Tapping a friend in the quick row starts a one-friend multiplayer challenge through
     * createQuickChallenge.
     */
    private DesafiosRapidosAdapter.OnItemClickListener mDesafiosRapidosListener
            = new DesafiosRapidosAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(Friend friend) {

            createQuickChallenge(friend);

        }
    };

    private View.OnClickListener mListFriendsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            FriendsActivity friendsActivity = new FriendsActivity();
            // Opens the friends screen as a new activity on top of the host.
            Intent intent = new Intent(getActivity(), FriendsActivity.class);
            startActivity(intent);

        }
    };

    /**
     * Invitation is delegated to the host, which must be a BaseActivity for this cast to succeed.
     */
    private View.OnClickListener mInviteFriendsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ((BaseActivity) getActivity()).inviteFriends();
        }
    };

    public ChallengesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_challenges, container, false);
        // Loaded before initializeControls, which calls updateViewsVisibilityState and therefore
        // needs mCurrentUser.
        mUserService = EntreTiemposApp.getInstance().getUserService();
        mCurrentUser = mUserService.getCurrentUser();
        // Adds the Facebook login fragment into the connect frame before the views are wired up.
        initFacebookFragment();
        initializeControls(rootView);
        // Styles the chart once, with no data; points are added later by setData when the history
        // arrives.
        createGraph();
        // Requests both a profile refresh and a cloud refresh; if the fragment is not focused yet,
        // this only sets the pending flags.
        updateFragmentData(true,true);
        return rootView;
    }

    /**
     * Binds views and listeners, attaches both adapters to their shared lists, then sets the
     * starting panel visibility.
     */
    private void initializeControls(View view) {

        mGraphLayout = (LinearLayout) view.findViewById(R.id.home_challenge_graph_layout);
        chart = (LineChart) view.findViewById(R.id.chart);
        mGraphEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty_challenge_graph_layout);

        mHomeInviteFriendsLayout = (LinearLayout) view.findViewById(R.id.homeFragment_inviteFriendsLayout);
        mInviteFriendsButton = (Button) view.findViewById(R.id.inviteFriendsButton);
        mInviteFriendsButton.setOnClickListener(mInviteFriendsButtonListener);

        mHistoryLayout = (LinearLayout) view.findViewById(R.id.challengesFragment_historyLayout);
        // History stays hidden until getHistory receives at least one challenge.
        mHistoryLayout.setVisibility(View.GONE);

        mHomeConnectFacebookLayout = (LinearLayout) view.findViewById(R.id.homeFragment_connectFacebookLayout);

        mListFriends = (TextView) view.findViewById(R.id.history_friends_list_tv);
        mListFriends.setOnClickListener(mListFriendsOnClickListener);

        mHomeDesafiosRapidosLayout = (LinearLayout) view.findViewById(R.id.home_challengesDataLayout);

        mQuickPlay = (RecyclerView) view.findViewById(R.id.quick_challenge_rv);
        mQuickPlay.setHasFixedSize(false);
        mDesafiosRapidosAdapter = new DesafiosRapidosAdapter(
                mDesafiosRapidos, mDesafiosRapidosListener);
        mQuickPlay.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        mQuickPlay.setAdapter(mDesafiosRapidosAdapter);

        mHistory = (RecyclerView) view.findViewById(R.id.history_challenge_rv);
        mHistory.setHasFixedSize(true);
        mHistoryAdapter = new HistoryAdapter(
                mHistoryChallenge, new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Match match) {

                DialogChallengeFragment dialog = DialogChallengeFragment.newInstance(match);
                dialog.show(getFragmentManager(), "DialogChallengeFragment");
            }
        });
        mHistory.setLayoutManager(new DynamicLinearLayoutManager
                (getActivity(), LinearLayoutManager.VERTICAL, false));
        mHistory.setAdapter(mHistoryAdapter);

        // Starting state: the empty-graph placeholder is visible, the invite and quick-challenge
        // panels are hidden, and the connect panel follows the link state.
        showGraph(false);
        showInviteFriends(false);
        showDesafiosRapidos(false);
        updateViewsVisibilityState();
    }

    /**
     * Shows a progress dialog and sends a challenge request for this one friend. On success it
     * parses the reply into a Match and hands it to GameService.startGame; on failure it only
     * hides the dialog and reports any server error body.
     */
    private void createQuickChallenge(Friend friend) {

        ((BaseActivity) getActivity()).showProgressDialog();
        ArrayList<Integer> listIdFriends = new ArrayList<>();
        // The friend's id is cast to int, so only ids within int range arrive unchanged.
        listIdFriends.add((int) friend.getId());
        // Reads the token through the service again rather than from mCurrentUser, so it uses
        // whichever user is current when the tap happens.
        String mAccessToken = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getAccessToken();

        Bundle bundle = new Bundle();
        bundle.putString("token", mAccessToken);
        bundle.putInt("cardSetId", 1);
        bundle.putIntegerArrayList("friends", listIdFriends);

        MultiplayerChallengeRequest multiplayerChallengeRequest = new MultiplayerChallengeRequest
                (bundle, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The user may have left the screen while the challenge was being created.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        Gson gson = new Gson();
                        // Gson maps the whole response JSON onto a Match; fields that are missing
                        // are left at their defaults.
                        Match match = gson.fromJson(response.toString(), Match.class);
                        // All three GameService callbacks are empty, so this screen does not react
                        // to game progress.
                        new GameService(match, getActivity(), new GameService.GameServiceListener() {
                            @Override
                            public void onGameRequest() {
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
                        // Same guard as the success path: with no activity attached, the response
                        // is dropped and the dialog is left alone.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        // The error body is parsed only when the server sent data. Any exception
                        // from parsing or handling is caught and ignored, so a body that is not
                        // error JSON leaves only the dialog hidden.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                                ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
        // Queued on the app-wide request queue; both callbacks run later, after this method has
        // returned.
        EntreTiemposApp.getInstance().addToRequestQueue(multiplayerChallengeRequest);
    }

    /**
     * The connect panel is shown only while the account is not linked to Facebook.
     */
    private void updateViewsVisibilityState() {

        boolean isFacebookLinked = mCurrentUser.getUserData().isFacebookLinked();
        showConnectFacebook(!isFacebookLinked);
    }

    /**
     * Re-reads the current user so that a relinked or refreshed account is picked up. If the
     * account is not linked, mUpdateCloudData is left unchanged, so a pending cloud refresh stays
     * pending for a later call.
     */
    private void setFragmentData(boolean updateProfileData,
                                 boolean updateCloudData) {

        mCurrentUser = mUserService.getCurrentUser();
        boolean isFacebookLinked = mCurrentUser.getUserData().isFacebookLinked();

        if (updateProfileData) {
            mUpdateProfileData = false;
            updateViewsVisibilityState();
        }


        if (isFacebookLinked && updateCloudData) {

            mUpdateCloudData = false;
            getQuickChallenge();

        }
        // History is fetched on every call, whatever the flags say.
        getHistory();

        // Clears the pending marker. The profile and cloud flags were cleared above only if they
        // were acted on.
        mUpdateFragmentData = false;
    }

    /**
     * Applies static styling only: touch, zoom, drag and highlight are off, and the description,
     * legend, markers and no-data text are empty.
     */
    public void createGraph() {

        chart.setAutoScaleMinMaxEnabled(true);

        //Eje Y izquierdo
        chart.getAxisLeft().setDrawGridLines(true);

        //Eje X inferior
        chart.getXAxis().setDrawGridLines(true);

        // no description text
        chart.setDescription("");

        // disable touch gestures
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(false);
        chart.setHighlightEnabled(false);

        chart.setNoDataText("");
        chart.setDrawGridBackground(false);

        //Etiquetas Referencia
        chart.getLegend().setEnabled(false);
        chart.setDrawMarkerViews(false);
    }

    /**
     * Builds one line data set from the given entries, styled with a single colour, and attaches
     * it to the chart with seven blank x labels.
     */
    private void setData(ArrayList<Entry> yVals) {

        // Seven blank labels give x indices 0 to 6. getHistory places up to five points at indices
        // 1 to 5, which leaves an empty slot at each end.
        final String[] xAxisValues = new String[]{"", "", "", "", "", "", ""};

        LineDataSet setComp1 = new LineDataSet(yVals, null);

        setComp1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setComp1.setFillAlpha(65);
        setComp1.setFillColor(ContextCompat.getColor(EntreTiemposApp.getInstance()
                .getApplicationContext(), R.color.history_graph_lines));
        setComp1.setColor(ContextCompat.getColor(EntreTiemposApp.getInstance()
                .getApplicationContext(), R.color.history_graph_lines));
        setComp1.setCircleColor(ContextCompat.getColor(EntreTiemposApp.getInstance()
                .getApplicationContext(), R.color.history_graph_lines));
        setComp1.setCircleColorHole(ContextCompat.getColor(EntreTiemposApp.getInstance()
                .getApplicationContext(), R.color.history_graph_lines));
        setComp1.setDrawCircleHole(false);
        setComp1.setLineWidth(2.5f);
        setComp1.setCircleSize(8f);
        setComp1.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(setComp1);

        LineData data = new LineData(xAxisValues, dataSets);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTextSize(12f);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setTextSize(12f);
        yAxis.setTextColor(ContextCompat.getColor(EntreTiemposApp.getInstance().getApplicationContext(),
                R.color.history_graph_font_label));
        // Asks for six left-axis labels without forcing the count, so the chart may choose a
        // nearby number.
        yAxis.setLabelCount(6, false);


        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(15f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        // setData replaces any earlier data; invalidate forces a redraw with the new points.
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Sends the user's token and id to fetch random friends. The reply is merged with the stored
     * friends list, the first four entries fill the quick row, and an empty result shows the
     * invite panel instead.
     */
    private void getQuickChallenge() {

        String mAccessToken = mCurrentUser.getAccessToken();
        long mId = mCurrentUser.getUserId();

        Bundle bundle = new Bundle();
        bundle.putString("token", mAccessToken);
        bundle.putLong("id", mId);
        FriendsRandomRequest friendsRandomRequest = new FriendsRandomRequest(bundle,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type listType = new TypeToken<List<Friend>>() {
                        }.getType();
                        // Stored friends come first and the server results are appended after
                        // them. Example: 2 stored friends plus 5 returned gives the 2 stored
                        // friends and then the first 2 returned.
                        List<Friend> friends = EntreTiemposApp.getInstance().getUserService().getCurrentUser().getUserData().getFriends();
                        // A profile may come without a friends list.
                        if (friends == null) {
                            friends = new ArrayList<>();
                        }
                        friends.addAll((Collection<? extends Friend>) new Gson().fromJson(response.toString(), listType));
                        if (friends != null && friends.size() > 0) {
                            mDesafiosRapidos.clear();
                            // at most four quick challenges
                            for (int i = 0; i <= 3 && i < friends.size(); i++) {
                                mDesafiosRapidos.add(friends.get(i));
                            }
                            mDesafiosRapidosAdapter.notifyDataSetChanged();
                            showDesafiosRapidos(true);
                            showInviteFriends(false);
                        } else {
                            showInviteFriends(true);
                            showDesafiosRapidos(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error handling as for challenge creation, except that there is no check for
                // a detached activity before casting.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                    } catch (Exception e) {
                    }
                }
            }
        });
        EntreTiemposApp.getInstance().addToRequestQueue(friendsRandomRequest);
    }


    /**
     * Fetches the user's history. The full challenge list goes to the adapter, and points from the
     * first five challenges go to the chart.
     */
    private void getHistory() {

        String mAccessToken = mCurrentUser.getAccessToken();
        long mId = mCurrentUser.getUserId();

        Bundle bundle = new Bundle();
        bundle.putLong("id", mId);
        bundle.putString("token", mAccessToken);
        HistoryRequest historyRequest = new HistoryRequest(bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                History history = new Gson().fromJson(response.toString(), History.class);
                List<Challenge> challenges = history.getChallenge();
                ArrayList<Entry> entryPoints = new ArrayList<>();
                // A null or empty challenge list changes nothing, so the previous graph, list and
                // visibility stay as they were.
                if (challenges != null && !challenges.isEmpty()) {

                    int cantDesafios;
                    // Caps the chart at five points. Example: 8 challenges give 5 points and 3
                    // challenges give 3 points, while the list shows all 8 or 3.
                    if (challenges.size() >= 5) {
                        cantDesafios = 5;
                    } else {
                        cantDesafios = history.getChallenge().size();
                    }
                    if (cantDesafios > 0) {
                        showGraph(true);
                        mHistoryLayout.setVisibility(View.VISIBLE);
                    }

                    mHistoryChallenge.clear();
                    mHistoryChallenge.addAll(challenges);
                    mHistoryAdapter.notifyDataSetChanged();

                    for (int i = 0; i < cantDesafios; i++) {
                        Long points = challenges.get(i).getPoints();
                        // Points are converted to float through their string form. Each point's x
                        // index is i + 1, matching the blank labels set in setData.
                        Entry entryPoint = new Entry(Float.valueOf(points.toString()), i + 1);
                        entryPoints.add(entryPoint);
                    }
                    setData(entryPoints);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                    } catch (Exception e) {
                    }
                }
            }
        });
        EntreTiemposApp.getInstance().addToRequestQueue(historyRequest);
    }

    /**
     * true hides only the empty-graph placeholder; the chart view itself is never hidden by this
     * method.
     */
    private void showGraph(boolean show) {
        mGraphEmptyLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showInviteFriends(boolean show) {
        mHomeInviteFriendsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showDesafiosRapidos(boolean show) {
        mHomeDesafiosRapidosLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showConnectFacebook(boolean show) {
        mHomeConnectFacebookLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Adds a FacebookLoginFragment, using the given layout, into the connect frame through the
     * framework fragment manager. On a successful login with a non-empty token, it asks the host
     * to link the account; cancel and error are ignored.
     */
    private void initFacebookFragment() {

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        FacebookLoginFragment facebookLoginFragment = FacebookLoginFragment.newInstance(R.layout.fragment_facebook_connect);
        facebookLoginFragment.setFacebookCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String facebookAccessToken = loginResult.getAccessToken().getToken().toString();
                if (facebookAccessToken != null && !facebookAccessToken.isEmpty()) {
                    ((BaseActivity) getActivity()).linkLNWithFacebook(facebookAccessToken, (MainActivity) getActivity());
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });
        transaction.add(R.id.challengeConnectFacebook_connectFrame, facebookLoginFragment,
                "com.lateralview.entretiempos.FacebookLoginFragment");

        // The transaction is committed asynchronously, so the login fragment appears after
        // onCreateView returns.
        transaction.commit();

    }

    /**
     * While unfocused, flags are only ever set to true here, so several calls combine. Example:
     * (true, false) and then (false, true) give setFragmentData(true, true) on the next focus.
     */
    @Override
    public void updateFragmentData(boolean updateProfileData, boolean updateCloudData) {

        if (mIsFocused) {
            setFragmentData(updateProfileData, updateCloudData);
        } else {
            mUpdateFragmentData = true;
            if (updateProfileData) {
                mUpdateProfileData = true;
            }
            if (updateCloudData) {
                mUpdateCloudData = true;
            }
        }
    }

    /**
     * Gaining focus replays any pending refresh. Losing focus only records the state, so later
     * updates are deferred.
     */
    @Override
    public void updateFragmentFocusState(boolean isFocused) {

        mIsFocused = isFocused;
        if (isFocused && mUpdateFragmentData) {
            setFragmentData(mUpdateProfileData, mUpdateCloudData);
        }
    }

}
