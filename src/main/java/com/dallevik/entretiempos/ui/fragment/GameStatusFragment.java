/*
 * Tracks one game session's status bar: score, streak multiplier, lives, bonus circles and the
 * three power icons. The host activity reports each placed, skipped or wrong card through the
 * public newXxxCard methods and the turn clock through updateTime. This fragment updates counters
 * and animations, then calls back through GameStatusListener to ask for the next card or to signal
 * that lives ran out. When the host calls endGame, an end dialog appears. Its result comes back
 * through onActivityResult and either continues play or sends the match to the server with
 * retries. onStop also sends the match if it has not been closed yet.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.dto.EndMatchDTO;
import com.dallevik.entretiempos.domain.model.Badge;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.EndMatchRequest;
import com.dallevik.entretiempos.infraestructure.service.FacebookService;
import com.dallevik.entretiempos.infraestructure.service.TwitterService;
import com.dallevik.entretiempos.infraestructure.service.WhatsappService;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.GameActivity;
import com.dallevik.entretiempos.ui.dialog.DialogBuyCoinsFragment;
import com.dallevik.entretiempos.ui.dialog.DialogGameFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Needs a host activity that is both a GameActivity, which onCreate casts to read the match, and a
 * GameStatusListener, which onAttach casts; otherwise a ClassCastException is thrown during attach
 * or create.
 */
public class GameStatusFragment extends BaseFragment {

    public static final String TAG = "com.lateralview.entretiempos.GameStatusFragment";
    public static final long   POWER_CLOCK_TIME = 10000;
    /**
     * endGame reports a win once the correct-card list reaches this size, even when the caller
     * passes gameWon as false.
     */
    private static final int   CARDS_FOR_WIN = 50;
    /**
     * Milliseconds for each half of the icon pulse and the glow scale; it is also the delay before
     * the pulse's second step starts.
     */
    private static final int   GLOW_TIME = 300;
    /**
     * Caps the multiplier at 5x; once it is reached, further correct cards keep all five circles
     * lit instead of raising it.
     */
    private static final int   MAX_SCORE_BONUS = 5;
    /**
     * Number of circle views; the sixth correct card in a row goes past this and raises the
     * multiplier instead of lighting a circle.
     */
    private static final int   MAX_CIRCLE_BONUS = 5;
    /**
     * endGame divides the score by this with long integer division, so the fraction is dropped
     * before rounding: 2999 points give 2 coins.
     */
    private static final int   POINTS_PER_COIN = 1000;

    protected CurrentUser mCurrentUser;
    protected boolean mSoundEnable;
    protected View mPowerSkipCardGlow;
    protected View mPowerHalfGlow;
    protected View mPowerClockGlow;
    protected RelativeLayout actionBarSingle;
    protected RelativeLayout actionBarChallenge;
    protected TextView mCorrectCardsLabel;
    protected ImageView mCloseImageView;
    protected ImageView mMuteImageView;
    protected ImageView mPowerSkipCardImageView;
    protected ImageView mPowerHalfImageView;
    protected ImageView mPowerClockImageView;
    protected ImageView mHeart1ImageView;
    protected ImageView mHeart2ImageView;
    protected ImageView mHeart3ImageView;
    protected ImageView mBonusCircle1ImageView;
    protected ImageView mBonusCircle2ImageView;
    protected ImageView mBonusCircle3ImageView;
    protected ImageView mBonusCircle4ImageView;
    protected ImageView mBonusCircle5ImageView;
    protected TextView mScoreTextView;
    protected TextView mScoreBonusTextView;
    protected LinearLayout mMultiplicadorLayout;
    protected LinearLayout mFechaContainer;
    protected TextView mFechaValue;
    protected TextView mFechaIncorrecto;
    protected TextView mFechaSucedioEn;
    /**
     * Starts at 1, rises by one per full round of circles up to MAX_SCORE_BONUS, and drops back to
     * 1 on any wrong card.
     */
    protected int mScoreBonusMultiplicator = 1;
    /**
     * Set to 3 by resetHearts and lowered by one per wrong card; zero or less triggers
     * noMoreLifes.
     */
    protected int mRemainingLifes;
    /**
     * Count of lit circles, 0 to MAX_CIRCLE_BONUS; activeBonusCircle uses count minus one as the
     * index of the circle to light.
     */
    protected int mActivatedBonusCircles = 0;
    /**
     * Current run of correct cards; updateScore reads it before incrementing, and a wrong card
     * zeroes it after saving the best run.
     */
    protected int mConsecutiveCorrectCardsCount = 0;
    protected int mMaxConsecutiveCorrectCardsCount = 0;
    protected long mScore = 0;
    /**
     * Sum of useTime over correct, skipped and wrong cards; it is sent to the server as "time" and
     * shown in the end dialog.
     */
    protected long mMatchTime = 0;
    /**
     * Last value passed to updateTime, zeroed after each card; initializeGlowEffects tests it to
     * decide when the power icons pulse.
     */
    protected long mCurrentTurnTime = 0;
    /**
     * Filled in order circle 1 to circle 5 by initializeControls, so index i holds circle i+1.
     */
    protected List<ImageView> mBonusCircles = new ArrayList<>();
    protected List<Card> mCorrectCards = new ArrayList<>();
    protected List<Card> mIncorrectCards = new ArrayList<>();
    protected UserService mUserService;
    protected Match mMatch;
    /**
     * Cost passed to the end dialog for continuing; it doubles on each CONTINUE_PLAYING result, 25
     * then 50 then 100.
     */
    protected long mSaveMatchCostIntent = 25;
    /**
     * Set when a save request starts or the activity is finished; forceClose reads it so a save
     * already under way is not sent again.
     */
    protected boolean mGameClosed = false;
    /**
     * Set the first time a correct card arrives with all five circles lit; nothing in this class
     * sets it back to false, so it stays true even after the multiplier resets.
     */
    protected boolean mMultiplaierUsed = false;
    /**
     * Assigned in onAttach from the host activity; every listener call in this class relies on it.
     */
    protected GameStatusListener mGameStatusCallback;

