/*
 * Runs one round of a chronology card game. A single face-up card is dragged onto a horizontal
 * RecyclerView board and dropped on its left or right half. It is then checked for date order
 * against its neighbours and reported to the hosting activity through GameContentListener. A touch
 * starts a platform drag after a short lift animation; onDrag and cardMoved track the pointer,
 * show side arrows and add or remove an empty slot, and ACTION_DRAG_ENDED places the card. Each
 * turn runs a CountDownTimer that drives the time bar, glow pulses and warning sounds, and on
 * expiry the card counts as wrongly placed. Several fields are static, so the touch listener and
 * showDraggableCard act on the views of whichever instance inflated its view last.
 */
package com.dallevik.entretiempos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.ui.adapter.GameChallengeAdapter;
import com.dallevik.entretiempos.ui.component.CardDragShadowBuilder;
import com.dallevik.entretiempos.ui.component.CardItemAnimator;
import com.dallevik.entretiempos.ui.component.CenterLockListener;
import com.dallevik.entretiempos.ui.component.ICenterLockListenerScrollEvents;
import com.dallevik.entretiempos.ui.component.SpaceItemDecoration;
import com.dallevik.entretiempos.ui.fragment.BaseFragment;
import com.dallevik.entretiempos.util.DateUtils;
import com.dallevik.entretiempos.util.ResourcesUtils;
import com.dallevik.entretiempos.util.helper.ICardSoundLauncher;
import com.dallevik.entretiempos.util.helper.ISyncTaskListener;
import com.dallevik.entretiempos.util.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Implements the drag, seek bar, scroll, sound and sync-task callbacks itself, so this one
 * instance is handed to the adapter, the seek bar, the center-lock listener and the root view's
 * drag listener.
 */
