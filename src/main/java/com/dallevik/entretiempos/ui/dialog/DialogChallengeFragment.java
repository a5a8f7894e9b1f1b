/*
 * Shows one match's challenge in a full-screen dialog with a transparent background, built from
 * the Match that newInstance puts in the arguments bundle. onCreateView reads the match and works
 * out whether the current user created and won the challenge. setViewData then uses those flags to
 * pick the avatar, title, subtitle, state badge and main button. An open challenge starts a
 * countdown to its expiry, which refreshes the timer digits every second and dismisses the dialog
 * when it runs out. The main button either fetches the match again or creates a new multiplayer
 * challenge with the same friends, and a successful response is parsed and handed to GameService.
 * Dismissal cancels the countdown and clears the static isDialogOpen flag.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Challenge;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.GameService;
import com.dallevik.entretiempos.infraestructure.request.GetMatchRequest;
import com.dallevik.entretiempos.infraestructure.request.MultiplayerChallengeRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.adapter.DialogChallengeAdapter;
import com.dallevik.entretiempos.ui.component.DynamicLinearLayoutManager;
import com.dallevik.entretiempos.util.DateUtils;
import com.dallevik.entretiempos.util.ResourcesUtils;
import com.dallevik.entretiempos.util.helper.UIHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogChallengeFragment extends DialogFragment {

    public static final String TAG = "DialogChallengeFragment";
    public static final String EXTRA_MATCH = "EXTRA_MATCH";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; once the remaining time reaches this, updateTimer switches
     * the timer layout to its activated look.
     */
    public static final long WARNING_TIME = 60 * 60 * 1000; // 1 hora

    private RecyclerView mQuickPlay;
    private DialogChallengeAdapter mDesafiosRapidosAdapter;

    private ImageView mClose;

    private Button mMainButton;

    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mChallengeStateTextView;
    private LinearLayout mTimeLayout;
    private TextView mTimerHoursTextView;
    private TextView mTimerMinutesTextView;
    private TextView mTimerSecondsTextView;
    private ImageView mPendingChallengeAvatar;
    private ImageView mFinishChallengeAvatar;

    private Match mMatch;
    private Challenge mChallenge;

    private CurrentUser mCurrentUser;

    /**
     * Both flags are computed once in onCreateView, and every title, subtitle and avatar choice
     * below branches on them.
     */
    private boolean mCreatedByCurrentUser;
    private boolean mWonByCurrentUser;

    /**
     * Only startTimmer creates this, and only for open challenges, so it stays null for closed
     * ones; onDismiss checks for that.
     */
    protected CountDownTimer mCountDownTimer;

    /**
     * This is static, so it is shared by all instances. This class writes false to it whenever the
     * dialog is dismissed.
     */
    public static boolean isDialogOpen = false;

    /**
     * Optional; it is told when the countdown reaches zero, just before the dialog dismisses
     * itself.
     */
    protected ICountDownTimer mCountDownTimerListener;

    /**
     * Makes the warning styling apply once, on the first tick at or under WARNING_TIME, instead of
     * on every tick.
     */
    private boolean mWarningTimeActivated = false;

    /**
     * onCreateView reads the match back from EXTRA_MATCH, so the fragment must be built here;
     * created any other way, getArguments() has no match.
     */
    public static DialogChallengeFragment newInstance(Match match) {
        DialogChallengeFragment dialogMatchFragment = new DialogChallengeFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MATCH, match);
        dialogMatchFragment.setArguments(args);
        return dialogMatchFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_challenge_fragment);

        // The transparent window background lets the layout's own shapes show at the dialog's
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mMatch and mChallenge must be set before initializeControls, because the adapter is
        // built from the challenge's friends.
        mMatch = (Match) getArguments().getSerializable(EXTRA_MATCH);
        mChallenge = mMatch.getChallenge();

        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
        mCreatedByCurrentUser = (mChallenge.getUserCreator().getId() == mCurrentUser.getUserId());
        // This is true only for a closed challenge with a non-null winner whose id matches the
        // current user. An open challenge or a missing winner gives false, which the closed
        // branches show as a loss.
        mWonByCurrentUser = !mChallenge.isOpen() && mChallenge.getWinner() != null && mChallenge.getWinner().getId() == mCurrentUser.getUserId();

        View viewDialog = inflater.inflate(R.layout.dialog_challenge_fragment, null);

        initializeControls(viewDialog);

        // This must follow initializeControls, because it writes to the views found there.
        setViewData();

        return viewDialog;
    }

    /**
     * Every way out (close, game start, expiry, back) ends the countdown and frees the flag.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling stops further onTick calls from writing to views that are going away, and
        // stops onFinish from calling dismiss a second time.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        DialogChallengeFragment.isDialogOpen = false;
        super.onDismiss(dialog);
    }

    //<editor-fold desc="Actions">
    private View.OnClickListener onStartChallengeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPendingChallenge();
        }
    };

    private View.OnClickListener onRestartChallengeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restartMultiplayerChallenge();
        }
    };

    private View.OnClickListener onCloseChallengeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onDismiss also clears the flag, so this line only clears it earlier.
            DialogChallengeFragment.isDialogOpen = false;
            DialogChallengeFragment.this.dismiss();
        }
    };

    //</editor-fold>

    //<editor-fold desc="Helpers">

    private void initializeControls(View v) {
        // The list shows the challenge's friends through DialogChallengeAdapter, which also
        // receives the current user.
        mQuickPlay = (RecyclerView) v.findViewById(R.id.dialog_ranking_rv);
        mQuickPlay.setHasFixedSize(true);

        mDesafiosRapidosAdapter = new DialogChallengeAdapter(mChallenge.getFriends(), mCurrentUser);
        mQuickPlay.setLayoutManager(new DynamicLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mQuickPlay.setAdapter(mDesafiosRapidosAdapter);

        mTimeLayout = (LinearLayout) v.findViewById(R.id.dialogChallenge_timeLayout);
        // The timer is hidden by default; startTimmer makes it visible only for open challenges.
        mTimeLayout.setVisibility(View.GONE);

        mTitleTextView = (TextView) v.findViewById(R.id.dialog_challenge_pending_title);
        mSubtitleTextView = (TextView) v.findViewById(R.id.dialog_challenge_subtitle);
        mTimerHoursTextView = (TextView) v.findViewById(R.id.dialogChallenge_hoursTextView);
        mTimerMinutesTextView = (TextView) v.findViewById(R.id.dialogChallenge_minutesTextView);
        mTimerSecondsTextView = (TextView) v.findViewById(R.id.dialogChallenge_secondsTextView);
        mChallengeStateTextView = (TextView) v.findViewById(R.id.dialogChallenge_stateTextView);
        mPendingChallengeAvatar = (ImageView) v.findViewById(R.id.dialogChallenge_pendingChallengAvatar);
        mFinishChallengeAvatar = (ImageView) v.findViewById(R.id.dialogChallenge_finishChallengAvatar);


        mMainButton = (Button) v.findViewById(R.id.dialog_challenge_pending_btn);

        mClose = (ImageView) v.findViewById(R.id.dialog_close);
        mClose.setOnClickListener(onCloseChallengeClick);
    }


    //</editor-fold>


    private void setViewData() {
        // getSubtitleText starts the countdown as a side effect for open challenges, so it has to
        // run after initializeControls has found the timer views.
        setAvatar();
        mTitleTextView.setText(getTitleText());
        mSubtitleTextView.setText(getSubtitleText());
        setState();
        setMainButtonAction();
    }

    /**
     * There are four cases. An open own challenge uses the own-challenge text; an open challenge
     * by someone else puts the creator's name before the subject text. A closed own challenge
     * shows congrats if won, otherwise the own-challenge text. A closed challenge by someone else
     * puts the other-challenge text before the creator's name, whatever the result.
     */
    private String getTitleText() {

        String titleText = "";

        if (mChallenge.isOpen()) {
            if (mCreatedByCurrentUser)
                titleText = getString(R.string.dialog_challenge_own_challenge);
            else
                titleText = mChallenge.getUserCreator().getName() + " " + getString(R.string.dialog_challenge_subject_challenge);
        } else {
            if (mCreatedByCurrentUser)
                titleText = mWonByCurrentUser ? getString(R.string.dialog_challenge_congrats) : getString(R.string.dialog_challenge_own_challenge);
            else
                titleText = getString(R.string.dialog_challenge_other_challenge) + " " + mChallenge.getUserCreator().getName();
        }

        return titleText;
    }

    private String getSubtitleText() {
        String subtitleText = "";
        if (mChallenge.isOpen()) {
            subtitleText = getString(R.string.dialog_challenge_end_in);
            // This is the only call that starts the countdown.
            startTimmer();
        } else {
            subtitleText = mWonByCurrentUser ? getString(R.string.dialog_challenge_won_challenge) : getString(R.string.dialog_challenge_lose_challenge);
        }

        return subtitleText;
    }

    /**
     * Closed challenges hide the pending avatar and show a win or a bad drawable; open ones hide
     * the finish avatar and load the creator's image into the pending one. INVISIBLE keeps each
     * hidden view's space in the layout.
     */
    private void setAvatar() {
        if (!mChallenge.isOpen()) {
            mPendingChallengeAvatar.setVisibility(View.INVISIBLE);
            int avatarId = mWonByCurrentUser ? R.drawable.win : R.drawable.bad;
            mFinishChallengeAvatar.setImageResource(avatarId);
        } else {
            mFinishChallengeAvatar.setVisibility(View.INVISIBLE);
            EntreTiemposApp.getInstance().loadCircleImage(mChallenge.getUserCreator().getImage(), mPendingChallengeAvatar);
        }
    }

    /**
     * An open challenge on a match that is not closed gets the start action, with its label taken
     * from the layout. An open challenge on a closed match hides the button. A closed challenge
     * gets the repeat action and text.
     */
    private void setMainButtonAction() {
        boolean showMainButton = false;

        if (mChallenge.isOpen()) {
            if (!mMatch.isClose()) {
                mMainButton.setOnClickListener(onStartChallengeListener);
                showMainButton = true;
            }
        } else {
            mMainButton.setOnClickListener(onRestartChallengeListener);
            mMainButton.setText(R.string.dialog_challenge_repeat_challenge);
            showMainButton = true;
        }

        mMainButton.setVisibility(showMainButton ? View.VISIBLE : View.GONE);
    }

    /**
     * The badge shows open when the match is not closed, playing when the challenge is open but
     * the match is closed, and finish once the challenge is closed, each with a matching text
     * colour and background shape.
     */
    private void setState() {

        if (mChallenge.isOpen()) {
            if (!mMatch.isClose()) {
                mChallengeStateTextView.setText(R.string.dialog_challenge_state_open);
                mChallengeStateTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_state_open));
                ResourcesUtils.setBackground(mChallengeStateTextView, getActivity(), R.drawable.shape_challenge_state_background_open);
            } else {
                mChallengeStateTextView.setText(R.string.dialog_challenge_state_playing);
                mChallengeStateTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_state_playing));
                ResourcesUtils.setBackground(mChallengeStateTextView, getActivity(), R.drawable.shape_challenge_state_background_playing);
            }
        } else {
            mChallengeStateTextView.setText(R.string.dialog_challenge_state_finish);
            mChallengeStateTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_state_finish));
            ResourcesUtils.setBackground(mChallengeStateTextView, getActivity(), R.drawable.shape_challenge_state_background_finish);
        }

    }

    private void startTimmer() {

        mTimeLayout.setVisibility(View.VISIBLE);
        // Cancelling any earlier timer keeps repeated calls from leaving two countdowns running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        long unixExpireTime = DateUtils.getUnixTimestampFromDateFormat(mChallenge.getExpires());
        long now = DateUtils.nowUnixTimestamp();
        // Both timestamps are in seconds, so the difference is scaled to milliseconds. For
        // example, an expiry 7,200 s away gives 7,200,000 ms, which is still above WARNING_TIME. A
        // value at or below zero makes CountDownTimer call onFinish straight away.
        long timerTime = (unixExpireTime - now) * 1000l;

        // This fills the digits before the timer's first callback arrives.
        updateTimer(timerTime);

        mCountDownTimer = new CountDownTimer(timerTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimer(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The listener is called before dismiss, while the dialog is still attached.
                if (mCountDownTimerListener != null)
                    mCountDownTimerListener.onTimerFinish();

                dismiss();
            }
        };

        mCountDownTimer.start();
    }

    /**
     * Requests the match by id with the user's access token; on success, the response is parsed
     * with Gson and the game starts from that fresh copy.
     */
    private void startPendingChallenge() {

        Bundle args = new Bundle();
        args.putLong("id", mMatch.getId());
        args.putString("token", mCurrentUser.getAccessToken());

        GetMatchRequest getMatchRequest = new GetMatchRequest(args,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Match match = new Gson().fromJson(response.toString(), Match.class);
                        startGame(match);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only error responses with a body are parsed into EntretiemposError and
                        // passed to the hosting BaseActivity. A parse failure or a failed cast is
                        // swallowed, and errors with no body show nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String jsonError = new String(error.networkResponse.data);
                                EntretiemposError entretiemposError = new Gson().fromJson(jsonError, EntretiemposError.class);
                                ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                            } catch (Exception e) {
                                // Do nothing.
                            }
                        }
                    }
                });

        EntreTiemposApp.getInstance().addToRequestQueue(getMatchRequest);
    }

    /**
     * The new challenge reuses the old friends minus the current user, with a fixed cardSetId of
     * 1. For example, friend ids 5 and 9 with current user 9 send [5]. Errors are handled the same
     * way as in startPendingChallenge.
     */
    private void restartMultiplayerChallenge() {
        ArrayList<Integer> listIdFriends = new ArrayList<>();
        for (Friend friend : mChallenge.getFriends())
            if (friend.getId() != mCurrentUser.getUserId())
                listIdFriends.add((int) friend.getId());

        Bundle args = new Bundle();
        args.putString("token", mCurrentUser.getAccessToken());
        args.putInt("cardSetId", 1);
        args.putIntegerArrayList("friends", listIdFriends);

        MultiplayerChallengeRequest multiplayerChallengeRequest = new MultiplayerChallengeRequest(args,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Match match = new Gson().fromJson(response.toString(), Match.class);
                        startGame(match);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String jsonError = new String(error.networkResponse.data);
                                EntretiemposError entretiemposError = new Gson().fromJson(jsonError, EntretiemposError.class);
                                ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(entretiemposError);
                            } catch (Exception e) {
                                // Do nothing.
                            }
                        }
                    }
                });

        EntreTiemposApp.getInstance().addToRequestQueue(multiplayerChallengeRequest);
    }

    /**
     * The dialog closes only when GameService reports onGameStart; the request and error callbacks
     * are empty, so the dialog stays open if the game fails to start.
     */
    private void startGame(Match match) {
        GameService gameService = new GameService(match, getActivity(), new GameService.GameServiceListener() {
            @Override
            public void onGameRequest() {

            }

            @Override
            public void onGameStart() {
                DialogChallengeFragment.this.dismiss();
            }

            @Override
            public void onGameError() {

            }
        });
        gameService.startGame();
    }

    private void updateTimer(long millisUntilFinished) {

        // For example, 3,599,000 ms left switches on the activated state. This class never
        // switches it back off.
        if (!mWarningTimeActivated && millisUntilFinished <= WARNING_TIME) {
            UIHelper.setGroupViewTreeActived(mTimeLayout, true);
            mWarningTimeActivated = true;
        }

        // DateUtils splits the same millisecond value into its hours, minutes and seconds parts
        // for the three fields.
        mTimerHoursTextView.setText(DateUtils.getRemainingHoursStringFromMillis(millisUntilFinished));
        mTimerMinutesTextView.setText(DateUtils.getRemainingMinutesStringFromMillis(millisUntilFinished));
        mTimerSecondsTextView.setText(DateUtils.getRemainingSecondsStringFromMillis(millisUntilFinished));
    }

    /**
     * To be notified, the listener has to be set before the countdown ends; it is read only in
     * onFinish.
     */
    public void setCountDownTimerListener(ICountDownTimer countDownTimerListener) {
        mCountDownTimerListener = countDownTimerListener;
    }

    public interface ICountDownTimer {
        void onTimerFinish();
    }
}