    private MediaPlayer mScorePointPlayer;
    private MediaPlayer mMultiplyScorePlayer;
    private MediaPlayer mClearScorePlayer;
    private MediaPlayer mEndGamePlayer;
    private MediaPlayer mGlowAvailablePlayer;

    /**
     * Kept so a RESTART_GAME result can dismiss the dialog before the save request is sent.
     */
    private DialogGameFragment mDialogGameFragment;

    /**
     * Host-side actions this fragment triggers; continueGame, nextCard and noMoreLifes steer play,
     * and endMatch receives the server's badges once the match is saved.
     */
    public interface GameStatusListener {
        void continueGame();
        void endMatch(List<Badge> badges, boolean restartGame, boolean openStore);
        void powerSkipCardAction();
        void powerHalfAction();
        void powerClockAction();
        void nextCard();
        void noMoreLifes();
        void changeSoundState(boolean soundEnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate, before onCreateView, because initializeControls picks the action bar
        // from the match's challenge flag.
        mMatch = ((GameActivity) getActivity()).getMatch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_status, container, false);

        mUserService = EntreTiemposApp.getInstance().getUserService();
        // Loaded before initializeControls, which reads the user's sound setting for the mute
        // icon.
        mCurrentUser = mUserService.getCurrentUser();

        initializeControls(rootView);
        initializeEventHandlers();
        // mCurrentTurnTime is still 0 here, so no glow starts on creation; the icons first pulse
        // from updateTime.
        initializeGlowEffects();
        initializeSounds();

        return rootView;
    }