public class GameChallengeContentFragment extends BaseFragment implements View.OnDragListener,
                                                                          SeekBar.OnSeekBarChangeListener,
                                                                          ICenterLockListenerScrollEvents,
                                                                          ICardSoundLauncher,
                                                                          ISyncTaskListener {

    public static final String TAG = GameChallengeContentFragment.class.getSimpleName();

    /**
     * Callback interface to report when a card was completed.
     */
    public interface GameContentListener {
        /**
         * gameTime is the turn's elapsed seconds, cut to a whole number by a long cast of the
         * float mCurrentTurnTime.
         */
        void newCorrectCard(final Card card, final long gameTime);
        /**
         * boardView is the fragment's root view, taken from getView().
         */
        void newIncorrectCard(final Card card, final long gameTime, final View boardView);
        void newSkipCard(final Card card, final long gameTime);
        /**
         * Called on every timer tick, about every 30 ms, with the elapsed whole seconds.
         */
        void publishGameTime(final long gameTime);
        /**
         * userWon is true when the card list runs out and false when reached through noMoreLifes.
         */
        void endGame(boolean userWon);
    }

    /**
     * The amount of seconds available to drag a card.
     */
    public static final long TURN_TIME_SECONDS = 20;
    /**
     * Kept equal to TURN_TIME_SECONDS × 1000, because createCountdown works in milliseconds while
     * the tick code divides by the seconds value for the same turn.
     */
    public static final long TURN_TIME_MILLIS = 20 * 1000;
    public static final String DRAGGED_CARD_TAG = "DraggedCard";
    /**
     * Set on touch-down from the card's tag; onDrag ignores location and end events unless the
     * card's tag still equals it. Stays -1 until the first touch.
     */
    private static long mDraggedCardId = -1;
    /**
     * Counts open tasks: each newSyncTask adds one and finishSyncTask never takes it below zero.
     * Touch-down starts a drag only at zero.
     */
    private static int mSyncTaskInProgress = 0; //Prevents card dragging while sync tasks are in progress.
    /**
     * These views are static so that the static MyTouchListener and showDraggableCard can reach
     * them; every view creation overwrites them.
     */
    private static ImageView mDraggableCardImage;
    private static View mDraggableCardGlow;
    private static LinearLayout mDraggableCard;
    private static CardDragShadowBuilder mDraggableCardShadow;
    private float mShadowLeft;
    private float mShadowRight;
    private GameChallengeAdapter mAdapter;
    private LinearLayoutManager mCardRecyclerLayoutManager;
    private CenterLockListener mCenterLockListener;
    /**
     * Seconds elapsed in the current turn, rewritten on each tick and set back to 0 when a new
     * card is shown.
     */
    private float mCurrentTurnTime = 0f;
    /**
     * Fraction from 0 to 1 of the turn already used when the clock power-up was taken. A value of
     * 0 means no power-up this turn; any value above 0 adds POWER_CLOCK_TIME to the timer and to
     * getTurnTime.
     */
    private float mPowerUpClockStartProgress = 0f;
    private int mCurrentCardPosition = 0;
    /**
     * Board slot the dragged card points at. It starts at 1, becomes 1 or 3 while hovering over a
     * half of the board, -1 after leaving the board band, and 0 or 2 at drag end.
     */
    private int insertedPosition = 1;
    /**
     * Pointer x recorded on ACTION_DROP and read on ACTION_DRAG_ENDED to pick the side.
     */
    private int positionX = 0;
    private RecyclerView mCardsRecyclerView;
    private AutofitTextView mDraggableCardTitle;
    private ItemTouchHelper.Callback callback;
    private ItemTouchHelper mItemTouchHelper;
    private float mDy;
    private float mDx;
    private List<Card> mCardList = new ArrayList<>();
    private ImageView mRightIndicator;
    private ImageView mLeftIndicator;
    private LinearLayout mCard;
    private RelativeLayout mContainer;
    private RelativeLayout mCardsContainer;
    private RelativeLayout mGameContentContainer;
    private SeekBar mCardsSeekBar;
    private ProgressBar mTimeLineProgressBar;
    private View mAnimatedProgressBar;
    private ObjectAnimator mLightGlowAnimation;
    /**
     * Stored as Object because ArgbEvaluator.evaluate takes and returns Objects; they hold the
     * boxed green and red colour ints.
     */
    private Object mProgressBarColorStart;
    private Object mProgressBarColorEnd;
    private ArgbEvaluator mProgressBarColorEvaluator = new ArgbEvaluator();
    private float mCurrentX;
    private float mCurrentY;
    private MediaPlayer mCardInsertedPlayer;
    private MediaPlayer mCardInsertedOkPlayer;
    private MediaPlayer mCardInsertedSuperOkPlayer;
    private MediaPlayer mCardInsertedWrongPlayer;
    private MediaPlayer mTimeDownPlayer;
    private MediaPlayer mTimeEndPlayer;
    private View mGameContentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private float mOfferedInsertedX;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private float mAnimationTime;
 
    /**
     * Countdown timer of the current turn.
     */
    protected CountDownTimer mCurrentTurnTimer;

    /**
     * Callback to send game events.
     */
    protected GameContentListener mGameContentCallback;

    protected UserService mUserService;
    protected boolean mSoundEnable;

    @Override
    public void newSyncTask() {
        mSyncTaskInProgress++;
    }

    @Override
    public void finishSyncTask() {
        // The guard keeps an extra finish call from making the counter negative. A negative count
        // would block drags for good, since touch-down needs exactly zero.
        if (mSyncTaskInProgress > 0) {
            mSyncTaskInProgress--;
        }
    }

    /**
     * Vibrates for 100 ms even when sound is off; only the error sound depends on mSoundEnable.
     */
    @Override
    public void runWrongSound(int position) {
        ((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        if (mSoundEnable) {
            mCardInsertedWrongPlayer.start();
        }
    }

    @Override
    public void runOkSound(int position) {
        if (mSoundEnable) {
            mCardInsertedOkPlayer.start();
        }
    }

    @Override
    public void runSuperGoodSound(int position) {
        if (mSoundEnable) {
            mCardInsertedSuperOkPlayer.start();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_challenge_content, container, false);
        mGameContentView = rootView;
        // Must run before the listener and width code below, which use the views it looks up.
        initializeControls(mGameContentView);

        mUserService = EntreTiemposApp.getInstance().getUserService();
        // The sound preference is read once here; updateSoundState changes it later.
        mSoundEnable = mUserService.getCurrentUser().getSound();

        // Waits for a layout in which the board and the glow view overlap. It then hides the seek
        // bar, moves the glow down by 30% of its height and unregisters itself, so the shift
        // happens once. Until they overlap it stays registered and checks on every layout.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isViewOverlapping(mCardsRecyclerView, mDraggableCardGlow)){
                    mCardsSeekBar.setVisibility(View.INVISIBLE);
                    mDraggableCardGlow.setY(mDraggableCardGlow.getY()+(int)(mDraggableCardGlow.getHeight()*0.3));
                    // Before API 16 the removal method has the older name
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }

        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        float logicalDensity = getActivity().getResources().getDisplayMetrics().density;
        Point size = new Point();
        display.getSize(size);
        // The card width is 158 dp rounded to pixels and the spacer is 12.75 dp truncated; the
        // container and board are sized to three cards and two spacers. Example at density 2: 316
        // px cards and 25 px spacers give 3×316 + 2×25 = 998 px.
        int logicalCardWidth = (int) (158 * logicalDensity + 0.5f);
        int spacerWidth = (int)(12.75*logicalDensity);
        mGameContentContainer.getLayoutParams().width = logicalCardWidth * 3 + spacerWidth * 2;
        mCardsRecyclerView.getLayoutParams().width = logicalCardWidth * 3 + spacerWidth * 2;

        return rootView;
    }



    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Players are created before any turn can start a sound; onDestroyView releases them.
        setupSounds();

        mAdapter = new GameChallengeAdapter(this, this, this);
        mCardsRecyclerView.setHasFixedSize(true);
        mCardsRecyclerView.setAdapter(mAdapter);
        mCardRecyclerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mCardsRecyclerView.setLayoutManager(mCardRecyclerLayoutManager);

        mCardsRecyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), R.dimen.game_card_item_separation, true, true));
        mCardsRecyclerView.setItemAnimator(new CardItemAnimator(true));

        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (mAdapter.getItemViewType(positionStart) == 1) {
                    if (mCardRecyclerLayoutManager.findFirstCompletelyVisibleItemPosition() != positionStart) {
                    }
                }
            }
        });


        // Recomputes the board's horizontal centre after every layout. The CenterLockListener is
        // created and attached only once and later just gets the new pivot, so scroll listeners do
        // not pile up.
        mCardsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int center = (mCardsRecyclerView.getLeft() + mCardsRecyclerView.getRight()) / 2;
                if (mCenterLockListener == null ) {
                    mCenterLockListener = new CenterLockListener(center, GameChallengeContentFragment.this);
                    mCardsRecyclerView.addOnScrollListener(mCenterLockListener);
                } else {
                    mCenterLockListener.setmCenterPivot(center);
                }
            }
        });
        // Needs mAdapter set above, because the opening card is written straight into the
        // adapter's item list.
        setupCards();


        callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mCardsRecyclerView);

        // The drag listener goes on the whole root view, so drag events anywhere in the fragment
        // reach onDrag, not only those over the board.
        mDraggableCard.setOnTouchListener(new GameChallengeContentFragment.MyTouchListener());
        getView().setOnDragListener(this);
    }

    /**
     * Looks up views and applies fixed styling. mCardsContainer and mGameContentContainer use the
     * same id, so both name one view, which onCreateView later widens.
     */
    private void initializeControls(View rootView) {
        mContainer=(RelativeLayout) rootView.findViewById(R.id.fragment_game_challenge_content_container);
        mCardsContainer=(RelativeLayout) rootView.findViewById(R.id.fragmentGameContent_cardsLineLayout);

        mCardsRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_game_challenge_content_rv);
        // New params give the board match-parent size in its RelativeLayout; moveBox and unMoveBox
        // later replace them with margined ones.
        mCardsRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mDraggableCard = (LinearLayout) rootView.findViewById(R.id.fragment_game_challenge_content_new_card);
        mDraggableCardTitle = (AutofitTextView) rootView.findViewById(R.id.game_card_item_news_title_tv);
        mDraggableCardImage = (ImageView) rootView.findViewById(R.id.game_card_item_news_image_iv);
        mCard = (LinearLayout) rootView.findViewById(R.id.gameContentFragment_timeLineLayout);
        mLeftIndicator = (ImageView) rootView.findViewById(R.id.leftIndicator);
        mRightIndicator = (ImageView) rootView.findViewById(R.id.rightIndicator);
        mGameContentContainer = (RelativeLayout) rootView.findViewById(R.id.fragmentGameContent_cardsLineLayout);
        mCardsSeekBar = (SeekBar) rootView.findViewById(R.id.fragment_game_challenge_content_seekbar);
        mCardsSeekBar.setThumb(ResourcesUtils.getDrawable(getResources(), getActivity(), R.drawable.ic_slider_handle));
        mCardsSeekBar.setOnSeekBarChangeListener(this);
        // A 0..100 range lets onProgressChanged treat progress as a percentage of the adapter's
        // items.
        mCardsSeekBar.setMax(100);
        mCardsSeekBar.setVisibility(View.INVISIBLE);
        mContainer.setBackgroundResource(R.drawable.fondo_mecanica);
        mCardsContainer.setBackgroundResource(0);
        // Lifts the timeline layout by 110 dp, converted to pixels, through a negative top margin.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,110, getContext().getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, -px,0,0);
        mCard.setLayoutParams(params);

        mTimeLineProgressBar = (ProgressBar) rootView.findViewById(R.id.gameContentFragment_timeProgressBar);
        mTimeLineProgressBar.setProgress(0);
        mTimeLineProgressBar.bringToFront();
        mAnimatedProgressBar = rootView.findViewById(R.id.gameContentFragment_animatedProgressBar);
        // With the pivot at the left edge, setScaleX in the timer grows the bar rightwards from
        // zero to full width.
        mAnimatedProgressBar.setPivotX(0f);
        mProgressBarColorStart = getResources().getColor(R.color.green);
        mProgressBarColorEnd = getResources().getColor(R.color.red);
        mDraggableCardGlow = rootView.findViewById(R.id.item_game_card_glow);
    }

    /**
     * Uses getLeft, getTop, getRight and getBottom, which are relative to each view's own parent.
     * Rect.intersect also shrinks firstViewRect to the overlap, but only the boolean is used.
     */
    private boolean isViewOverlapping(View firstView, View secondView) {
        Rect firstViewRect = new Rect(firstView.getLeft(), firstView.getTop(), firstView.getRight(), firstView.getBottom());
        Rect secondViewRect = new Rect(secondView.getLeft(), secondView.getTop(), secondView.getRight(), secondView.getBottom());
        return firstViewRect.intersect(secondViewRect);
    }

    /**
     * Takes the card order from the host GameChallengeActivity's match. newCardDraggedAction(1)
     * lays down the first card without any check and then shows the second one as draggable.
     */
    private void setupCards() {
        mCardList = ((GameChallengeActivity)getActivity()).getMatch().getCardSet().getCards();
        newCardDraggedAction(1);
    }

    /**
     * Inflates every sound to be played.
     */
    private void setupSounds() {
        mCardInsertedPlayer = MediaPlayer.create(getActivity(), R.raw.message_pop);
        mCardInsertedOkPlayer = MediaPlayer.create(getActivity(), R.raw.good);
        mCardInsertedSuperOkPlayer = MediaPlayer.create(getActivity(), R.raw.super_good);
        mCardInsertedWrongPlayer = MediaPlayer.create(getActivity(), R.raw.error);
        mTimeDownPlayer = MediaPlayer.create(getActivity(), R.raw.time_running_out);
        mTimeEndPlayer = MediaPlayer.create(getActivity(), R.raw.time_out);
    }

    /**
     * Position 1 is used only for the opening card, making the board [null, card, null] with an
     * empty slot on each side. Any other position comes from a finished drag. The card fills that
     * slot, the timer is stopped with its elapsed seconds kept, the host hears correct or
     * incorrect, and the adapter gets the card with that time and result.
     */
    private void newCardDraggedAction(int position) {
        Card insertedCard = getCurrentDrawableCard();

        if (position == 1) { //first card.
            mAdapter.getItems().add(null);
            mAdapter.getItems().add(insertedCard);
            mAdapter.getItems().add(null);
            mAdapter.notifyDataSetChanged();
            setNextDrawableCard();
        } else {
            mAdapter.getItems().set(position, insertedCard);
            mAdapter.notifyItemChanged(position);

            // Elapsed seconds are taken before the timer is cancelled and before the host
            // callbacks run, so insertCard gets this turn's time.
            long time = (long) mCurrentTurnTime;
            if (mCurrentTurnTimer != null) {
                // Cancelling stops both onTick and onFinish, so timeEnded cannot fire for a card
                // already placed.
                mCurrentTurnTimer.cancel();
                mCurrentTurnTimer = null;
            }

            boolean isCorrect = isCorrect(insertedCard, position);

            if (isCorrect) {
                correctCard(insertedCard, position);
            } else {
                incorrectCard(insertedCard, position);
            }

            insertCard(insertedCard, position, time, isCorrect);
        }

    }

    /**
     * Validates the order of the cards on the board.
     * Compares the date of the middle card with the dates of the cards at both sides.
     * @param insertedCard the inserted card.
     * @param position the new position of the card.
     * @return true if the cards are in chronological order.
     */
    private boolean isCorrect(Card insertedCard, int position) {
        // Reads adapter items 0, 1 and 2 and treats item 1 as the card under test; a null
        // neighbour counts as a match. Example: with item 0 null, only item 2 decides, and
        // getDateOrderType(item1, item2) returning AFTER makes the result false.
        Card before = mAdapter.getItem(0);
        Card newItem = mAdapter.getItem(1);
        Card after = mAdapter.getItem(2);
        boolean isCorrect = true;

        if (before != null) {
            isCorrect = DateUtils.getDateOrderType(newItem.getDate(), before.getDate()) != DateUtils.DateOrderType.BEFORE;
        }

        if (after != null) {
            isCorrect = isCorrect && DateUtils.getDateOrderType(newItem.getDate(), after.getDate()) != DateUtils.DateOrderType.AFTER;
        }

        return isCorrect;
    }

    /**
     * Width of the default display in pixels; cardMoved, onDrag and moveBox all work from it.
     */
    public int getWidthOfScreen(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Notifies the activity that the card was correctly placed.
     * @param insertedCard the inserted card.
     * @param position the new position of the card.
     */
    private void correctCard(Card insertedCard, int position) {
        mGameContentCallback.newCorrectCard(insertedCard, (long) mCurrentTurnTime);
    }

    /**
     * Notifies the activity that the card was incorrectly placed.
     * @param insertedCard the inserted card.
     * @param position the new position of the card.
     */
    private void incorrectCard(Card insertedCard, int position) {
        mGameContentCallback.newIncorrectCard(insertedCard, (long) mCurrentTurnTime, getView());
    }

    /**
     * Builds a drag-ended DragEvent from a Parcel and hands it to onDrag with the board as view,
     * so the end-of-drag branch runs as if the user had let go. That branch acts only if the
     * card's tag still equals mDraggedCardId. Afterwards the current draggable card is reported as
     * incorrect with the elapsed seconds.
     */
    private void timeEnded() {
        Parcel p = Parcel.obtain();
        p.writeInt(DragEvent.ACTION_DRAG_ENDED);
        p.writeFloat(1);
        p.writeFloat(1);
        p.writeInt(0);
        p.writeInt(0);
        p.writeInt(0);
        p.setDataPosition(0);
        DragEvent dragEvent = DragEvent.CREATOR.createFromParcel(p);
        onDrag(mCardsRecyclerView, dragEvent);

        Card insertedCard = getCurrentDrawableCard();
        mGameContentCallback.newIncorrectCard(insertedCard, (long) mCurrentTurnTime, getView());
    }

    public void noMoreLifes() {
        endGame(false);
    }

    public void nextCard() {
        setNextDrawableCard();
    }

    /**
     * setNextDrawableCard already starts a countdown when a card remains. The second call replaces
     * it, since createCountdown cancels any running timer first.
     */
    public void continueGame() {
        setNextDrawableCard();
        createCountdown();
    }

    /**
     * Cancels the timer first, so no tick or timeEnded follows the final report.
     */
    private void endGame(boolean endedOk) {
        if (mCurrentTurnTimer != null) {
            mCurrentTurnTimer.cancel();
            mCurrentTurnTimer = null;
        }

        mGameContentCallback.endGame(endedOk);
    }

    /**
     * Advances only while another card remains. It resets the turn time and power-up progress,
     * shows the next card's title and image, tags the card view with its id and starts a fresh
     * countdown. Example: with 5 cards at position 4, 5 > 5 is false, so the game ends as won.
     */
    private void setNextDrawableCard() {
        if (mCardList.size() > mCurrentCardPosition + 1) {
            mCurrentTurnTime = 0f;
            mPowerUpClockStartProgress = 0f;
            mCurrentCardPosition++;

            Card nextCard = getCurrentDrawableCard();
            mDraggableCardTitle.setText(nextCard.getTitle());
            EntreTiemposApp.getInstance().loadImage(nextCard.getImage(), mDraggableCardImage);

            mDraggableCard.setTag(nextCard.getId());

            createCountdown();
        } else {
            //end-of-game.
            endGame(true);
        }
    }

    /**
     * Reads the card at mCurrentCardPosition; an empty list makes List.get throw
     * IndexOutOfBoundsException.
     */
    private Card getCurrentDrawableCard() {
        return mCardList.get(mCurrentCardPosition);
    }

    /**
     * Only reports the skip with the elapsed seconds; the turn timer is left running here.
     */
    public void powerSkipCardAction() {
        mGameContentCallback.newSkipCard(getCurrentDrawableCard(), (long) mCurrentTurnTime);
    }

    /**
     * Static, so it holds no fragment reference and works only through the static fields. animator
     * stays non-null while the 100 ms lift runs, which keeps a second touch-down from starting
     * another lift.
     */
    private static final class MyTouchListener implements View.OnTouchListener {
        ViewPropertyAnimator animator = null;
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && mSyncTaskInProgress == 0 && animator == null) {
                ClipData data = ClipData.newPlainText(DRAGGED_CARD_TAG, String.valueOf(mDraggableCard.getTag()));
                // The card's tag must be a Long for this cast; setNextDrawableCard sets it from
                // the card id.
                mDraggedCardId = (Long) mDraggableCard.getTag();
                mDraggableCardImage.setVisibility(View.VISIBLE);

                if (mDraggableCard.getAnimation() == null) {
                    // Shifts the card so its centre sits under the finger. Example: a 200 px wide
                    // view touched at x = 150 moves 150 − 100 = 50 px right.
                    mDraggableCard.animate().xBy(motionEvent.getX() - ((view.getWidth()) * 0.5f)).yBy(motionEvent.getY() - ((view.getHeight())) * 0.5f);
                    // View.animate() returns the same ViewPropertyAnimator each time, so the
                    // duration and listener set here apply to the shift queued on the line above.
                    animator = mDraggableCard.animate().setDuration(100).setListener(new Animator.AnimatorListener() {
                        private boolean mCancelled = false;

                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animator = null;
                            // A cancelled lift also ends here, and then starts no drag.
                            if (mCancelled) {
                                return;
                            }
                            mDraggableCardShadow = new CardDragShadowBuilder(view);
                            // The touched view is both the drag's local state and the source of
                            // the shadow; flags 0 keep the drag within this window.
                            view.startDrag(data, mDraggableCardShadow, view, 0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mCancelled = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();

                    // Returning true keeps the later events, including ACTION_UP, coming to this
                    // listener.
                    return true;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Log.d("Animator", "Cancel");
                if (animator != null) {
                    animator.cancel();
                }
                animator = null;
            }
            return false;
        }
    }

    /**
     * Runs on each drag location event. It tests whether the pointer, shifted up by 0.1875 of the
     * card height, lies within the board's vertical extent widened by 0.15625 of the card height
     * on each side. Example: a 400 px card over a board at y 500 and 300 high gives EventY = y −
     * 75 and a 62.5 margin, so raw y from 512.5 to 937.5 counts.
     */
    protected void cardMoved(DragEvent event) {
        int idealPos;
        int newPosition;
        float EventX = event.getX();
        float EventY = event.getY() + (-(0.375f) * (mDraggableCard.getHeight())*0.5f);
        float cardHeight = ((0.25f)*(mDraggableCard.getHeight()));
        float transitionHeight = (0.625f)*cardHeight;
        if ((EventY+transitionHeight)>= mCardsRecyclerView.getY() && (EventY-transitionHeight) <= mCardsRecyclerView.getY()+mCardsRecyclerView.getHeight()) {

            if (insertedPosition == 1) {
                mInitialTouchX = EventX;
                mInitialTouchY = EventY;


                // With only one item on the board, the start slot is chosen by screen half: 0 on
                // the left, 2 on the right.
                if (mAdapter.getItemCount() == 1) {
                    if (EventX < getWidthOfScreen() / 2) {
                        insertedPosition = 0;
                    } else {
                        insertedPosition = 2;
                    }
                }

            }

            // Probes at the board's vertical middle, so any x over a card finds a child whatever
            // the pointer height.
            float toucheY = mCardsRecyclerView.getY() + ((1 / 2f) * (mCardsRecyclerView.getHeight()));
            View child = mCardsRecyclerView.findChildViewUnder(EventX, toucheY);
            if ((child != null)) {
                mCardsRecyclerView.getChildLayoutPosition(child);
                // The left half of the screen points at slot 1 and shows the left arrow, the right
                // half at slot 3 with the right arrow. Each arrow fades in over 300 ms after the
                // other is hidden.
                if (EventX < (getWidthOfScreen() / 2)) {
                    newPosition = 1;
                    idealPos = 1;
                    mAdapter.setLeft(true);
                    mRightIndicator.setAlpha(0f);
                    mRightIndicator.setVisibility(View.INVISIBLE);
                    mLeftIndicator.setVisibility(View.VISIBLE);
                    mLeftIndicator.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                        }
                    });
                } else {
                    mAdapter.setLeft(false);
                    newPosition = 3;
                    idealPos = 3;
                    mLeftIndicator.setAlpha(0f);
                    mLeftIndicator.setVisibility(View.INVISIBLE);
                    mRightIndicator.setVisibility(View.VISIBLE);
                    mRightIndicator.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                        }
                    });

                }

                // Only a change of slot does anything. Returning after leaving the band
                // (insertedPosition −1) adds an empty placeholder at the new slot; otherwise just
                // the slot and mOfferedInsertedX are updated.
                if ((idealPos != insertedPosition) && (newPosition!=insertedPosition)){
                    if (insertedPosition < 0){
                        Log.d("Swap - insertedPosition",String.valueOf(newPosition));
                        mOfferedInsertedX = mCurrentX;
                        Log.d("Swap - offInsertedDx",String.valueOf(mOfferedInsertedX));
                        insertedPosition = newPosition;
                        insertEmptyCard(insertedPosition);

                    } else if (insertedPosition >= 0) {
                        Log.d("Swap - insertedPosition",String.valueOf(insertedPosition));
                        Log.d("Swap - newPosition",String.valueOf(newPosition));
                        Log.d("Swap - offInsertedDx2",String.valueOf(mOfferedInsertedX));
                        Log.d("Swap - currentDx",String.valueOf(mCurrentX));

                        insertedPosition = newPosition;
                        mOfferedInsertedX = mCurrentX;
                    }
                }
            }
        } else {
            // On leaving the band, removes the adapter item at insertedPosition through
            // onItemDismiss and marks −1. This runs once per exit, and re-entry adds a placeholder
            // again.
            if (insertedPosition >= 0) {
                removeEmptyCard(insertedPosition);
                insertedPosition = -1;
            }
        }
    }


    /**
     * Shifts the board left by the screen width divided by 37.2, truncated. Example: a 1080 px
     * screen gives a −29 px margin; unMoveBox restores zero margins on drop.
     */
    public void moveBox()
    {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins((int)-((getWidthOfScreen()/37.2)),0,0,0);
        mCardsRecyclerView.setLayoutParams(params);

    }

    public void unMoveBox()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,0);
        mCardsRecyclerView.setLayoutParams(params);
    }

    /**
     * Returning true for ACTION_DRAG_STARTED keeps this view receiving the drag's later events;
     * unlisted actions return false.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = true;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.d("Drag Listener", "ACTION_DRAG_STARTED");
                hideDraggableCard();
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.d("Drag Listener", "DRAG_ENTERED");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.d("Drag Listener", "DRAG_EXITED");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Events from any other drag are ignored, because the card's tag must still equal
                // the id stored on touch-down.
                if (mDraggableCard.getTag().equals(mDraggedCardId)) {
                    Log.d("Drag Listener", "Location" +
                            "X: " + String.valueOf(event.getX()) +
                            "Y: " + String.valueOf(event.getY()));
                    mShadowLeft = v.getLeft();
                    mShadowRight = v.getRight();
                    cardMoved(event);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.d("Drag Listener", "DRAG_ENDED");
                if (mDraggableCard.getTag().equals(mDraggedCardId)) {

                    // The final side comes from the x recorded on ACTION_DROP: 0 for the left
                    // half, 2 for the right half. The adapter slides from that same side.
                    if (positionX < getWidthOfScreen()/2){
                        insertedPosition = 0;
                    }
                    else {
                        insertedPosition = 2;
                    }
                    mAdapter.setLeft(insertedPosition == 0);

                    // insertedPosition was just set to 0 or 2, so placement turns on
                    // event.getResult(). ACTION_DROP below returns true, so a drop inside the root
                    // view reports success; otherwise the card flies back to its rest spot.
                    if ((insertedPosition != 1) && event.getResult()) {
                        Log.d("Drag Listener", "DRAG_DROP : Successful");
                        newCardDraggedAction(insertedPosition);
                        if (mSoundEnable) {
                            mCardInsertedPlayer.start();
                        }
                    }
                    else {
                        Log.d("Drag Listener", "DRAG_DROP : Unsuccessful");
                        showDraggableCard();
                    }
                    result = false;
                }
                break;
            case DragEvent.ACTION_DROP:
                Log.d("Drag Listener", "DRAG_DROP");
                mLeftIndicator.setAlpha(0f);
                mRightIndicator.setAlpha(0f);
                mLeftIndicator.setVisibility(View.INVISIBLE);
                mRightIndicator.setVisibility(View.INVISIBLE);
                // The drop resets the board margins and hides both arrows before ACTION_DRAG_ENDED
                // arrives.
                unMoveBox();
                positionX = (int)(event.getX());

                break;
            default:
                result = false;
                break;
        }

        return result;
    }



    private void insertCard(Card card, int position, long time, boolean isCorrect) {
        mAdapter.onItemInserted(position, card, time, isCorrect);
    }

    /**
     * A placeholder is a null card with time -1 and a false result.
     */
    private void insertEmptyCard(int position) {
        mAdapter.onItemInserted(position, null, -1, Boolean.FALSE);
    }

    private void removeEmptyCard(int position) {
        mAdapter.onItemDismiss(position);
    }


    /**
     * Stops a running glow pulse and clears the glow. The hide is then posted, so the card view
     * disappears after the drag-start callback returns rather than during it.
     */
    private void hideDraggableCard() {
        if (mLightGlowAnimation != null && mLightGlowAnimation.isRunning()) {
            mLightGlowAnimation.cancel();
            mDraggableCardGlow.setAlpha(0f);
        }
        mDraggableCard.post(new Runnable() {
            @Override
            public void run() {
                mDraggableCard.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Brings the card back to its rest spot centred over the glow view, fading in over 100 ms. The
     * touch listener is removed during the move; a fresh MyTouchListener with no pending animator
     * is set when the move ends. Example: a 240 px glow and a 200 px card give diff 40, placing
     * the card at glow x + 20 and glow y + 20.
     */
    public static void showDraggableCard() {

        mDraggableCard.post(new Runnable() {
            @Override
            public void run() {
                if (mDraggableCard.getAnimation() != null) {
                    mDraggableCard.getAnimation().cancel();
                }
                mDraggableCard.setOnTouchListener(null);
                mDraggableCard.setScaleX(1f);
                mDraggableCard.setScaleY(1f);
                mDraggableCard.setAlpha(0f);
                float diff = mDraggableCardGlow.getWidth() - mDraggableCard.getWidth();

                mDraggableCard.setVisibility(View.VISIBLE);
                mDraggableCard.animate().alpha(1f).setDuration(100).x(mDraggableCardGlow.getX() + (diff * 0.5f)).y(mDraggableCardGlow.getY() + (diff * 0.5f)).setListener(null).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mDraggableCard.setOnTouchListener(new GameChallengeContentFragment.MyTouchListener());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

            }
        });

    }

    protected void createCountdown() {
        createCountdown(true);
    }

    /**
     * Cancels any old timer, then runs for the turn time left plus the clock bonus; with reset
     * false the elapsed fraction is saved first. Example: 8 s into a turn, initialTime is 12 000
     * ms and progress 0.4, so the timer runs 12 000 ms + POWER_CLOCK_TIME, ticking every 30 ms.
     */
    protected void createCountdown(boolean reset) {
        if (mCurrentTurnTimer != null) {
            mCurrentTurnTimer.cancel();
            mCurrentTurnTimer = null;
        }

        long initialTime = 0;
        long totalTimer = 0;
        initialTime = (long) (TURN_TIME_MILLIS - (mCurrentTurnTime * 1000f));

        if (!reset) {
            mPowerUpClockStartProgress = 1f * (mCurrentTurnTime * 1000f) / TURN_TIME_MILLIS;
        }

        if (mPowerUpClockStartProgress > 0) {
            totalTimer += GameChallengeStatusFragment.POWER_CLOCK_TIME;
        }
        totalTimer += initialTime;
        mCurrentTurnTimer = new CountDownTimer(totalTimer, 30) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Elapsed time is measured against the full turn length from getTurnTime, not the
                // timer's own length, so a restarted timer continues from the seconds already
                // used. Example: restarted at 8 s with bonus P, totalTime is 20 000 + P and the
                // timer starts at 12 000 + P, so the first tick reads about 8 s.
                long totalTime = getTurnTime();
                long totalTimeSeconds = (long) (1f * totalTime / 1000);
                float elapsedTime = 1f * (totalTime - millisUntilFinished);
                mCurrentTurnTime = elapsedTime / 1000f;

                //Calculations for powerups.
                float displayedProgress = mPowerUpClockStartProgress;
                float offeredProgress = (1f * mPowerUpClockStartProgress * TURN_TIME_SECONDS);
                float correctedProgress = (mCurrentTurnTime - offeredProgress) / (totalTimeSeconds - offeredProgress);
                correctedProgress *= (1f - mPowerUpClockStartProgress);
                displayedProgress += correctedProgress;

                mTimeLineProgressBar.setProgress((int)(displayedProgress*100));
                mAnimatedProgressBar.setScaleX(displayedProgress);

                // The colour goes from green at 0 to red at 1 by the same fraction as the bar.
                int newColor = (int) mProgressBarColorEvaluator.evaluate(displayedProgress, mProgressBarColorStart, mProgressBarColorEnd);
                mAnimatedProgressBar.setBackgroundColor(newColor);

                mGameContentCallback.publishGameTime((long) mCurrentTurnTime);

               // The glow pulses on the first tick (ticks are 30 ms apart) at or after each multiple
               // of 3 s, above 5 s and below the turn length, and only while the card is showing.
               // The pulse goes up to alpha 0.8 and back once, about 400 ms in all.
               if (mCurrentTurnTime % 3 < 0.03f && mCurrentTurnTime < TURN_TIME_SECONDS && mCurrentTurnTime > 5) {
                    if (mDraggableCard.getVisibility() == View.VISIBLE) {
                mLightGlowAnimation = ObjectAnimator.ofFloat(mDraggableCardGlow, View.ALPHA, 0.8f);
                mLightGlowAnimation.setDuration(200);
                mLightGlowAnimation.setRepeatCount(1);
                mLightGlowAnimation.setRepeatMode(ObjectAnimator.REVERSE);
                mLightGlowAnimation.start();
               }
               // Pulses fall near 6, 9, 12, 15 and 18 s. The one at 6 s plays at full volume and
               // later ones at 0.2. With sound on, the warning plays at each pulse even when the
               // card is hidden.
               if (mCurrentTurnTime > 7) {
                   mTimeDownPlayer.setVolume(.2f, .2f);
               } else {
                   mTimeDownPlayer.setVolume(1f, 1f);
               }
               if(mSoundEnable)
               {
                   mTimeDownPlayer.start();
               }
               }
           }

            @Override
            public void onFinish() {
                // timeEnded runs the drag-end path and reports the card as incorrect; the time-out
                // sound plays after that.
                timeEnded();
                if (mSoundEnable) {
                    mTimeEndPlayer.start();
                }
            }
        }.start();
    }


    /**
     * Scans the board from index 0, skipping empty slots and any card for which
     * getDateOrderType(inserted, card) reports AFTER. It scrolls to the first card that stops the
     * scan, or to the last index. Example: for [null, A, B, C], inserted AFTER A but not B, it
     * stops at index 2.
     */
    public void powerHalfAction() {

        List<Card> items = mAdapter.getItems();
        int scrollPositionFound = 0;
        Card insertedCard = getCurrentDrawableCard();
        Card currentCard = items.get(0);

        //going over cards while they are empty or before the inserted card.
        while (scrollPositionFound + 1 < items.size()
                && (currentCard == null
                || DateUtils.getDateOrderType(insertedCard.getDate(), currentCard.getDate()) == DateUtils.DateOrderType.AFTER)) {
            scrollPositionFound++;
            currentCard = items.get(scrollPositionFound);
        }

        mCardsRecyclerView.scrollToPosition(scrollPositionFound);
    }

    /**
     * Restarts the countdown with reset false, keeping the elapsed time so the bar resumes where
     * it was, with the bonus added.
     */
    public void powerClockAction() {
        if (mCurrentTurnTimer != null) {
            mCurrentTurnTimer.cancel();
            mCurrentTurnTimer = null;
        }
        createCountdown(false);
    }

    private boolean scrollIfNecessary() {
        return false;
    }

    /**
     * Reposts itself on the next animation frame while the slot is above 0 and scrollIfNecessary
     * returns true; removing callbacks first keeps it from being queued twice.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (insertedPosition > 0) {
                if (scrollIfNecessary()) {
                    // Keep scrolling until we can't scroll anymore.
                    mCardsRecyclerView.removeCallbacks(mScrollRunnable);
                    ViewCompat.postOnAnimation(mCardsRecyclerView, this);
                }
            }
        }
    };

    /**
     * Stores the pointer and its offset from the initial touch, then zeroes any part of the offset
     * that points in a direction missing from directionFlags. Example: flags without LEFT and a
     * pointer 30 px left of the start give mDx = max(0, −30) = 0.
     */
    private void updateDxDy(float ev_x, float ev_y, int directionFlags) {
        mCurrentX = ev_x;
        mCurrentY = ev_y;

        mDx = ev_x - mInitialTouchX;
        mDy = ev_y - mInitialTouchY;

        if ((directionFlags & ItemTouchHelper.LEFT) == 0) {
            mDx = Math.max(0, mDx);
        }
        if ((directionFlags & ItemTouchHelper.RIGHT) == 0) {
            mDx = Math.min(0, mDx);
        }
        if ((directionFlags & ItemTouchHelper.UP) == 0) {
            mDy = Math.max(0, mDy);
        }
        if ((directionFlags & ItemTouchHelper.DOWN) == 0) {
            mDy = Math.min(0, mDy);
        }
    }

    /**
     * Maps the seek bar percent to an adapter index, for user moves only. Example: progress 50
     * with 6 items gives 3.0, so the board scrolls smoothly to position 3; stopScroll first ends
     * any running fling.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mAdapter != null && mCardsRecyclerView != null && fromUser) {
            float progressScroll = 1f* (progress * mAdapter.getItemCount()) / 100f;
            mCardsRecyclerView.stopScroll();
            mCardsRecyclerView.smoothScrollToPosition((int)progressScroll);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Fails at attach time with ClassCastException if the host activity does not implement
     * GameContentListener, since every game report goes through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the hosting activity has implemented
        // the callback interface.
        try {
            mGameContentCallback = (GameContentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewGameEventListener");
        }
    }

    /**
     * Stops the turn timer so no ticks or timeEnded run while paused; mCurrentTurnTime keeps the
     * seconds already used.
     */
    @Override
    public void onPause() {
        if (mCurrentTurnTimer != null) {
            mCurrentTurnTimer.cancel();
            mCurrentTurnTimer = null;
        }

        super.onPause();
    }

    /**
     * Releases the six players created by setupSounds in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        mCardInsertedPlayer.release();
        mCardInsertedOkPlayer.release();
        mCardInsertedSuperOkPlayer.release();
        mCardInsertedWrongPlayer.release();
        mTimeDownPlayer.release();
        mTimeEndPlayer.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        if (mCurrentTurnTimer != null) {
            mCurrentTurnTimer.cancel();
            mCurrentTurnTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Full turn length in milliseconds: 20 000, plus POWER_CLOCK_TIME once the clock power-up has
     * been used this turn.
     */
    private long getTurnTime() {
        long turnTime = TURN_TIME_MILLIS;

        if (mPowerUpClockStartProgress > 0) {
            turnTime += GameChallengeStatusFragment.POWER_CLOCK_TIME;
        }

        return turnTime;
    }

    @Override
    public void onScroll(int scrollX, int scrollY) {

    }

    /**
     * Affects only later sound starts; a sound already playing is not stopped.
     */
    public void updateSoundState(boolean soundEnable) {
        mSoundEnable = soundEnable;
    }
}
