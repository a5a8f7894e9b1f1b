/*
 * Builds the home screen: it embeds a Facebook connect fragment, shows the user's coins, points
 * and cards, a swipeable pager of features, and a list of pending challenges (or an invite-friends
 * panel when that list is empty). Features and challenges come from two Volley requests whose JSON
 * arrays Gson turns into lists that are held in place and shared with their adapters. MainActivity
 * drives refreshes through updateFragmentData and updateFragmentFocusState; while the fragment is
 * unfocused, requested updates are only recorded in flags and are applied when focus returns. Each
 * challenge response is compared with the previous list, and a change asks MainActivity to reload
 * everything. A successful challenge response also opens a challenge dialog when the activity was
 * launched from a notification.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Feature;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.model.UserData;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.FeatureRequest;
import com.dallevik.entretiempos.infraestructure.request.MatchesOpenRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.StoreActivity;
import com.dallevik.entretiempos.ui.adapter.HomeDesafiosPendientesAdapter;
import com.dallevik.entretiempos.ui.adapter.HomeFeaturePagerAdapter;
import com.dallevik.entretiempos.ui.component.DynamicLinearLayoutManager;
import com.dallevik.entretiempos.ui.dialog.DialogChallengeFragment;
import com.dallevik.entretiempos.ui.fragment.login.FacebookLoginFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;

/**
 * The HomeFragment contains all the controls of the home page.
 */