    private void initializeControls(View v) {
        actionBarSingle = (RelativeLayout) v.findViewById(R.id.gameStatus_actionbarSingle);
        actionBarChallenge = (RelativeLayout) v.findViewById(R.id.gameStatus_actionbarChallenge);

        // A challenge match shows the challenge bar; any other match shows the single-player bar.
        if(mMatch.isFromChallenge()){
            actionBarChallenge.setVisibility(View.VISIBLE);
            actionBarSingle.setVisibility(View.GONE);
        }
        else{
            actionBarChallenge.setVisibility(View.GONE);
            actionBarSingle.setVisibility(View.VISIBLE);
        }

        mCorrectCardsLabel = (TextView) v.findViewById(R.id.gameStatus_actionbar_correct_cards);

        // Loaded from assets on each call; newIncorrectCard loads the same pair again for the date
        // views.
        Typeface fontBook = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-300.otf");
        Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-700.otf");

        mCorrectCardsLabel.setTypeface(fontBold);

        TextView mCorrectLabel = (TextView) v.findViewById(R.id.gameStatus_actionbar_correct_cards_label);
        mCorrectLabel.setTypeface(fontBook);


        mCloseImageView = (ImageView) v.findViewById(R.id.gameStatus_closeImageView);

        mMuteImageView = (ImageView) v.findViewById(R.id.gameStatus_muteImageView);
        mSoundEnable = mCurrentUser.getSound();
        mMuteImageView.setActivated(mSoundEnable);
        // Pushes the stored sound state to the listener right away, which works because onAttach
        // sets the callback before onCreateView runs.
        updateSoundStatus();

        mPowerSkipCardImageView = (ImageView) v.findViewById(R.id.gameStatus_powerSkipCardImageView);
        mPowerHalfImageView     = (ImageView) v.findViewById(R.id.gameStatus_powerHalfImageView);
        mPowerClockImageView    = (ImageView) v.findViewById(R.id.gameStatus_powerClockImageView);

        mScoreTextView = (TextView) v.findViewById(R.id.gameStatusFragment_scoreTextView);
        mScoreTextView.setText("0");

        mScoreBonusTextView = (TextView) v.findViewById(R.id.gameStatusFragment_scoreBonusTextView);
        mScoreBonusTextView.setText(mScoreBonusMultiplicator + "x");

        mHeart1ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_heart1ImageView);
        mHeart2ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_heart2ImageView);
        mHeart3ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_heart3ImageView);
        resetHearts();

        mBonusCircle1ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_bonus1ImageView);
        // Added in on-screen order so that activation and the reverse pass in
        // desactivateBonusCirclesAnimation can index the circles by count.
        mBonusCircles.add(mBonusCircle1ImageView);
        mBonusCircle2ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_bonus2ImageView);
        mBonusCircles.add(mBonusCircle2ImageView);
        mBonusCircle3ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_bonus3ImageView);
        mBonusCircles.add(mBonusCircle3ImageView);
        mBonusCircle4ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_bonus4ImageView);
        mBonusCircles.add(mBonusCircle4ImageView);
        mBonusCircle5ImageView = (ImageView) v.findViewById(R.id.gameStatusFragment_bonus5ImageView);
        mBonusCircles.add(mBonusCircle5ImageView);

        mMultiplicadorLayout = (LinearLayout) v.findViewById(R.id.fragmentGameStatus_multiplicadorLayout);

        mPowerSkipCardGlow = v.findViewById(R.id.gameStatus_powerSkipCardGlow);
        mPowerSkipCardGlow.setVisibility(View.INVISIBLE);
        // The tag links each power icon to its glow view; startPowerAvailableEffect reads it back
        // to start the glow.
        mPowerSkipCardImageView.setTag(mPowerSkipCardGlow);

        mPowerHalfGlow = v.findViewById(R.id.gameStatus_powerHalfGlow);
        mPowerHalfGlow.setVisibility(View.INVISIBLE);
        mPowerHalfImageView.setTag(mPowerHalfGlow);

        mPowerClockGlow = v.findViewById(R.id.gameStatus_powerClockGlow);
        mPowerClockGlow.setVisibility(View.INVISIBLE);
        mPowerClockImageView.setTag(mPowerClockGlow);
    }

    private void initializeEventHandlers() {
        mCloseImageView.setOnClickListener(mCloseListener);
        mMuteImageView.setOnClickListener(mMuteListener);
        mPowerSkipCardImageView.setOnClickListener(mPowerSkipCardListener);
        mPowerHalfImageView.setOnClickListener(mPowerHalfListener);
        mPowerClockImageView.setOnClickListener(mPowerClockListener);
    }

    private void initializeGlowEffects() {
        // Pulses only when the turn time is above 7 and a multiple of 4: 8, 12 and 16 pass, while
        // 4 and 9 do not. Each qualifying updateTime call queues a new set of pulses.
        if(mCurrentTurnTime > 7 && mCurrentTurnTime % 4 == 0) {
            runGlowEffect(mPowerSkipCardImageView, 0);
            runGlowEffect(mPowerHalfImageView, 1500);
            runGlowEffect(mPowerClockImageView, 3000);
        }
    }

    private void initializeSounds() {
        mScorePointPlayer = MediaPlayer.create(getActivity(), R.raw.scoring_a_point);
        mMultiplyScorePlayer = MediaPlayer.create(getActivity(),R.raw.magic_coin);
        mClearScorePlayer = MediaPlayer.create(getActivity(), R.raw.earn_money);
        mEndGamePlayer = MediaPlayer.create(getActivity(),R.raw.game_over);
        mGlowAvailablePlayer = MediaPlayer.create(getActivity(),R.raw.selection);
    }

    private void runGlowEffect(final View view, long delay) {
        // Runs on the view's message queue after the delay; the callers' 0, 1500 and 3000 values
        // stagger the three icons.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPowerAvailableEffect(view);
            }
        }, delay);
    }

    private View.OnClickListener mCloseListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ((GameActivity)getActivity()).showExitDialog();
                                                }
                                            };

    private View.OnClickListener mMuteListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Flips the icon's activated state, saves it into
                                                    // the user's local data, and tells the listener so
                                                    // game audio follows.
                                                    mSoundEnable = !v.isActivated();
                                                    v.setActivated(mSoundEnable);
                                                    mCurrentUser.setSound(mSoundEnable);
                                                    mUserService.updateUserLocalData(mCurrentUser);
                                                    updateSoundStatus();
                                                }
                                            };

    private View.OnClickListener mPowerSkipCardListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mGameStatusCallback.powerSkipCardAction();
                                                    // Disabling blocks a second use and makes
                                                    // startPowerAvailableEffect skip this icon until
                                                    // resetPowers enables it again.
                                                    mPowerSkipCardImageView.setEnabled(false);
                                                }
                                            };

    private View.OnClickListener mPowerHalfListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mGameStatusCallback.powerHalfAction();
                                                    mPowerHalfImageView.setEnabled(false);
                                                }
                                            };

    private View.OnClickListener mPowerClockListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mGameStatusCallback.powerClockAction();
                                                    mPowerClockImageView.setEnabled(false);
                                                }
                                            };

    private void startPowerAvailableEffect(final View view) {
        // Disabled icons, meaning powers already used, get no pulse.
        if(view.isEnabled()) {
            // With shareInterpolator false, each child keeps its own interpolator and timing while
            // both play together.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setFillBefore(true);
            // Step 1 shrinks the icon to 90% over 1000 ms and grows it back over another 1000 ms,
            // scaling about the icon's center.
            ScaleAnimation animationStep1 =
                    new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            animationStep1.setDuration(1000);
            animationStep1.setRepeatCount(1);
            animationStep1.setRepeatMode(Animation.REVERSE);
            animationStep1.setInterpolator(new AccelerateDecelerateInterpolator());
            // Step 2 starts after GLOW_TIME and grows the icon to 110% over 300 ms, then reverses
            // over 300 ms.
            ScaleAnimation animationStep2 =
                    new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            animationStep2.setDuration(GLOW_TIME);
            animationStep2.setStartOffset(GLOW_TIME);
            animationStep2.setRepeatCount(1);
            animationStep2.setRepeatMode(Animation.REVERSE);
            animationStep2.setInterpolator(new AccelerateDecelerateInterpolator());
            animationStep2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The single repeat fires when step 2 reverses, about 600 ms in, which starts
                    // the glow behind the icon at its largest size.
                    setupGlowEffect((View)view.getTag());
                }
            });
            animationSet.addAnimation(animationStep1);
            animationSet.addAnimation(animationStep2);
            view.startAnimation(animationSet);
        }
    }

    private void setupGlowEffect(final View view) {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);
        // The glow scales from 90% to 115% and back over 300 ms each way while the fade below runs
        // alongside it.
        ScaleAnimation startGlowAnimation =
                new ScaleAnimation(0.9f, 1.15f, 0.9f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        startGlowAnimation.setDuration(GLOW_TIME);
        startGlowAnimation.setRepeatCount(1);
        startGlowAnimation.setRepeatMode(Animation.REVERSE);
        startGlowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fades the glow from opaque to transparent over 650 ms, longer than the 600 ms scale
        // cycle.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(650);

        // The glow view is shown only while this set runs and is hidden again when it ends.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        animationSet.addAnimation(startGlowAnimation);
        animationSet.addAnimation(fadeOut);
        view.startAnimation(animationSet);
    }

    public void newCorrectCard(Card card, long useTime) {
        // The card's time adds to the match time; activeBonusCircle then runs before updateScore,
        // so a multiplier raised by this card already applies to this card's points.
        mMatchTime += useTime;

        mCorrectCards.add(card);
        mCorrectCardsLabel.setText("" + mCorrectCards.size());

        activeBonusCircle();
        updateScore(useTime);

        mGameStatusCallback.nextCard();
        // Cleared after nextCard so the next card's glow timing starts from zero.
        mCurrentTurnTime = 0;
    }

    /**
     * A skipped card adds its time but goes into neither card list, and it leaves the streak and
     * circles as they were.
     */
    public void newSkipCard(Card card, long useTime) {
        mMatchTime += useTime;
        mGameStatusCallback.nextCard();
        mCurrentTurnTime = 0;
    }

    public void newIncorrectCard(Card card, long useTime, View v, boolean matchFromChallenge) {

        // Only challenge matches show the card's real year, using views found inside the view
        // passed in rather than this fragment's root.
        if(matchFromChallenge){
            // Show the year the card's event actually happened

            mFechaContainer = (LinearLayout) v.findViewById(R.id.fecha_container);
            mFechaIncorrecto = (TextView) v.findViewById(R.id.fecha_incorrecto);
            mFechaSucedioEn = (TextView) v.findViewById(R.id.fecha_sucedioen);
            mFechaValue = (TextView) v.findViewById(R.id.fecha_valor);

            Typeface fontBook = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-300.otf");
            Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-700.otf");

            mFechaIncorrecto.setTypeface(fontBook);
            mFechaSucedioEn.setTypeface(fontBold);
            mFechaValue.setTypeface(fontBold);
            // Shows the first four characters of the card date; a date shorter than four
            // characters makes substring throw StringIndexOutOfBoundsException.
            mFechaValue.setText(card.getDate().substring(0,4) + "");


            // Fades the year in over 400 ms; the end listener then keeps it visible for 1000 ms
            // before fading it out over 400 ms.
            mFechaContainer.animate().alpha(1f).setDuration(400).setListener(new AnimatorListenerAdapter() {

                @Override

                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);

                    // The year stays shown for a second, then fades out.
                    mFechaContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFechaContainer.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                        }
                    }, 1000);
                }
            });

        }

        mMatchTime += useTime;
        mIncorrectCards.add(card);

        // Saves the run that just ended as the best run if it was longer, before the streak is
        // reset.
        if (mConsecutiveCorrectCardsCount > mMaxConsecutiveCorrectCardsCount) {
            mMaxConsecutiveCorrectCardsCount = mConsecutiveCorrectCardsCount;
        }
        mConsecutiveCorrectCardsCount = 0;

        // Drops the multiplier to 1 and reverses any lit circles.
        desactiveBonusCircles();


        // loseHeart lowers the count first, so the third wrong card leaves 0 and calls noMoreLifes
        // instead of nextCard.
        loseHeart();
        if (mRemainingLifes > 0) {
            mGameStatusCallback.nextCard();
        }
        else {
            mGameStatusCallback.noMoreLifes();
        }
        mCurrentTurnTime = 0;

    }

    public void updateTime(long milliseconds) {
        // Called by the host as the turn clock runs; each call may start the power-icon pulses.
        mCurrentTurnTime = milliseconds;
        initializeGlowEffects();
    }

    private void updateScore(long useTime) {
        // Base points are 100 times (streak/10 + 1), plus (20 − useTime) × 5, all times the
        // multiplier. For example, streak 0 and useTime 5 give (100 + 75) × 1 = 175, while streak
        // 12, useTime 3 and 2x give (200 + 85) × 2 = 570. A useTime above 20 lowers the total.
        mScore += ((((mConsecutiveCorrectCardsCount / 10) + 1) * 100) + ((20 - useTime) * 5)) *
                  (mScoreBonusMultiplicator);

        mScoreTextView.setText(String.valueOf(mScore));

        // Incremented after scoring, so the first card of a run scores with streak 0 and the
        // eleventh card is the first to get the 200 base.
        mConsecutiveCorrectCardsCount++;
    }

    private void loseHeart() {
        // Counts down first and then picks the heart: 3→2 dims heart 3, 2→1 dims heart 2, and 1→0
        // dims heart 1. Any other result matches no case.
        mRemainingLifes--;
        switch(mRemainingLifes) {
            case 0:
                loseHeartAnimation(mHeart1ImageView);
                break;
            case 1:
                loseHeartAnimation(mHeart2ImageView);
                break;
            case 2:
                loseHeartAnimation(mHeart3ImageView);
                break;
        }
    }

    /**
     * Pops the heart to 120% for 150 ms, then deactivates it so the deactivated drawable state
     * shows.
     */
    private void loseHeartAnimation(final View view) {
        ScaleAnimation animation =
                new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setActivated(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(animation);
    }

    private void activeBonusCircle() {
        // Correct cards 1 to 5 of a run light circles 1 to 5. The sixth gets past the cap, raises
        // the multiplier and clears the circles, so each further six cards raise it again until it
        // reaches 5x.
        mActivatedBonusCircles++;
        if(mActivatedBonusCircles <= MAX_CIRCLE_BONUS) {
            activateBonusCircleAnimation(mBonusCircles.get(mActivatedBonusCircles - 1));
        }
        else {
            // At the cap the count is pinned to five; if the multiplier is already 5x nothing else
            // changes, so the circles stay lit.
            mMultiplaierUsed = true;
            mActivatedBonusCircles = MAX_CIRCLE_BONUS;
            if(mScoreBonusMultiplicator < MAX_SCORE_BONUS) {
                mScoreBonusMultiplicator++;
                updateScoreBonusMultiplicatorTextView();
                // Reverses all five circles and sets the count to 0, so the next correct card
                // lights circle 1 again.
                desactivateBonusCirclesAnimation();
                if(mSoundEnable) {
                    mClearScorePlayer.start();
                }
            }
        }
    }

    private void activateBonusCircleAnimation(final View view) {
        ScaleAnimation animation =
                new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setStartOffset(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((TransitionDrawable)((ImageView) view).getDrawable()).startTransition(200);
                if(mSoundEnable) {
                    mScorePointPlayer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished scale so the circle does not stay at 120%.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(animation);
    }

    // Reverses the circles one by one, last activated first, 200 ms apart
    private void desactivateBonusCirclesAnimation() {
        for(int i = 0; i < mActivatedBonusCircles; i++) {
            final ImageView imageView = mBonusCircles.get(mActivatedBonusCircles - i - 1);

                imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((TransitionDrawable) imageView.getDrawable()).reverseTransition(200);
                        }
                    }, i*200);

        }
        // The count is cleared at once while the queued reversals still play over the next i × 200
        // ms.
        mActivatedBonusCircles = 0;
    }

    private void desactiveBonusCircles() {
        // Updates and animates the label only when there is a multiplier to drop.
        if(mScoreBonusMultiplicator != 1) {
            mScoreBonusMultiplicator = 1;
            updateScoreBonusMultiplicatorTextView();
        }

        // Skips the reverse pass when no circle is lit, so no transition is reversed that was
        // never started.
        if(mActivatedBonusCircles > 0) {
            desactivateBonusCirclesAnimation();
        }
    }

    private void updateScoreBonusMultiplicatorTextView() {
        ScaleAnimation animation =
                new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The label text changes when the pop starts, so the new value shows while it
                // scales to 150%.
                mScoreBonusTextView.setText(mScoreBonusMultiplicator + "x");
                if(mSoundEnable) {
                    mMultiplyScorePlayer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mScoreBonusTextView.startAnimation(animation);
    }

    public void endGame(boolean gameWon){

        long creditsEarned = 0;
        // A score of zero or less earns no coins; otherwise, for example, 5400 points give 5
        // coins.
        if(mScore >0){
            creditsEarned = Math.round(mScore/POINTS_PER_COIN);
        }
        boolean won;
        // Reaching CARDS_FOR_WIN correct cards counts as a win even when the caller reports a
        // loss.
        if(!gameWon && mCorrectCards.size() >= CARDS_FOR_WIN){
            won = true;
        } else{
            won = gameWon;
        }

        // The third argument is true while the deck is not used up (a game is won when it is) and
        // the set still has cards in neither list, besides the first card, which is placed
        // without being judged. Skipped cards count as remaining.
        showGameDialog(won,
                creditsEarned,
                !gameWon && mMatch.getCardSet().getCards().size() - 1 - mCorrectCards.size() - mIncorrectCards.size() > 0);

        //ANALYTICS

        EntreTiemposApp application = (EntreTiemposApp) getActivity().getApplication();

        // Sends one analytics event whose value is the number of correct cards.
        application.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("event")
                .setAction("game_events")
                .setLabel("cards_placed")
                .setValue(mCorrectCards.size())
                .build());
    }

    /**
     * Used when play continues: it re-enables all three powers, stops any running pulse, and may
     * restart the pulses if the current turn time qualifies.
     */
    private void resetPowers() {
        mPowerSkipCardImageView.setEnabled(true);
        mPowerHalfImageView.setEnabled(true);
        mPowerClockImageView.setEnabled(true);
        mPowerSkipCardImageView.clearAnimation();
        mPowerHalfImageView.clearAnimation();
        mPowerClockImageView.clearAnimation();
        initializeGlowEffects();
    }

    private void resetHearts() {
        // Restores three lives and marks all hearts active again. Score, multiplier and card lists
        // are not touched here.
        mRemainingLifes = 3;
        mHeart1ImageView.setActivated(true);
        mHeart2ImageView.setActivated(true);
        mHeart3ImageView.setActivated(true);
    }

    private void updateSoundStatus() {
        // Forwards the sound flag to the host listener, which applies it to game audio.
        mGameStatusCallback.changeSoundState(mSoundEnable);
    }

    private void showNotEnoughCoinsDialog() {
        DialogBuyCoinsFragment dialogBuyCoinsFragment = new DialogBuyCoinsFragment();
        // Closing the buy-coins dialog saves the match and ends it; choosing to buy saves it and
        // asks the host to open the store.
        dialogBuyCoinsFragment.setDialogListener(new DialogBuyCoinsFragment.DialogBuyCoinsFragmentListener() {
            @Override
            public void onDismissDialog() {
                endMatchRequest(false, false);
            }

            @Override
            public void onBuyCoinsClicked() {
                endMatchRequest(false, true);
            }
        });
        dialogBuyCoinsFragment.show(getFragmentManager(),"DialogBuyCoinsFragment");
    }

    private void showGameDialog(boolean win, long coins, boolean moreCards) {
        if(mSoundEnable) {
            mEndGamePlayer.start();
        }
        mDialogGameFragment =
                DialogGameFragment.newInstance(
                        mMatch.getCardSet(), mScore, coins, mCorrectCards.size(), mSaveMatchCostIntent,
                        mMatch.isFromChallenge(), win, moreCards,
                        mMatch.getId(), mCorrectCards, mIncorrectCards, mMatchTime, mMultiplaierUsed, mMaxConsecutiveCorrectCardsCount);
        // Setting this fragment as target lets the dialog's choices arrive in onActivityResult
        // under DialogGameFragment.REQUEST_CODE.
        mDialogGameFragment.setTargetFragment(GameStatusFragment.this, DialogGameFragment.REQUEST_CODE);
        mDialogGameFragment.show(getFragmentManager(),"DialogGameFragment");
    }

    private void endMatchRequest(final boolean restartGame, final boolean openStore) {
        // Set first so that onStop's forceClose does not start a second save while this one is
        // pending.
        mGameClosed = true;

        ArrayList<Integer> correctCards = new ArrayList<>();
        // Card ids are cast to int to fit the integer-list bundle fields.
        for (Card c : mCorrectCards) {
            correctCards.add((int)c.getId());
        }

        ArrayList<Integer> incorrectCards = new ArrayList<>();
        for (Card c : mIncorrectCards) {
            incorrectCards.add((int)c.getId());
        }

        Bundle parameters = new Bundle();
        parameters.putString("token", mCurrentUser.getAccessToken());
        parameters.putString("matchId", String.valueOf(mMatch.getId()));
        parameters.putLong("time", mMatchTime);
        parameters.putLong("points", mScore);
        parameters.putIntegerArrayList("correct_cards", correctCards);
        parameters.putIntegerArrayList("incorrect_cards", incorrectCards);
        parameters.putBoolean("multipliers", mMultiplaierUsed);
        // The current run may still be going when the game ends, so it is compared with the best
        // run once more before sending.
        if (mConsecutiveCorrectCardsCount > mMaxConsecutiveCorrectCardsCount) {
            mMaxConsecutiveCorrectCardsCount = mConsecutiveCorrectCardsCount;
        }
        parameters.putLong("consecutives", mMaxConsecutiveCorrectCardsCount);

        ((BaseActivity) getActivity()).showProgressDialog();

        // The success listener turns the JSON reply into EndMatchDTO and passes its badges, plus
        // the restart and store flags given to this call, to the host.
        EndMatchRequest endMatchRequest = new EndMatchRequest(parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EndMatchDTO endMatchDTO =
                                new Gson().fromJson(response.toString(), EndMatchDTO.class);
                        mGameStatusCallback.endMatch(endMatchDTO.getBadges(), restartGame, openStore);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A reply that arrives after the fragment has detached does nothing,
                        // including no retry.
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).hideProgressDialog();
                            // The error body is read as an EntretiemposError for the activity's
                            // handler; a body that fails to parse is ignored, and the retry is
                            // still scheduled.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                try {
                                    EntretiemposError entretiemposError = new Gson().fromJson(
                                            new String(error.networkResponse.data),
                                            EntretiemposError.class);
                                    ((BaseActivity) getActivity())
                                            .baseJsonEntretiemposErrorHandler(entretiemposError);
                                }
                                catch (Exception e) {
                                }
                            }
                            // Retry until the match is saved, 3 s after each failure, while
                            // this fragment is still attached when the retry is due
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // mGameClosed is cleared first, and endMatchRequest sets it
                                    // again immediately, so the flag stays set through the retry.
                                    if (isAdded()) {
                                        mGameClosed = false;
                                        endMatchRequest(restartGame, openStore);
                                    }
                                }
                            }, 3000);
                        }
                    }
                });
        // Volley sends the request on the app's shared queue and delivers the listeners on the
        // main thread.
        EntreTiemposApp.getInstance().addToRequestQueue(endMatchRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Turns a failed cast into a message naming the activity that lacks the interface.
            mGameStatusCallback = (GameStatusListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + " must implement GameStatusListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the end dialog are handled here; any other request code goes to the
        // superclass.
        if (requestCode == DialogGameFragment.REQUEST_CODE) {
            switch (resultCode) {
                case DialogGameFragment.NOT_ENOUGH_COINS:
                    showNotEnoughCoinsDialog();
                    break;
                case DialogGameFragment.END_GAME:
                    endMatchRequest(false, false);
                    break;
                case DialogGameFragment.CONTINUE_PLAYING:
                    // Each continue doubles the cost shown the next time: 25, 50, 100.
                    mSaveMatchCostIntent *=2;
                    // Score, multiplier, streak and card lists carry over; only powers and lives
                    // are restored before the host resumes.
                    resetPowers();
                    resetHearts();
                    mGameStatusCallback.continueGame();
                    break;
                case DialogGameFragment.RESTART_GAME:
                    // The dialog is closed before the progress dialog is shown and the match is
                    // saved with the restart flag set.
                    if (mDialogGameFragment != null) {
                        mDialogGameFragment.dismiss();
                    }
                    ((BaseActivity) getActivity()).showProgressDialog();
                    endMatchRequest(true, false);
                    break;
                // Codes 800 to 802 each share the game-played text through one of the share
                // services; the last two also attach a bitmap decoded from a drawable.
                case 800:
                    new FacebookService().shareUrl(getActivity(),
                            getString(R.string.share_social_media_game_played_text), "",
                            "http://game.example");
                    break;
                case 801:
                    new WhatsappService().share(getActivity(),
                            getString(R.string.share_social_media_game_played_text) +
                                   " - http://game.example",
                            BitmapFactory.decodeResource(getResources(), R.drawable.facebook_content));
                    break;
                case 802:
                    new TwitterService().share(getActivity(),
                            getString(R.string.share_social_media_game_played_text) +
                                   " - http://game.example",
                            BitmapFactory.decodeResource(getResources(), R.drawable.twitter_content));
                    break;
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void endMatchWithoutSaving() {
        // Marks the game closed so onStop does not save, then finishes the host activity without
        // sending the match.
        mGameClosed = true;
        getActivity().finish();
    }

    public void forceClose() {
        // Sends the save only if no save has started, so leaving the screen stores the match at
        // most once per close.
        if(!mGameClosed) {
            endMatchRequest(false, false);
        }
    }

    @Override
    public void onStop() {
        // Stopping the fragment, for example by leaving the app, saves the match before the
        // superclass handles the stop.
        forceClose();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the five players created in onCreateView, one for each call to
        // initializeSounds.
        mScorePointPlayer.release();
        mMultiplyScorePlayer.release();
        mClearScorePlayer.release();
        mEndGamePlayer.release();
        mGlowAvailablePlayer.release();
        super.onDestroyView();
    }
}
