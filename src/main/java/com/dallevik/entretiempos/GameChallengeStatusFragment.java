/*
 * Tracks and shows the status of a challenge round: score, multiplier, bonus circles, hearts, the
 * correct-card count and three one-use powers. The host GameChallengeActivity supplies the match
 * and must implement GameStatusListener. The host reports each card through newCorrectCard,
 * newSkipCard or newIncorrectCard and the turn clock through updateTime, and the fragment answers
 * with nextCard, noMoreLifes or power actions. endGame shows a DialogGameFragment whose result
 * comes back through onActivityResult. That result leads to continuing with restored hearts and
 * powers, restarting, sharing, or saving the match with EndMatchRequest, which is retried after
 * failures; stopping the fragment also saves unless the game is already closed.
 */
package com.dallevik.entretiempos;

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
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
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
import com.dallevik.entretiempos.ui.dialog.DialogBuyCoinsFragment;
import com.dallevik.entretiempos.ui.dialog.DialogGameFragment;
import com.dallevik.entretiempos.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameChallengeStatusFragment extends BaseFragment {

    public final static String TAG = "com.lateralview.entretiempos.GameChallengeStatusFragment";

    /**
     * Divisor that turns the final score into coins in endGame.
     */
    private static final int POINTS_PER_COIN = 1000;
    public static final long POWER_CLOCK_TIME = 10000;
    /**
     * Milliseconds of one glow pulse step, and the base unit of the 0, 1500 and 3000 ms stagger
     * between the three power buttons.
     */
    private static final int GLOW_TIME = 300;
    /**
     * Correct cards at which endGame counts the round as won even when the caller passes false.
     */
    private static final int CARDS_FOR_WIN = 50;
    /**
     * Cap for mScoreBonusMultiplicator, so the label runs from 1x to 5x.
     */
    private static final int MAX_SCORE_BONUS = 5;
    /**
     * Number of bonus circle views; a correct card arriving while this many are lit raises the
     * multiplier instead.
     */
    private static final int MAX_CIRCLE_BONUS = 5;

    protected RelativeLayout actionBarChallenge;
    protected RelativeLayout actionBarSingle;
    protected TextView mFechaIncorrecto;
    protected TextView mFechaSucedioEn;
    protected TextView mFechaValue;
    protected LinearLayout mFechaContainer;
    protected LinearLayout mMultiplicadorLayout;
    protected TextView mCorrectCardsLabel;

    protected TextView mScoreTextView;
    protected TextView mScoreBonusTextView;
    protected ImageView mHeart1ImageView;
    protected ImageView mHeart2ImageView;
    protected ImageView mHeart3ImageView;
    protected ImageView mBonusCircle1ImageView;
    protected ImageView mBonusCircle2ImageView;
    protected ImageView mBonusCircle3ImageView;
    protected ImageView mBonusCircle4ImageView;
    protected ImageView mBonusCircle5ImageView;
    protected ImageView mCloseImageView;
    protected ImageView mMuteImageView;
    protected ImageView mPowerSkipCardImageView;
    protected ImageView mPowerHalfImageView;
    protected ImageView mPowerClockImageView;
    protected View mPowerSkipCardGlow;
    protected View mPowerHalfGlow;
    protected View mPowerClockGlow;

    /**
     * Set in onAttach from the host activity; card outcomes, power taps and sound changes are all
     * forwarded through it.
     */
    protected GameStatusListener mGameStatusCallback;

    /**
     * Set to 3 by resetHearts and counted down by loseHeart; newIncorrectCard calls noMoreLifes
     * once it reaches 0.
     */
    protected int mRemainingLifes;
    /**
     * Multiplies each card's points; activeBonusCircle raises it up to MAX_SCORE_BONUS and any
     * incorrect card drops it back to 1.
     */
    protected int mScoreBonusMultiplicator = 1;
    /**
     * How many bonus circles are lit, from 0 to MAX_CIRCLE_BONUS; it is also one more than the
     * index of the last lit circle.
     */
    protected int mActivatedBonusCircles = 0;
    /**
     * Current run of correct cards; skips leave it as is and incorrect cards reset it to 0.
     */
    protected int mConsecutiveCorrectCardsCount = 0;
    protected int mMaxConsecutiveCorrectCardsCount = 0;
    protected long mScore = 0;
    /**
     * Sum of the per-card times passed to the three card methods, sent as the match time when
     * saving.
     */
    protected long mMatchTime = 0;
    /**
     * Elapsed time of the current turn as last passed to updateTime; each card outcome resets it
     * to 0.
     */
    protected long mCurrentTurnTime = 0;

    /**
     * Filled in order from circle 1 to 5 by initializeControls, so index i is the circle lit by
     * the (i+1)th card of a run.
     */
    protected List<ImageView> mBonusCircles = new ArrayList<ImageView>();
    protected List<Card> mCorrectCards = new ArrayList<Card>();
    protected List<Card> mIncorrectCards = new ArrayList<Card>();
    /**
     * Cost handed to the game dialog for continuing; it starts at 25 and doubles on each
     * CONTINUE_PLAYING result, giving 25, 50, 100.
     */
    protected long mSaveMatchCostIntent = 25;
    /**
     * True once a save has started or the activity was finished; forceClose checks it so onStop
     * does not send a second save.
     */
    protected boolean mGameClosed = false;
    /**
     * Set the first time a correct card arrives with all circles lit, and sent as the multipliers
     * flag when saving.
     */
    protected boolean mMultiplaierUsed = false;

    private MediaPlayer mScorePointPlayer;
    private MediaPlayer mMultiplyScorePlayer;
    private MediaPlayer mClearScorePlayer;
    private MediaPlayer mEndGamePlayer;
    private MediaPlayer mGlowAvailablePlayer;

    protected Match mMatch;

    protected CurrentUser mCurrentUser;
    protected boolean mSoundEnable;
    protected UserService mUserService;

    private DialogGameFragment mDialogGameFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a GameChallengeActivity; it supplies the match whose card set endGame
        // and the save request read.
        GameChallengeActivity gameActivity = (GameChallengeActivity) getActivity();
        mMatch = gameActivity.getMatch();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game_challenge_status, container, false);

        // onAttach has already run by now, which matters because initializeControls calls
        // updateSoundStatus and so uses mGameStatusCallback.
        mUserService = EntreTiemposApp.getInstance().getUserService();
        mCurrentUser = mUserService.getCurrentUser();

        initializeControls(view);

        initializeEventHandlers();

        // mCurrentTurnTime is still 0 here, so the glow condition is not met until updateTime
        // supplies a later turn time.
        initializeGlowEffects();

        // The players created here are released in onDestroyView, so creation and release stay
        // within the same view lifecycle.
        initializeSounds();

        return view;
    }

    private void initializeControls(View view) {
        actionBarSingle = (RelativeLayout) view.findViewById(R.id.gameStatus_actionbarSingle);
        actionBarChallenge = (RelativeLayout) view.findViewById(R.id.gameStatus_actionbarChallenge);
        // The layout holds both action bars; this screen uses the challenge one.
        actionBarChallenge.setVisibility(View.VISIBLE);
        actionBarSingle.setVisibility(View.GONE);
        mCorrectCardsLabel = (TextView) view.findViewById(R.id.gameStatus_actionbar_correct_cards);
        Typeface museoSlab300 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-300.otf");
        Typeface museoSlab700 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-700.otf");
        mCorrectCardsLabel.setTypeface(museoSlab700);
        TextView mCorrectLabel = (TextView) view.findViewById(R.id.gameStatus_actionbar_correct_cards_label);
        mCorrectLabel.setTypeface(museoSlab300);
        mCloseImageView = (ImageView) view.findViewById(R.id.gameStatus_closeImageView);
        mMuteImageView = (ImageView) view.findViewById(R.id.gameStatus_muteImageView);
        // The mute button's activated state mirrors the stored sound preference, and mMuteListener
        // later reads that state to toggle it.
        mSoundEnable = mCurrentUser.getSound();
        mMuteImageView.setActivated(mSoundEnable);
        updateSoundStatus();
        mPowerSkipCardImageView = (ImageView) view.findViewById(R.id.gameStatus_powerSkipCardImageView);
        mPowerHalfImageView = (ImageView) view.findViewById(R.id.gameStatus_powerHalfImageView);
        mPowerClockImageView = (ImageView) view.findViewById(R.id.gameStatus_powerClockImageView);
        mScoreTextView = (TextView) view.findViewById(R.id.gameStatusFragment_scoreTextView);
        mScoreTextView.setText("0");
        mScoreBonusTextView = (TextView) view.findViewById(R.id.gameStatusFragment_scoreBonusTextView);
        mScoreBonusTextView.setText(mScoreBonusMultiplicator + "x");
        mHeart1ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_heart1ImageView);
        mHeart2ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_heart2ImageView);
        mHeart3ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_heart3ImageView);
        // The heart views must be found before resetHearts, which restores three lives and
        // reactivates all three hearts.
        resetHearts();
        mBonusCircle1ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_bonus1ImageView);
        mBonusCircles.add(mBonusCircle1ImageView);
        mBonusCircle2ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_bonus2ImageView);
        mBonusCircles.add(mBonusCircle2ImageView);
        mBonusCircle3ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_bonus3ImageView);
        mBonusCircles.add(mBonusCircle3ImageView);
        mBonusCircle4ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_bonus4ImageView);
        mBonusCircles.add(mBonusCircle4ImageView);
        mBonusCircle5ImageView = (ImageView) view.findViewById(R.id.gameStatusFragment_bonus5ImageView);
        mBonusCircles.add(mBonusCircle5ImageView);

        mMultiplicadorLayout = (LinearLayout) view.findViewById(R.id.fragmentGameStatus_multiplicadorLayout);

        mPowerSkipCardGlow = view.findViewById(R.id.gameStatus_powerSkipCardGlow);
        mPowerSkipCardGlow.setVisibility(View.INVISIBLE);
        // Each power button carries its glow view as its tag; the pulse animation reads it back
        // with getTag to know which glow to show.
        mPowerSkipCardImageView.setTag(mPowerSkipCardGlow);

        mPowerHalfGlow = view.findViewById(R.id.gameStatus_powerHalfGlow);
        mPowerHalfGlow.setVisibility(View.INVISIBLE);
        mPowerHalfImageView.setTag(mPowerHalfGlow);

        mPowerClockGlow = view.findViewById(R.id.gameStatus_powerClockGlow);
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
        // Fires only for turn times above 7 that divide by 4, so 8, 12 and 16 trigger it while 4
        // and 10 do not.
        if (mCurrentTurnTime > 7 && mCurrentTurnTime % 4 == 0) {

            runGlowEffect(mPowerSkipCardImageView, 0);

            runGlowEffect(mPowerHalfImageView, GLOW_TIME * 5);

            runGlowEffect(mPowerClockImageView, GLOW_TIME * 10);
        }
    }

    private void initializeSounds() {
        mScorePointPlayer = MediaPlayer.create(getActivity(), R.raw.scoring_a_point);
        mMultiplyScorePlayer = MediaPlayer.create(getActivity(), R.raw.magic_coin);
        mClearScorePlayer = MediaPlayer.create(getActivity(), R.raw.earn_money);
        mEndGamePlayer = MediaPlayer.create(getActivity(), R.raw.game_over);
        mGlowAvailablePlayer = MediaPlayer.create(getActivity(), R.raw.selection);
    }

    /**
     * The delayed task checks the button only when it runs, so a power used during the delay gets
     * no pulse.
     */
    private void runGlowEffect(final View view, long delay) {
        view.postDelayed(new Runnable() {
            public void run() {
                startPowerAvailableEffect(view);
            }
        }, delay);
    }

    private void startPowerAvailableEffect(final View view) {

        // Disabled buttons are powers already used; they get no pulse until resetPowers enables
        // them again.
        if (view.isEnabled()) {

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setFillBefore(true);

            // Shrinks the button to 90 percent around its centre over one second and back again.
            ScaleAnimation animationStep1 = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationStep1.setDuration(1000);
            animationStep1.setRepeatCount(1);
            animationStep1.setRepeatMode(Animation.REVERSE);
            animationStep1.setInterpolator(new AccelerateDecelerateInterpolator());

            // A quicker 300 ms swell to 110 percent, starting 300 ms in and repeating once in
            // reverse.
            ScaleAnimation animationStep2 = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationStep2.setDuration(GLOW_TIME);
            animationStep2.setStartOffset(GLOW_TIME);
            animationStep2.setRepeatCount(1);
            animationStep2.setRepeatMode(Animation.REVERSE);
            animationStep2.setInterpolator(new AccelerateDecelerateInterpolator());
            animationStep2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // When the swell reverses, the glow view stored as the button's tag starts its
                    // own pulse, timed to the button's peak.
                    setupGlowEffect((View) view.getTag());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });


            animationSet.addAnimation(animationStep1);
            animationSet.addAnimation(animationStep2);

            view.startAnimation(animationSet);
        }

    }

    /**
     * Shows the glow view only while it animates: it scales from 0.9 to 1.15 and back over 600 ms
     * while fading from full to clear over 650 ms, then hides again.
     */
    private void setupGlowEffect(final View view) {

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);

        ScaleAnimation startGlowAnimation = new ScaleAnimation(0.9f, 1.15f, 0.9f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startGlowAnimation.setDuration(GLOW_TIME);
        startGlowAnimation.setRepeatCount(1);
        startGlowAnimation.setRepeatMode(Animation.REVERSE);
        startGlowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(GLOW_TIME * 2 + 50);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });

        animationSet.addAnimation(startGlowAnimation);
        animationSet.addAnimation(fadeOutAnimation);

        view.startAnimation(animationSet);


    }


    /**
     * The circle is lit, and the multiplier possibly raised, before updateScore, so the card that
     * raises the multiplier already scores with it.
     */
    public void newCorrectCard(Card card, long time) {
        mMatchTime += time;
        mCorrectCards.add(card);
        mCorrectCardsLabel.setText("" + mCorrectCards.size());
        activeBonusCircle();
        updateScore(time);
        mGameStatusCallback.nextCard();
        mCurrentTurnTime = 0;

    }

    /**
     * Adds the time but leaves streak, circles, score and card lists alone; a skipped card is not
     * recorded, so endGame still counts it as remaining.
     */
    public void newSkipCard(Card cardToSkip, long time) {
        mMatchTime += time;

        mGameStatusCallback.nextCard();
        mCurrentTurnTime = 0;
    }

    public void newIncorrectCard(Card card, long time, View mGameContentView) {
        // The date views belong to the game content view passed in by the caller, not to this
        // fragment's layout, so they are looked up on each call.
        mFechaContainer = (LinearLayout) mGameContentView.findViewById(R.id.fecha_container);
        mFechaIncorrecto = (TextView) mGameContentView.findViewById(R.id.fecha_incorrecto);
        mFechaSucedioEn = (TextView) mGameContentView.findViewById(R.id.fecha_sucedioen);
        mFechaValue = (TextView) mGameContentView.findViewById(R.id.fecha_valor);
        Typeface museoSlab300 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-300.otf");
        Typeface museoSlab700 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSlab-700.otf");
        mFechaIncorrecto.setTypeface(museoSlab300);
        mFechaSucedioEn.setTypeface(museoSlab700);
        mFechaValue.setTypeface(museoSlab700);
        // Shows the first four characters of the card date; a date shorter than four characters
        // makes substring throw.
        mFechaValue.setText("" + card.getDate().substring(0, 4));

        // Fades the date in over 400 ms, holds it for one second, then fades it out over 400 ms;
        // the bookkeeping below runs at once without waiting.
        mFechaContainer.animate().alpha(1.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                mFechaContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFechaContainer.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                    }
                }, 1000);
            }
        });

        mMatchTime += time;
        mIncorrectCards.add(card);

        // The ending streak is kept as the best one before being cleared, so a run of 12 followed
        // by a miss records 12.
        if (mConsecutiveCorrectCardsCount > mMaxConsecutiveCorrectCardsCount) {
            mMaxConsecutiveCorrectCardsCount = mConsecutiveCorrectCardsCount;
        }
        mConsecutiveCorrectCardsCount = 0;
        // Runs before loseHeart and the callback so the label reads 1x and the circles are
        // emptying when the next card appears.
        desactiveBonusCircles();
        loseHeart();

        // On the third miss mRemainingLifes reaches 0, and the host is told noMoreLifes instead of
        // being asked for another card.
        if (mRemainingLifes > 0) {
            mGameStatusCallback.nextCard();
        } else {
            mGameStatusCallback.noMoreLifes();
        }
        mCurrentTurnTime = 0;
    }

    /**
     * Driven by the host's turn clock; each call may start the power glows if the time fits the
     * rule in initializeGlowEffects.
     */
    public void updateTime(long time) {
        mCurrentTurnTime = time;
        initializeGlowEffects();

    }


    // Base points grow every 10 consecutive correct cards; faster answers add a time bonus
    private void updateScore(long time) {
        // Example: streak 0, time 12 and 1x give 100 + 5 * 8 = 140 points, and the same card at 3x
        // gives 420; with integer division, streaks 10 to 19 give a base of 200.
        int basePoints = 100 * ((mConsecutiveCorrectCardsCount / 10) + 1);
        long timePoints = 5L * (20L - time);
        mScore += mScoreBonusMultiplicator * (basePoints + timePoints);
        mScoreTextView.setText(String.valueOf(mScore));
        // Counted after scoring, so the tenth card of a run still uses the lower base and the
        // eleventh gets 200.
        mConsecutiveCorrectCardsCount++;
    }

    /**
     * Hearts go from the third down: lives 3 to 2 dims heart 3, 2 to 1 dims heart 2, 1 to 0 dims
     * heart 1; counts below 0 change no view.
     */
    private void loseHeart() {
        mRemainingLifes--;
        switch (mRemainingLifes) {
            case 0:
                loseHeartAnimation(mHeart1ImageView);
                break;
            case 1:
                loseHeartAnimation(mHeart2ImageView);
                break;
            case 2:
                loseHeartAnimation(mHeart3ImageView);
                break;
            default:
                break;
        }
    }

    /**
     * Enlarges the heart by 20 percent over 150 ms, then deactivates it so it shows as lost.
     */
    private void loseHeartAnimation(final View view) {
        ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setActivated(false);
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Cards one to five light circles 1 to 5. On the sixth the count overflows and is clamped, and
     * if the multiplier is below 5 it goes up by one and all circles clear, so 2x comes at card 6
     * and 3x at card 12. At 5x the count stays at 5 and the circles stay lit.
     */
    private void activeBonusCircle() {
        mActivatedBonusCircles++;
        if (mActivatedBonusCircles <= MAX_CIRCLE_BONUS) {
            activateBonusCircleAnimation(mBonusCircles.get(mActivatedBonusCircles - 1));
        } else {
            mMultiplaierUsed = true;
            mActivatedBonusCircles = MAX_CIRCLE_BONUS;
            if (mScoreBonusMultiplicator < MAX_SCORE_BONUS) {
                mScoreBonusMultiplicator++;
                updateScoreBonusMultiplicatorTextView();
                desactivateBonusCirclesAnimation();
                if (mSoundEnable) {
                    mClearScorePlayer.start();
                }
            }
        }
    }

    /**
     * After a 100 ms delay the circle swells 20 percent for 200 ms while its TransitionDrawable
     * crossfades to the lit image; each circle's drawable must be a TransitionDrawable or the cast
     * throws.
     */
    private void activateBonusCircleAnimation(final View view) {
        ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setStartOffset(100);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                TransitionDrawable drawable = (TransitionDrawable) ((ImageView) view).getDrawable();
                drawable.startTransition(200);
                if (mSoundEnable) {
                    mScorePointPlayer.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Reverses circles from the last lit back to the first, 200 ms apart; with five lit, circle 5
     * starts at 0 ms and circle 1 at 800 ms. The count is zeroed at once, before the delayed
     * reversals run.
     */
    private void desactivateBonusCirclesAnimation() {
        for (int i = 0; i < mActivatedBonusCircles; i++) {
            final ImageView imageView =
                    mBonusCircles.get(mActivatedBonusCircles - i - 1);
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransitionDrawable drawable = (TransitionDrawable) imageView.getDrawable();
                    drawable.reverseTransition(200);
                }
            }, i * 200);
        }

        mActivatedBonusCircles = 0;
    }

    /**
     * Changes the label only when the multiplier was above 1, and reverses circles only when some
     * are lit, so a miss at 1x with no circles changes nothing here.
     */
    private void desactiveBonusCircles() {
        if (mScoreBonusMultiplicator != 1) {
            mScoreBonusMultiplicator = 1;

            updateScoreBonusMultiplicatorTextView();
        }
        if (mActivatedBonusCircles > 0) {
            desactivateBonusCirclesAnimation();
        }
    }

    /**
     * The label text is set when the animation starts, reading the field at that moment, so the
     * new value appears as the label pops to 150 percent.
     */
    private void updateScoreBonusMultiplicatorTextView() {
        ScaleAnimation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mScoreBonusTextView.setText(mScoreBonusMultiplicator + "x");
                if (mSoundEnable) {
                    mMultiplyScorePlayer.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mScoreBonusTextView.startAnimation(animation);
    }

    public void endGame(boolean userWon) {

        // A score of 0 or less earns no coins.
        long coinsWon = 0;
        if (mScore > 0) {
            // The long division happens before Math.round, so fractions are dropped: 2999 points
            // give 2 coins.
            coinsWon = Math.round(mScore / POINTS_PER_COIN);
        }

        // Reaching CARDS_FOR_WIN correct cards overrides a loss passed in by the caller.
        if (!userWon && mCorrectCards.size() >= CARDS_FOR_WIN) {
            userWon = true;
        }
        // Cards neither correct nor incorrect count as left, skipped ones included. Example: 60
        // cards with 30 correct and 3 incorrect leaves 27, so hasMoreCards is true.
        boolean hasMoreCards = mMatch.getCardSet().getCards().size() - mCorrectCards.size() - mIncorrectCards.size() > 0;
        showGameDialog(userWon, coinsWon, hasMoreCards);

        EntreTiemposApp application = (EntreTiemposApp) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();
        // Sends one analytics event whose value is the number of correct cards placed.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("event")
                .setAction("game_events")
                .setLabel("cards_placed")
                .setValue(mCorrectCards.size())
                .build());
    }

    /**
     * Used on a continue: all three powers become usable again, running pulses stop, and the glow
     * check runs with the current turn time.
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
        // Three lives, matching the three heart views that loseHeart turns off in reverse order.
        mRemainingLifes = 3;
        mHeart1ImageView.setActivated(true);
        mHeart2ImageView.setActivated(true);
        mHeart3ImageView.setActivated(true);
    }

    private void updateSoundStatus() {
        // Needs mGameStatusCallback, which is set in onAttach.
        mGameStatusCallback.changeSoundState(mSoundEnable);
    }


    private View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ((GameChallengeActivity) getActivity()).showExitDialog();

        }
    };
    private View.OnClickListener mMuteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The new setting is the opposite of the button's current state; it is saved to the
            // user's local data and passed on to the host.
            mSoundEnable = !view.isActivated();
            view.setActivated(mSoundEnable);

            mCurrentUser.setSound(mSoundEnable);
            mUserService.updateUserLocalData(mCurrentUser);

            updateSoundStatus();
        }
    };
    private View.OnClickListener mPowerSkipCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The host carries out the power; disabling the button afterwards blocks a second tap
            // and the pulse until resetPowers re-enables it on a continue.
            mGameStatusCallback.powerSkipCardAction();
            mPowerSkipCardImageView.setEnabled(false);
        }
    };
    private View.OnClickListener mPowerHalfListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mGameStatusCallback.powerHalfAction();
            mPowerHalfImageView.setEnabled(false);
        }
    };
    private View.OnClickListener mPowerClockListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mGameStatusCallback.powerClockAction();
            mPowerClockImageView.setEnabled(false);

        }
    };

    /**
     * Implemented by the host activity and cast in onAttach.
     */
    public interface GameStatusListener {
        public void nextCard();

        public void powerSkipCardAction();

        public void powerClockAction();

        public void powerHalfAction();

        public void changeSoundState(boolean soundEnable);

        public void noMoreLifes();


        /**
         * Called after the save succeeds, with the badges from the server reply and the flags
         * chosen by the dialog result.
         */
        public void endMatch(final List<Badge> badges, boolean restartGame, boolean openStore);


        /**
         * Called on a continue, after hearts and powers are restored here.
         */
        public void continueGame();
    }

    /**
     * Both ways out of this dialog save the match; only buying coins asks the host to open the
     * store.
     */
    private void showNotEnoughCoinsDialog() {
        DialogBuyCoinsFragment dialogBuyCoinsFragment = new DialogBuyCoinsFragment();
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
        dialogBuyCoinsFragment.show(getFragmentManager(), "DialogBuyCoinsFragment");
    }

    private void showGameDialog(boolean userWon, long coinsWon, boolean hasMoreCards) {
        if (mSoundEnable) {
            mEndGamePlayer.start();
        }
        // Passes the full round state so the dialog can show the results and price a continue with
        // mSaveMatchCostIntent.
        mDialogGameFragment = DialogGameFragment.newInstance(mMatch.getCardSet(), mScore, coinsWon, mCorrectCards.size(), mSaveMatchCostIntent, mMatch.isFromChallenge(), userWon, hasMoreCards, mMatch.getId(), mCorrectCards, mIncorrectCards, mMatchTime, mMultiplaierUsed, mMaxConsecutiveCorrectCardsCount);
        // With this fragment as target, the dialog's result codes reach onActivityResult under
        // REQUEST_CODE.
        mDialogGameFragment.setTargetFragment(this, DialogGameFragment.REQUEST_CODE);
        mDialogGameFragment.show(getFragmentManager(), "DialogGameFragment");
    }


    private void endMatchRequest(final boolean restartGame, final boolean showStoreTab) {
        // Marked closed first, so an onStop while the request is pending does not start a second
        // save.
        mGameClosed = true;

        ArrayList<Integer> correctCardsId = new ArrayList<Integer>();
        for (Card c : mCorrectCards) {
            // Card ids are narrowed to int to fit the bundle's integer lists.
            correctCardsId.add((int) c.getId());
        }
        ArrayList<Integer> incorrectCardsId = new ArrayList<Integer>();
        for (Card c : mIncorrectCards) {
            incorrectCardsId.add((int) c.getId());
        }

        Bundle bundle = new Bundle();
        bundle.putString("token", mCurrentUser.getAccessToken());
        bundle.putString("matchId", String.valueOf(mMatch.getId()));
        bundle.putLong("time", mMatchTime);
        bundle.putLong("points", mScore);
        bundle.putIntegerArrayList("correct_cards", correctCardsId);
        bundle.putIntegerArrayList("incorrect_cards", incorrectCardsId);
        bundle.putBoolean("multipliers", mMultiplaierUsed);

        // The streak still running at the end counts too, so a round ending on eight correct cards
        // in a row can record 8.
        if (mConsecutiveCorrectCardsCount > mMaxConsecutiveCorrectCardsCount) {
            mMaxConsecutiveCorrectCardsCount = mConsecutiveCorrectCardsCount;
        }

        bundle.putLong("consecutives", mMaxConsecutiveCorrectCardsCount);

        ((BaseActivity) getActivity()).showProgressDialog();
        // On success the server reply is parsed with Gson and its badges are handed to the host
        // together with the restart and store flags.
        EndMatchRequest endMatchRequest = new EndMatchRequest(bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                EndMatchDTO endMatchDTO = new Gson().fromJson(jsonObject.toString(), EndMatchDTO.class);
                mGameStatusCallback.endMatch(endMatchDTO.getBadges(), restartGame, showStoreTab);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Nothing runs when the fragment is detached, so no retry is scheduled then.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideProgressDialog();

                    // A reply body is parsed as an EntretiemposError and shown by the base
                    // activity; a body that fails to parse is ignored and the retry still follows.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        String jsonString = new String(volleyError.networkResponse.data);
                        try {
                            EntretiemposError error = new Gson().fromJson(jsonString, EntretiemposError.class);
                            ((BaseActivity) getActivity()).baseJsonEntretiemposErrorHandler(error);

                        } catch (Exception e) {
                        }
                    }
                    // Retry until the match is saved, 3 s after each failure and only while the
                    // fragment is still attached then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                // Cleared so the retried call starts like a first attempt;
                                // endMatchRequest sets it true again at once.
                                mGameClosed = false;
                                endMatchRequest(restartGame, showStoreTab);
                            }
                        }
                    }, 3000);
                }
            }
        }
        );
        // Queued on the app's shared Volley request queue; the listeners above run when it
        // completes.
        EntreTiemposApp.getInstance().addToRequestQueue(endMatchRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once with a clear message when the host does not implement GameStatusListener,
        // since every card outcome goes through it.
        try {
            mGameStatusCallback = (GameStatusListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GameStatusListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DialogGameFragment.REQUEST_CODE) {

            switch (resultCode) {
                // No coins to continue: the buy-coins dialog then saves the match on either
                // choice.
                case DialogGameFragment.NOT_ENOUGH_COINS:
                    showNotEnoughCoinsDialog();
                    break;
                case DialogGameFragment.END_GAME:
                    endMatchRequest(false, false);
                    break;
                case DialogGameFragment.CONTINUE_PLAYING:
                    // Doubles the next continue's cost, then restores the powers and three hearts;
                    // score, streak, card lists and match time carry over.
                    mSaveMatchCostIntent *= 2;
                    resetPowers();
                    resetHearts();
                    mGameStatusCallback.continueGame();
                    break;
                case DialogGameFragment.RESTART_GAME:
                    // Closes the game dialog before the progress dialog shows, then saves with the
                    // restart flag so the host starts again.
                    if (mDialogGameFragment != null) {
                        mDialogGameFragment.dismiss();
                    }
                    ((BaseActivity) getActivity()).showProgressDialog();
                    endMatchRequest(true, false);
                    break;
                // Codes 800, 801 and 802 share the game text and a link through FacebookService,
                // WhatsappService and TwitterService; the last two also attach an image.
                case 800:
                    FacebookService facebookService = new FacebookService();
                    facebookService.shareUrl(getActivity(), getString(R.string.share_social_media_game_played_text), "", "http://entretiempos.example");
                    break;
                case 801:
                    WhatsappService whatsappService = new WhatsappService();
                    whatsappService.share(getActivity(), getString(R.string.share_social_media_game_played_text) + " - http://entretiempos.example", BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook_content));
                    break;
                case 802:
                    TwitterService twitterService = new TwitterService();
                    twitterService.share(getActivity(), getString(R.string.share_social_media_game_played_text) + " - http://entretiempos.example", BitmapFactory.decodeResource(this.getResources(), R.drawable.twitter_content));
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks the game closed so forceClose skips the save, then finishes the host without sending
     * anything.
     */
    private void endMatchWithoutSaving() {
        mGameClosed = true;
        getActivity().finish();
    }


    /**
     * Saves the match unless a save has already started or the game was closed without saving.
     */
    public void forceClose() {
        if (!mGameClosed) {
            endMatchRequest(false, false);
        }
    }

    @Override
    public void onStop() {
        // Leaving the screen saves the round in progress; mGameClosed keeps this from repeating a
        // save already under way.
        forceClose();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the five players created in initializeSounds; none of them may be started after
        // this.
        mScorePointPlayer.release();
        mMultiplyScorePlayer.release();
        mClearScorePlayer.release();
        mEndGamePlayer.release();
        mGlowAvailablePlayer.release();
        super.onDestroyView();
    }


}
