/*
 * Shows the end-of-round dialog of a card game and reports the player's choice back to the
 * fragment that opened it. newInstance packs the round's results into the argument bundle.
 * onCreateView unpacks them and derives two things from the correct-card count and the flags: a
 * type that picks the avatar, title and subtitle, and an action that picks the main button's label
 * and handler. Each button ends in onActivityResult on the target fragment, with REQUEST_CODE and
 * a result code, so a target fragment has to be set before the dialog is shown. Continuing is the
 * one path that first asks the server and spends coins.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.model.CardSet;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.ContinueMatchRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.fragment.GameStatusFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DialogGameFragment extends DialogFragment {

    /**
     * Keys under which newInstance stores the round's results in the argument bundle and
     * onCreateView reads them back.
     */
    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";
    public static final String EXTRA_CARDSET_ID = "EXTRA_CARDSET_ID";
    public static final String EXTRA_SCORE = "EXTRA_SCORE";
    public static final String EXTRA_COINS = "EXTRA_COINS";
    public static final String EXTRA_CORRECT_CARDS = "EXTRA_CORRECT_CARDS";
    public static final String EXTRA_MATCH_COST_INTENT = "EXTRA_MATCH_COST_INTENT";
    public static final String EXTRA_IS_CHALLENGE = "EXTRA_IS_CHALLENGE";
    public static final String EXTRA_GAME_WON = "EXTRA_GAME_WON";
    public static final String EXTRA_HAS_MORE_CARDS = "EXTRA_HAS_MORE_CARDS";
    public static final String EXTRA_CORRECT_CARDS_ARRAY = "EXTRA_CORRECT_CARDS_ARRAY";
    public static final String EXTRA_INCORRECT_CARDS_ARRAY = "EXTRA_INCORRECT_CARDS_ARRAY";
    public static final String EXTRA_MULTIPLIER = "EXTRA_MULTIPLIER";
    public static final String EXTRA_MAX_CONSECUTIVE = "EXTRA_MAX_CONSECUTIVE";
    public static final String EXTRA_TIME="EXTRA_TIME";
    /**
     * Result codes passed as resultCode to the target fragment's onActivityResult, always
     * alongside REQUEST_CODE as the request code.
     */
    public static final int NOT_ENOUGH_COINS = 260;
    public static final int END_GAME = 261;
    public static final int CONTINUE_PLAYING = 262;
    public static final int RESTART_GAME = 263;
    public static final int END_GAME_WITHOUT_SAVING = 264;
    public static final int REQUEST_CODE = 250;
    public static final long INIT_MATCH_COST = 25;
    public static final String TAG = "DialogGameFragment";


    /**
     * Views looked up in initializeControls from the view that onCreateView inflates.
     */
    protected ImageView mAvatarImageVeiw;
    protected ImageView mCloseButton;
    protected TextView mMainTextView;
    protected LinearLayout mMoreActionsButton;
    protected TextView mMoreActionsText;
    protected TextView mCoinsTextView;
    protected TextView mScoreTextView;
    protected LinearLayout mMainButton;
    protected TextView mTitleTextView;
    protected TextView mSubtitleTextView;
    protected LinearLayout mCoinsWonLayout;
    protected TextView mCostCoinsTextView;
    protected LinearLayout mCoinsCostLayout;
    protected TextView mCorrectCardsTextView;
    protected ImageView mFacebookButton;
    protected ImageView mTwitterButton;
    protected ImageView mWhatsappButton;




    /**
     * Round results copied out of the argument bundle in onCreateView; the dialog reads its text
     * and visibility from them.
     */
    protected long mCardSetId;
    protected long mScore;
    protected long mCoins;
    protected long mCorrectCards;
    protected long mPoints;
    protected long mSaveMatchCostIntent;
    protected String mMatchId;
    protected boolean mGameWon;
    protected boolean mHasMoreCards;
    protected boolean mIsChallenge;
    protected boolean mMultiplier;
    protected int mMaxConsecutiveCorrectCardsCount = 0;
    protected long mTime;


    /**
     * Card ids, not Card objects, because the bundle only carries the ids.
     */
    protected ArrayList<Integer> mCorrectCardsArray;
    protected ArrayList<Integer> mIncorrectCardsArray;





    /**
     * Both are derived from the unpacked fields and fixed for the dialog's life; every label,
     * visibility and main-button handler below depends on them.
     */
    protected DialogGameType mDialogType;
    protected DialogGameAction mDialogAction;
    protected UserService mUserService;
    protected GameStatusFragment.GameStatusListener mGameStatusCallback;

    /**
     * Card ids are narrowed with an int cast so they fit putIntegerArrayList. Both card lists and
     * cardset are dereferenced, so none may be null. The match id is stored as text, for example
     * 42 becomes "42", which is also the form sent in the continue request.
     */
    public static DialogGameFragment newInstance(CardSet cardset, long score, long coins, long correctCards, long matchCostIntent, boolean isChallenge, boolean gameWon, boolean hasMoreCards, long matchId, List<Card> CorrectCards, List<Card> IncorrectCards, long time, boolean multiplier, int MaxConsecutiveCorrectCardsCount){
        DialogGameFragment dialogContinueGameFragment = new DialogGameFragment();
        ArrayList<Integer> CorrectCardsIds = new ArrayList<>();
        //tarjetas correctas
        for(Card card:CorrectCards){
            CorrectCardsIds.add((int)card.getId());
        }
        //tarjetas incorrectas
        ArrayList<Integer> IncorrectCardsIds = new ArrayList<>();
        for(Card card:IncorrectCards){
            IncorrectCardsIds.add((int)card.getId());
        }


        Bundle args = new Bundle();
        args.putLong(EXTRA_SCORE, score);
        args.putLong(EXTRA_COINS, coins);
        args.putLong(EXTRA_CORRECT_CARDS, correctCards);
        args.putLong(EXTRA_MATCH_COST_INTENT, matchCostIntent);
        args.putBoolean(EXTRA_IS_CHALLENGE, isChallenge);
        args.putBoolean(EXTRA_GAME_WON,gameWon);
        args.putBoolean(EXTRA_HAS_MORE_CARDS,hasMoreCards);
        args.putString(EXTRA_MATCH_ID,String.valueOf(matchId));
        args.putLong(EXTRA_CARDSET_ID,cardset.getId());
        args.putBoolean(EXTRA_MULTIPLIER,multiplier);
        args.putInt(EXTRA_MAX_CONSECUTIVE,MaxConsecutiveCorrectCardsCount);
        args.putIntegerArrayList(EXTRA_CORRECT_CARDS_ARRAY,CorrectCardsIds);
        args.putIntegerArrayList(EXTRA_INCORRECT_CARDS_ARRAY,IncorrectCardsIds);

        args.putLong(EXTRA_TIME,time);
        dialogContinueGameFragment.setArguments(args);
        return dialogContinueGameFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Builds a bare dialog with no title bar, full screen and a transparent window background,
        // so only the layout's own shape is drawn. DialogFragment later replaces this content with
        // the view returned by onCreateView, and the listeners are bound on that view.
        // setCancelable(false) stops the dialog from being cancelled by a touch outside it.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_game_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments come only from newInstance; a missing card set id falls back to 1, and
        // missing numbers fall back to 0.
        Bundle args = getArguments();
        mScore = args.getLong(EXTRA_SCORE, 0);
        mCardSetId = args.getLong(EXTRA_CARDSET_ID, 1);
        mCoins = args.getLong(EXTRA_COINS, 0);
        mCorrectCards = args.getLong(EXTRA_CORRECT_CARDS, 0);
        mSaveMatchCostIntent = args.getLong(EXTRA_MATCH_COST_INTENT, 0);
        mIsChallenge = args.getBoolean(EXTRA_IS_CHALLENGE);
        mGameWon = args.getBoolean(EXTRA_GAME_WON);
        mHasMoreCards = args.getBoolean(EXTRA_HAS_MORE_CARDS);
        mMatchId = args.getString(EXTRA_MATCH_ID);
        mCorrectCardsArray = args.getIntegerArrayList(EXTRA_CORRECT_CARDS_ARRAY);
        mIncorrectCardsArray = args.getIntegerArrayList(EXTRA_INCORRECT_CARDS_ARRAY);
        mMultiplier = args.getBoolean(EXTRA_MULTIPLIER);
        mMaxConsecutiveCorrectCardsCount = args.getInt(EXTRA_MAX_CONSECUTIVE);
        // Must run after the fields above, because both read mGameWon, mCorrectCards, mIsChallenge
        // and mHasMoreCards, and before initializeControls, which shows their labels.
        mDialogType = getDialogType();
        mDialogAction = getDialogAction();
        View viewDialog = inflater.inflate(R.layout.dialog_game_fragment, null);
        // Fetched before the handlers are bound, because the click listeners use it.
        mUserService = EntreTiemposApp.getInstance().getUserService();
        initializeControls(viewDialog);
        initializeEventHandlers();

        return viewDialog;

    }

    /**
     * A win overrides the count. Otherwise 0 or a negative count gives UFA, 1 to 5 gives BIEN, 6
     * to 15 gives MUY_BIEN, and 16 or more gives EXCELENTE. For example, 5 correct gives BIEN and
     * 6 gives MUY_BIEN.
     */
    private DialogGameType getDialogType() {
        if(mGameWon){
            return DialogGameType.GAME_WON;
        }
        if (mCorrectCards > 0 && mCorrectCards <= 5) {
            return DialogGameType.BIEN;
        } else if (mCorrectCards > 5 && mCorrectCards <= 15) {
            return DialogGameType.MUY_BIEN;
        } else if (mCorrectCards > 15) {
            return DialogGameType.EXCELENTE;
        }
        else return DialogGameType.UFA;
    }

    /**
     * CONTINUE needs a positive count, a non-challenge round and more cards left. For example, 4
     * correct with no cards left gives BACK_TO_HOME. 0 correct outside a challenge gives RESTART,
     * and any challenge round gives BACK_TO_HOME.
     */
    private DialogGameAction getDialogAction() {

        if (mCorrectCards > 0 && !mIsChallenge && mHasMoreCards) {
            return DialogGameAction.CONTINUE;
        } else if (mCorrectCards == 0 && !mIsChallenge) {
            return DialogGameAction.RESTART;
        } else {
            return DialogGameAction.BACK_TO_HOME;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume, where getDialog() already returns the built dialog. Returning true
        // consumes the back key so it cannot close the dialog, and every other key keeps its
        // default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initializeControls(View v){
        mMoreActionsButton = (LinearLayout) v.findViewById(R.id.dialogGame_RestartorLeaveButton);
        mMoreActionsText = (TextView) v.findViewById(R.id.dialogGame_RestartorLeaveButtonText);
        // Outside a challenge the secondary button restarts, so it gets this label; in a challenge
        // it ends the game and keeps the layout's text.
        if (!mIsChallenge) {
            mMoreActionsText.setText("Comenzar nueva partida");
        }
        mScoreTextView = (TextView) v.findViewById(R.id.dialogGame_scoreTextView);
        mScoreTextView.setText(String.valueOf(mScore));

        mCoinsTextView = (TextView) v.findViewById(R.id.dialogGame_coinsTextView);
        mCoinsTextView.setText(String.valueOf(mCoins));

        mCostCoinsTextView = (TextView) v.findViewById(R.id.dialogGame_coinsCostTextView);
        mCostCoinsTextView.setText(String.valueOf(mSaveMatchCostIntent));

        mCorrectCardsTextView = (TextView) v.findViewById(R.id.dialogGame_correctCardsTextView);
        mCorrectCardsTextView.setText(String.valueOf(mCorrectCards));

        mMainTextView = (TextView) v.findViewById(R.id.dialogGame_mainButtonTextView);
        mMainTextView.setText(mDialogAction.getDescription());

        mTitleTextView = (TextView) v.findViewById(R.id.dialogGame_titleTextView);
        mTitleTextView.setText(mDialogType.getTitle());

        mSubtitleTextView = (TextView) v.findViewById(R.id.dialogGame_subtitleTextView);
        mSubtitleTextView.setText(mDialogType.getDescription());

        mAvatarImageVeiw = (ImageView) v.findViewById(R.id.dialogGame_AvatarImageView);
        mAvatarImageVeiw.setImageResource(mDialogType.getAvatar());

        mCoinsCostLayout = (LinearLayout) v.findViewById(R.id.dialogGame_coinsCostLayout);
        // The cost only matters on the continue path, the one path that spends coins, so it is
        // hidden for the other actions.
        if (mDialogAction != DialogGameAction.CONTINUE) {
            mCoinsCostLayout.setVisibility(View.GONE);
        }

        mCoinsWonLayout = (LinearLayout) v.findViewById(R.id.dialogGame_coinsLayout);
        // A round that earned no coins shows no coins row.
        if (mCoins == 0) {
            mCoinsWonLayout.setVisibility(View.GONE);
        }
        mMainButton = (LinearLayout) v.findViewById(R.id.dialogGame_mainButton);
        // The condition reduces to a challenge or a zero count. When the main button is visible,
        // the action is CONTINUE or BACK_TO_HOME. With a zero count outside a challenge, the
        // RESTART handler bound later sits on an invisible button, so restarting goes through the
        // secondary button.
        if ((mIsChallenge) || (mCorrectCards == 0 && !mIsChallenge)) {
            mMainButton.setVisibility(View.INVISIBLE);
        }
        mCloseButton = (ImageView) v.findViewById(R.id.dialogGame_closeButton);

        mFacebookButton = (ImageView) v.findViewById(R.id.dialogGame_facebookButton);
        mTwitterButton = (ImageView) v.findViewById(R.id.dialogGame_twitterButton);
        mWhatsappButton = (ImageView) v.findViewById(R.id.dialogGame_whatsappButton);



    }

    private void initializeEventHandlers(){
        // Binds one of the three handlers to match mDialogAction, so the button's label and
        // behaviour stay paired.
        if (mDialogAction == DialogGameAction.CONTINUE) {
            mMainButton.setOnClickListener(mContinueButtonListener);
        } else if (mDialogAction == DialogGameAction.RESTART) {
            mMainButton.setOnClickListener(mRestartButtonListener);
        } else {
            mMainButton.setOnClickListener(mEndButtonListener);
        }
        mMoreActionsButton.setOnClickListener(mMoreActionsListener);
        mCloseButton.setOnClickListener(mCloseButtonListener);
        mFacebookButton.setOnClickListener(mFacebookButtonListener);
        mTwitterButton.setOnClickListener(mTwitterButtonListener);
        mWhatsappButton.setOnClickListener(mWhatsappButtonListener);
    }




    private View.OnClickListener mContinueButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            continuePlayingAction();
        }
    };

    private View.OnClickListener mEndButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            endAction();
        }
    };

    private View.OnClickListener mRestartButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restartAction();
        }
    };

    /**
     * Disables itself first so repeated taps send one result. Outside a challenge it asks for
     * RESTART_GAME; in a challenge it sends END_GAME.
     */
    private View.OnClickListener mMoreActionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mUserService.getCurrentUser();
            mMoreActionsButton.setEnabled(false);
            if (!mIsChallenge) {
                getTargetFragment().onActivityResult(REQUEST_CODE, RESTART_GAME, null);
            } else {
                endAction();
            }

        }
    };

    // share result codes: 800 Facebook, 801 WhatsApp, 802 Twitter
    private View.OnClickListener mFacebookButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { getTargetFragment().onActivityResult(REQUEST_CODE, 800, null); }
    };

    private View.OnClickListener mTwitterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { getTargetFragment().onActivityResult(REQUEST_CODE, 802, null); }
    };

    private View.OnClickListener mWhatsappButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { getTargetFragment().onActivityResult(REQUEST_CODE, 801, null); }
    };

    /**
     * Closing always ends the game, whatever mDialogAction is.
     */
    private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            endAction();
        }
    };

    /**
     * Only notifies the target; unlike the continue path, it does not dismiss the dialog itself.
     */
    private void endAction() {
        getTargetFragment().onActivityResult(REQUEST_CODE, END_GAME, null);
    }

    private void restartAction() {
        getTargetFragment().onActivityResult(REQUEST_CODE, RESTART_GAME, null);
    }

    /**
     * The target is only told after the server answers, and nothing is sent while the request is
     * in flight. The main button is disabled until then, so a second tap sends no second request.
     * The price is the cost passed in at creation.
     */
    private void continuePlayingAction(){
        mMainButton.setEnabled(false);

        // The request parameters are all sent as strings, including the numeric user id and price.
        CurrentUser currentUser = mUserService.getCurrentUser();
        Bundle bundle = new Bundle();
        bundle.putString("token", currentUser.getAccessToken());
        bundle.putString("userId", String.valueOf(currentUser.getUserId()));
        bundle.putString("price", String.valueOf(mSaveMatchCostIntent));
        bundle.putString("matchId", mMatchId);
        ContinueMatchRequest continueMatchRequest = new ContinueMatchRequest(bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean yields false when the key is missing or not a boolean, so an
                // unexpected body is reported as NOT_ENOUGH_COINS.
                boolean canContinue = response.optBoolean("response",false);
                if(canContinue){
                    CurrentUser currentUser = mUserService.getCurrentUser();
                    // The local balance is reduced by the same price sent to the server and saved
                    // before the target is notified.
                    currentUser.getUserData().spendCoins(mSaveMatchCostIntent);
                    mUserService.updateUserData(currentUser.getUserData());
                    getTargetFragment().onActivityResult(REQUEST_CODE, CONTINUE_PLAYING, null);
                }else{
                    getTargetFragment().onActivityResult(REQUEST_CODE, NOT_ENOUGH_COINS, null);
                }
                // Reached after either outcome, so a server answer always closes the dialog.
                getDialog().dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request no result is sent and the dialog stays open, and the button
                // is enabled to be tapped again. Only a response with a body is parsed; parse
                // failures and a host that is not a BaseActivity are ignored by the catch.
                mMainButton.setEnabled(true);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        BaseActivity activity = (BaseActivity) getActivity();
                        activity.baseJsonEntretiemposErrorHandler(entretiemposError);
                    }catch (Exception ex){

                    }

                }

            }
        });
        // Runs asynchronously; the dialog stays open with the main button disabled until one of
        // the two callbacks runs.
        EntreTiemposApp.getInstance().addToRequestQueue(continueMatchRequest);

    }




    /**
     * Each type holds resource ids for an avatar drawable, a title string and a subtitle string.
     * UFA is the only one with the "bad" avatar, and GAME_WON is the only one with its own
     * subtitle.
     */
    public enum DialogGameType{
        UFA(R.drawable.bad, R.string.dialogGame_ufaTitle, R.string.dialogGame_defaultSubtitle),
        BIEN(R.drawable.win, R.string.dialogGame_bienTitle, R.string.dialogGame_defaultSubtitle),
        MUY_BIEN(R.drawable.win, R.string.dialogGame_muyBienTitle, R.string.dialogGame_defaultSubtitle),
        EXCELENTE(R.drawable.win, R.string.dialogGame_excelenteTitle, R.string.dialogGame_defaultSubtitle),
        GAME_WON(R.drawable.win, R.string.dialogGame_gameWonTitle, R.string.dialogGame_gameWonSubtitle);

        private Integer mAvatar;
        private Integer mTitle;
        private Integer mDescription;

        DialogGameType(Integer avatar, Integer title, Integer description){
            mAvatar = avatar;
            mTitle = title;
            mDescription = description;
        }

        public Integer getAvatar(){
            return mAvatar;
        }

        public Integer getTitle(){
            return mTitle;
        }

        public Integer getDescription(){
            return mDescription;
        }
    }

    /**
     * Each action holds the string resource id shown as the main button's label.
     */
    public enum DialogGameAction{
        BACK_TO_HOME(R.string.dialogGame_backToHome),
        RESTART(R.string.dialogGame_restart),
        CONTINUE(R.string.dialogGame_continue);

        private Integer mDescription;

        DialogGameAction(Integer description){
            mDescription = description;
        }

        public Integer getDescription(){
            return mDescription;
        }

    }

}