public class HomeFragment extends BaseFragment implements
        MainActivity.UpdateDataListener,
        MainActivity.MainFragmentListener {

    private static final String TAG = "HomeFragment";


    /**
     * The indicator is bound to the pager again whenever the feature list changes, so its dot
     * count follows the number of pages.
     */
    private CircleIndicator mFeatureCircleIndicator;
    private HomeFeaturePagerAdapter mFeaturePagerAdapter;
    private ViewPager mFeatureViewPager;

    private SwipeRefreshLayout mSwipeContainer;

    private LinearLayout mStoreLayout;

    private TextView mUserCoinsTextView;
    private TextView mUserPointsTextView;
    private TextView mUserCardsTextView;


    private RecyclerView mPendingChallengesRecyclerView;


    private LinearLayout mConnectFacebookLayout;
    private LinearLayout mPendingChallengesLayout;
    private LinearLayout mFeaturesLayout;
    private LinearLayout mInviteFriendsLayout;

    private Button mInviteFriendsButton;

    private UserService mUserService;

    /**
     * Set to false by setFragmentData and back to true when an update is requested while
     * unfocused; together with the two flags below it holds the work that is still owed.
     */
    private boolean mUpdateFragmentData = true;
    private boolean mUpdateProfileData = false;
    private boolean mUpdateCloudData = false;
    /**
     * Starts true so that the updateFragmentData call in onCreateView applies immediately instead
     * of being deferred.
     */
    private boolean mIsFocused = true;
    /**
     * The first onResume comes right after onCreateView has already requested challenges, so
     * onResume skips that one call.
     */
    private boolean mFirstOnResume = true;
    /**
     * Stops a second MatchesOpenRequest from being queued while one is pending; both the success
     * and the error listener clear it.
     */
    private boolean mDesafiosPendienesRequestInProgress = false;
    /**
     * One-shot gate: after a detected change triggers updateAllData it is set false, and the next
     * getDesafiosPendientes call sends no request and only sets it back to true.
     */
    private boolean mCanUpdatePendingChallenges = true;


    private HomeDesafiosPendientesAdapter mPendingChallengesAdapter;
    /**
     * The adapter keeps this same list instance, so it is only refilled with clear and addAll and
     * never reassigned.
     */
    private List<Match> mDesafiosPendientes = new ArrayList<>();
    /**
     * Stays null until the first challenge response, which is how that response is recognised as
     * the first one.
     */
    private List<Match> mOldDesafiosPendientes;


    /**
     * Shared with the pager adapter in the same way, so it is changed in place.
     */
    private List<Feature> mFeatureds = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The service must be set before updateFragmentData runs, and the views must be found
        // first, because that call reads the user and writes to the views.
        mUserService = EntreTiemposApp.getInstance().getUserService();
        initFacebookFragment();
        initializeControls(rootView);
        updateFragmentData(true, true);

        return rootView;
    }



    /**
     * Uses replace, not add, so calling it again from reloadOnSwipe swaps the connect fragment in
     * the frame instead of stacking another one. Only a successful login with a non-empty token is
     * passed to the activity to link the account.
     */
    private void initFacebookFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FacebookLoginFragment fragment = FacebookLoginFragment.newInstance(R.layout.fragment_facebook_connect);
        fragment.setFacebookCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String mFacebookAccessToken = loginResult.getAccessToken().getToken().toString();
                if ((mFacebookAccessToken != null) && (!mFacebookAccessToken.isEmpty())) {
                    ((BaseActivity) getActivity()).linkLNWithFacebook(mFacebookAccessToken,
                            (MainActivity) HomeFragment.this.getActivity());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        fragmentTransaction.replace(R.id.homeConnectFacebook_connectFrame, fragment,
                "com.lateralview.entretiempos.FacebookLoginFragment");
        fragmentTransaction.commit();
    }

    private void initializeControls(View v) {

        mStoreLayout = (LinearLayout) v.findViewById(R.id.home_store_ll);
        mStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                // Opens the store with request code 100.
                startActivityForResult(intent, 100);
            }
        });

        mFeaturesLayout = (LinearLayout) v.findViewById(R.id.home_featuresLayout);
        mFeatureViewPager = (ViewPager) v.findViewById(R.id.home_feature_pager);
        mFeatureCircleIndicator = (CircleIndicator) v.findViewById(R.id.homeFragment_featureCircleIndicator);

        mSwipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadOnSwipe();
            }
        });

        mSwipeContainer.setColorSchemeResources(R.color.gameScreen_timeLineProgress);

        mFeaturePagerAdapter = new HomeFeaturePagerAdapter(getFragmentManager(), mFeatureds);
        mFeatureViewPager.setAdapter(mFeaturePagerAdapter);
        mFeatureCircleIndicator.setViewPager(mFeatureViewPager);
        // Every section starts hidden and is shown only once its data has arrived.
        showFeatures(false);

        mInviteFriendsLayout = (LinearLayout) v.findViewById(R.id.homeFragment_inviteFriendsLayout);


        mPendingChallengesLayout = (LinearLayout) v.findViewById(R.id.home_desafiosPendientesLayout);
        mPendingChallengesRecyclerView = (RecyclerView) v.findViewById(R.id.challenge_pending_rv);
        mPendingChallengesRecyclerView.setHasFixedSize(false);
        // The layout manager is given a fixed vertical orientation, and fixed size is turned off,
        // because the list height changes with the number of pending challenges.
        mPendingChallengesRecyclerView.setLayoutManager(new DynamicLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mPendingChallengesAdapter = new HomeDesafiosPendientesAdapter(mDesafiosPendientes, new HomeDesafiosPendientesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Match item) {
                DialogChallengeFragment fragment = DialogChallengeFragment.newInstance(item);
                // The static flag keeps repeated taps from stacking dialogs; it is set before show
                // so a second tap in the meantime is ignored.
                if (!DialogChallengeFragment.isDialogOpen) {
                    DialogChallengeFragment.isDialogOpen = true;
                    fragment.setCountDownTimerListener(new DialogChallengeFragment.ICountDownTimer() {
                        @Override
                        public void onTimerFinish() {
                            // When the dialog's countdown ends, the list is reloaded so the
                            // challenge shown there is refreshed.
                            getDesafiosPendientes();
                        }
                    });
                    fragment.show(getFragmentManager(), "DialogChallengeFragment");
                }
            }
        });

        mPendingChallengesRecyclerView.setAdapter(mPendingChallengesAdapter);


        showDesafiosPendientes(false);

        showInviteFriends(false);
        mInviteFriendsButton = (Button) v.findViewById(R.id.inviteFriendsButton);
        mInviteFriendsButton.setOnClickListener(mInviteFriendsButtonListener);

        mConnectFacebookLayout = (LinearLayout) v.findViewById(R.id.homeFragment_connectFacebookLayout);
        showConnectFacebook(false);

        mUserCoinsTextView = (TextView) v.findViewById(R.id.home_coins_tx);
        mUserPointsTextView = (TextView) v.findViewById(R.id.home_points_tx);
        mUserCardsTextView = (TextView) v.findViewById(R.id.home_cards_tx);

    }

    /**
     * Both profile and cloud data are requested; updateFragmentData also stops the spinner shown
     * by the pull gesture.
     */
    public void reloadOnSwipe() {
        initFacebookFragment();
        updateFragmentData(true, true);
    }

    private View.OnClickListener mInviteFriendsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((BaseActivity) getActivity()).inviteFriends();
        }
    };

    private void showDesafiosPendientes(boolean value) {
        mPendingChallengesLayout.setVisibility(value ? View.VISIBLE : View.GONE);

    }

    private void showInviteFriends(boolean value) {
        mInviteFriendsLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void showConnectFacebook(boolean show) {
        if (!show) {
            mConnectFacebookLayout.setVisibility(View.GONE);
        } else {
            mConnectFacebookLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showFeatures(boolean value) {
        mFeaturesLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    /**
     * The pending flags are cleared before the work starts, and mUpdateFragmentData is cleared
     * even when both arguments are false.
     */
    private void setFragmentData(boolean updateProfileData, boolean updateCloudData) {
        if (updateProfileData) {
            mUpdateProfileData = false;
            setUserData();
        }

        if (updateCloudData) {
            mUpdateCloudData = false;
            getFeatures();
        }
        mUpdateFragmentData = false;
    }

    /**
     * Points get a "pts" suffix, so 120 points show as "120pts". The connect-Facebook panel is
     * hidden whether or not user data exists.
     */
    private void setUserData() {
        CurrentUser user = mUserService.getCurrentUser();
        UserData userData = user.getUserData();
        if (userData != null) {
            mUserCoinsTextView.setText(String.valueOf(userData.getCoins()));
            mUserPointsTextView.setText(String.valueOf(userData.getPoints()) + "pts");
            mUserCardsTextView.setText(String.valueOf(userData.getDailyMatches()));
        }
        showConnectFacebook(false);
    }

    /**
     * Sends nothing when the user has no user data yet; the access token goes into the request
     * extras under "token".
     */
    private void getFeatures() {

        CurrentUser user = mUserService.getCurrentUser();

        if (user.getUserData() != null) {
            String mAccessToken = user.getAccessToken();
            Bundle extras = new Bundle();
            extras.putString("token", mAccessToken);
            FeatureRequest customRequest = new FeatureRequest(extras, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Type listOfObject = new TypeToken<List<Feature>>() {
                    }.getType();
                    List<Feature> featuredFromJson = new Gson().fromJson(response.toString(), listOfObject);
                    // Features not flagged for Android are dropped through the iterator, which is
                    // what allows removing items while looping.
                    Iterator<Feature> iteratorFeature= featuredFromJson.iterator();
                    while (iteratorFeature.hasNext()){
                        Feature feature= iteratorFeature.next();
                        if(!feature.isAndroid()){
                            iteratorFeature.remove();
                        }
                    }
                    // When no feature is left after filtering, the section is hidden while the
                    // earlier features stay in the shared list.
                    if (featuredFromJson != null && !featuredFromJson.isEmpty()) {
                        mFeatureds.clear();
                        mFeatureds.addAll(featuredFromJson);

                        mFeaturePagerAdapter.notifyDataSetChanged();
                        mFeatureCircleIndicator.setViewPager(mFeatureViewPager);
                        showFeatures(true);
                    } else {
                        showFeatures(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    EntretiemposError mError;
                    try {
                        // Only an error response with a body is parsed as EntretiemposError and
                        // passed to the activity's handler; any exception during this is caught
                        // and dropped.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            mError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                            ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(mError);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            EntreTiemposApp.getInstance().addToRequestQueue(customRequest);
        }
    }

    /**
     * Sends a request only when user data exists, no request is pending and the gate is open. A
     * closed gate causes one skipped call that reopens it, while a pending request just makes the
     * call do nothing.
     */
    private void getDesafiosPendientes() {

        CurrentUser user = mUserService.getCurrentUser();

        if ((user.getUserData() != null) && (!mDesafiosPendienesRequestInProgress) && mCanUpdatePendingChallenges) {
            String mAccessToken = user.getAccessToken();
            long mId = user.getUserId();
            Bundle extras = new Bundle();
            extras.putString("token", mAccessToken);
            extras.putLong("id", mId);
            MatchesOpenRequest customRequest = new MatchesOpenRequest(extras, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Cleared first so that later calls, including those made from this handler's
                    // own path, are not blocked.
                    mDesafiosPendienesRequestInProgress = false;
                    Type listOfObject = new TypeToken<List<Match>>() {
                    }.getType();

                    List<Match> mDesafiosPendientesFromJson = new Gson().fromJson(response.toString(), listOfObject);

                    // Read before mOldDesafiosPendientes is overwritten below, since afterwards it
                    // is never null.
                    boolean isFirstTime = mOldDesafiosPendientes == null;

                    // A copy of the current list is taken, because the shared list is cleared and
                    // refilled on the next line.
                    mOldDesafiosPendientes = new ArrayList<>(mDesafiosPendientes);
                    mDesafiosPendientes.clear();
                    mDesafiosPendientes.addAll(mDesafiosPendientesFromJson);

                    // An empty list shows the invite-friends panel in its place, so exactly one of
                    // the two is visible.
                    boolean showDesafiosPendientes = !mDesafiosPendientes.isEmpty();
                    showDesafiosPendientes(showDesafiosPendientes);
                    showInviteFriends(!showDesafiosPendientes);

                    if (showDesafiosPendientes) {
                        mPendingChallengesAdapter.notifyDataSetChanged();
                    }

                    // The first response has nothing real to compare with, so only later responses
                    // can trigger a full reload, and closing the gate stops that reload's own
                    // challenge request.
                    if (!isFirstTime && checkIfPendingChallengesChange()) {
                        mCanUpdatePendingChallenges = false;
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).updateAllData();
                        }
                    }

                    // Runs after every successful response, because the match to open must be
                    // looked up in the refreshed list; the push extra is cleared once used.
                    openChallengeModalOnNotificationTouch();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDesafiosPendienesRequestInProgress = false;
                    EntretiemposError mError;
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            mError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                            ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(mError);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Marked as pending just before queuing, after both listeners have been built.
            mDesafiosPendienesRequestInProgress = true;
            EntreTiemposApp.getInstance().addToRequestQueue(customRequest);
        } else if (!mCanUpdatePendingChallenges) {
            mCanUpdatePendingChallenges = true;
        }
    }

    /**
     * Reads the launching intent's extras; any exception here, such as missing extras or an id
     * that is not in the list, is caught and printed, and no dialog opens.
     */
    private void openChallengeModalOnNotificationTouch() {
        try {
            Bundle bundle = getActivity().getIntent().getExtras();
            boolean isNotificationTouch = bundle.getBoolean("NOTIFICATION_TOUCH");

            if (isNotificationTouch) {
                // The push opens its challenge once, not again on every later refresh.
                getActivity().getIntent().removeExtra("NOTIFICATION_TOUCH");
                // Bundle.getLong returns 0 when "MATCH_ID" is missing.
                Long challengeId = bundle.getLong("MATCH_ID");
                Match desafio = getMatchFromId(challengeId);
                DialogChallengeFragment fragment = DialogChallengeFragment.newInstance(desafio);
                fragment.setCountDownTimerListener(new DialogChallengeFragment.ICountDownTimer() {
                    @Override
                    public void onTimerFinish() {
                        getDesafiosPendientes();
                    }
                });
                fragment.show(getFragmentManager(), "DialogChallengeFragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that stops at the first id match. For ids [5, 9] and challengeId 9, index 0
     * gives 5, then index 1 gives 9, which is returned. An empty list or an absent id runs past
     * the end and throws IndexOutOfBoundsException.
     */
    private Match getMatchFromId(Long challengeId) {
        Match desafio;
        int i = 0;
        do {
            desafio = mDesafiosPendientes.get(i++);
        } while (desafio.getId() != challengeId.longValue());

        return desafio;
    }

    /**
     * Lists of different sizes count as changed. With equal sizes, each new item must match some
     * old item through compareChallenges: old [A, B] against new [A, C] is a change because C
     * matches nothing, but old [A, B] against new [A, A] is not, since only membership is checked.
     */
    private boolean checkIfPendingChallengesChange() {
        boolean isDifferentList = true;

        if (mOldDesafiosPendientes.size() == mDesafiosPendientes.size()) {
            isDifferentList = false;

            for (Match newDesafio : mDesafiosPendientes) {
                boolean isDifferentItem = true;

                for (Match oldDesafio : mOldDesafiosPendientes) {
                    if (newDesafio.compareChallenges(oldDesafio)) {
                        isDifferentItem = false;
                        break;
                    }
                }

                if (isDifferentItem) {
                    isDifferentList = true;
                    break;
                }
            }
        }

        return isDifferentList;
    }


    /**
     * When focused, the update is applied now and a cloud update also reloads the challenges. When
     * unfocused, the requested parts are only added to the pending flags.
     */
    @Override
    public void updateFragmentData(boolean updateProfileData, boolean updateCloudData) {
        if (mIsFocused) {
            setFragmentData(updateProfileData, updateCloudData);
            if (updateCloudData) {
                getDesafiosPendientes();
            }
        } else {
            // These flags are only ever set here, so several deferred requests add up until focus
            // returns.
            mUpdateFragmentData = true;
            if (updateProfileData) {
                mUpdateProfileData = true;
            }

            if (updateCloudData) {
                mUpdateCloudData = true;
            }
        }

        // Runs on both branches, so the swipe spinner always stops even when the update was
        // deferred.
        mSwipeContainer.setRefreshing(false);
    }

    /**
     * On focus, owed updates are applied with the flags that were collected, and the challenges
     * are always reloaded.
     */
    @Override
    public void updateFragmentFocusState(boolean isFocused) {
        mIsFocused = isFocused;
        if (mIsFocused) {
            if (mUpdateFragmentData) {
                setFragmentData(mUpdateProfileData, mUpdateCloudData);
            }

            getDesafiosPendientes();
        }
    }

    @Override
    public void onResume() {
        // Reloads challenges on every later resume while focused, so changes made on other screens
        // show up.
        if (!mFirstOnResume && mIsFocused) {
            getDesafiosPendientes();
        }

        if (mFirstOnResume) {
            mFirstOnResume = false;
        }

        super.onResume();
    }
}
