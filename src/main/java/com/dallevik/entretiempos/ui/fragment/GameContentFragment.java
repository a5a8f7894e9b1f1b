/*
 * Runs one turn-based card game screen. The player drags a card onto a horizontal timeline and
 * must place it in date order. Touching the draggable card moves it under the finger and then
 * starts a platform drag. Each drag location event runs cardMoved, which keeps a null placeholder
 * item in the adapter at the candidate slot and records its index in insertedPosition. When the
 * drag ends on a placeholder with a true result, newCardDraggedAction checks the card against its
 * neighbours, reports the outcome to the host's GameContentListener and puts the card into the
 * timeline. A CountDownTimer for each turn drives the time bar, the warning glow and sounds, and
 * on finish counts the turn as a wrong placement; challenge matches use only the fixed slots 1 and
 * 3 instead of scrolling.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.ViewAnimator;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.ui.activity.GameActivity;
import com.dallevik.entretiempos.ui.adapter.GameCardAdapter;
import com.dallevik.entretiempos.ui.component.CardDragShadowBuilder;
import com.dallevik.entretiempos.ui.component.CardItemAnimator;
import com.dallevik.entretiempos.ui.component.CenterLockListener;
import com.dallevik.entretiempos.ui.component.ICenterLockListenerScrollEvents;
import com.dallevik.entretiempos.ui.component.SpaceItemDecoration;
import com.dallevik.entretiempos.util.DateUtils;
import com.dallevik.entretiempos.util.ResourcesUtils;
import com.dallevik.entretiempos.util.helper.ICardSoundLauncher;
import com.dallevik.entretiempos.util.helper.ISyncTaskListener;
import com.dallevik.entretiempos.util.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import static com.dallevik.entretiempos.util.DateUtils.DateOrderType.AFTER;
import static com.dallevik.entretiempos.util.DateUtils.DateOrderType.BEFORE;

public class GameContentFragment extends BaseFragment implements
  OnDragListener, OnSeekBarChangeListener,
  ICenterLockListenerScrollEvents, ICardSoundLauncher, ISyncTaskListener {

  /**
   * Both constants hold the same 20-second turn: the millisecond value feeds the timer arithmetic
   * and the seconds value feeds the progress formula in onTick, so they must change together.
   */
  public static final long   TURN_TIME_SECONDS      = 20L;
  public static final long   TURN_TIME_MILLIS       = 20 * 1000L;

  public static final String TAG                    = GameContentFragment.class.getSimpleName();

  /**
   * Label of the ClipData built when a drag starts; the data's text is the dragged card's id.
   */
  public static final String DRAGGED_CARD_TAG       = "DraggedCard";

  /**
   * Callback for GameContentFragment events
   *
   */
  public interface GameContentListener {
    /**
     * Called when a card is placed correctly
     *
     * @param card
     *            newly-set card.
     */
    void newCorrectCard(Card card, long seconds);

    /**
     * Called when a card is placed incorrectly
     *
     * @param card
     *            newly-set card.
     */
    void newIncorrectCard(Card card, long seconds, View mGameContentView, boolean fromChallenge);

    /**
     * Called when a card is skipped
     *
     * @param card
     *            newly-set card.
     */
    void newSkipCard(Card card, long seconds);


    /**
     * Publishes the elapsed time of the current turn
     *
     * @param seconds
     *            elapsed turn time in seconds.
     */
    void publishGameTime(long seconds);

    /**
     * Finishes the match
     *
     * @param gameWon
     *            boolean indicating if the game is ended because the player won or lost
     */
    void endGame(boolean gameWon);

  }

  /**
   * Assigned in onAttach from the host activity, which must implement GameContentListener; every
   * placement, skip, tick and game end is reported through it.
   */
  protected GameContentListener mGameContentCallback;

  /**
   * At most one turn timer is kept here: every path that creates or ends a turn cancels the old
   * one and sets this to null first.
   */
  protected CountDownTimer     mCurrentTurnTimer;

  private MediaPlayer          mCardInsertedPlayer;
  private MediaPlayer          mCardInsertedWrongPlayer;
  private MediaPlayer          mCardInsertedOkPlayer;
  private MediaPlayer          mCardInsertedSuperOkPlayer;

  private MediaPlayer          mTimeDownPlayer;
  private MediaPlayer          mTimeEndPlayer;

  /**
   * Starts from the current user's sound setting in onCreateView and can be changed later by
   * updateSoundState; vibration on a wrong card ignores it.
   */
  protected boolean            mSoundEnable;

  private RelativeLayout       mContainer;
  private RecyclerView         mCardsRecyclerView;
  private LinearLayoutManager  mCardRecyclerLayoutManager;
  private ImageView            mDraggableCardImage;
  private AutofitTextView      mDraggableCardTitle;
  private LinearLayout         mDraggableCard;
  private LinearLayout         mTimeLineLayout;
  private  View                   mDraggableCardGlow;
  private  ImageView              mLeftIndicator;
  private  ImageView              mRightIndicator;

  private ProgressBar          mTimeLineProgressBar;
  private View                 mAnimatedProgressBar;
  private ObjectAnimator       mLightGlowAnimation;

  /**
   * Fraction of the base turn already used when the clock power-up was taken, or 0 without it. Any
   * value above 0 adds half a turn in getTurnTime and createCountdown; setNextDrawableCard resets
   * it for each card.
   */
  private float                mPowerUpClockStartProgress = 0f;

  private GameCardAdapter      mAdapter;
  private SeekBar              mCardsSeekBar;
  /**
   * Card deck of the match, read in setupCards; mCurrentCardPosition indexes the card now offered
   * for dragging.
   */
  private List<Card>           mCardList;
  protected UserService        mUserService;
  private CenterLockListener   mCenterLockListener;

  /**
   * Card 0 is placed in the timeline by setupCards, and setNextDrawableCard then moves this to 1,
   * so the first card the player drags is index 1.
   */
  private int                  mCurrentCardPosition       = 0;
  /**
   * Seconds elapsed in the current turn, rewritten on every tick; it is cut to a whole long
   * whenever it is reported.
   */
  private float                mCurrentTurnTime           = 0f;
  /**
   * Id of the card when its drag began; onDrag handles location and end events only while the
   * draggable card's tag still equals this id.
   */
  private long                 mDraggedCardId             = -1;

  private float                mInitialTouchX, mInitialTouchY, mOfferedInsertedX, mDx, mDy;
  private float                mShadowLeft, mShadowRight;

  private float                mCurrentX, mCurrentY;
  /**
   * Adapter index of the null placeholder during a drag, or -1 while none is in the list.
   */
  private int                  insertedPosition           = -1;

  /**
   * ArgbEvaluator.evaluate takes and returns Object, so the two colours are stored boxed and the
   * result is cast back to Integer in onTick.
   */
  private ArgbEvaluator          mProgressBarColorEvaluator;
  private Object               mProgressBarColorStart;
  private Object               mProgressBarColorEnd;
  private View                 mGameContentView;

  private ItemTouchHelper        mItemTouchHelper;
  private ItemTouchHelper.Callback callback;

  private CardDragShadowBuilder mDraggableCardShadow;

  /**
   * Count of pending sync tasks; the touch listener refuses to start a drag while it is above 0.
   */
  private int                   mSyncTaskInProgress             = 0 ;
  private int                   mOverallScrollX                 = 0;
  private float                 mAnimationTime;

  public GameContentFragment () {
    mProgressBarColorEvaluator = new ArgbEvaluator();
    mCardList = new ArrayList<>();
  }

  @Override
  public void newSyncTask() {
    ++mSyncTaskInProgress;
  }

  @Override
  public void finishSyncTask() {
    // The count never drops below 0, so an unmatched finish call has no effect.
    if (mSyncTaskInProgress > 0) {
      --mSyncTaskInProgress;
    }
  }

  @Override
  public void runWrongSound(int position) {
    // A wrong placement always vibrates for 100 ms; the error sound plays only when sound is
    // enabled.
    final Vibrator v = (Vibrator) getActivity().getSystemService(
      Context.VIBRATOR_SERVICE);

    v.vibrate(100);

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
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    final View v = inflater.inflate(R.layout.fragment_game_content,
                              container, false);


    mGameContentView = v;

    initializeControls(v);

    // The user service is fetched here so the sound flag is known before setupSounds and the first
    // countdown run.
    mUserService = EntreTiemposApp.getInstance().getUserService();
    mSoundEnable = mUserService.getCurrentUser().getSound();

    // This listener checks every layout pass until the recycler view and the glow frame overlap.
    // Then it hides the seek bar, lowers the glow frame by 30% of its height (a 200 px frame moves
    // 60 px) and brings the card to it. Finally it removes itself, using the method name available
    // on the running API level.
    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
      @Override
      public void onGlobalLayout() {
        if(isViewOverlapping(mCardsRecyclerView, mDraggableCardGlow)){
          mCardsSeekBar.setVisibility(View.INVISIBLE);
          mDraggableCardGlow.setY(mDraggableCardGlow.getY() + (int) (mDraggableCardGlow.getHeight()*0.3));
          showDraggableCard();
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        }
      }
    };
    v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    return v;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupSounds();

    // The adapter must exist before setupCards, which adds the first timeline items to its list.
    mAdapter = new GameCardAdapter(this,
            this,
          this, isFromChallenge());

    mCardsRecyclerView.setHasFixedSize(true);
    mCardsRecyclerView.setAdapter(mAdapter);

    mCardRecyclerLayoutManager = new LinearLayoutManager(
      getActivity(), LinearLayoutManager.HORIZONTAL, false);

    mCardsRecyclerView.setLayoutManager(mCardRecyclerLayoutManager);

    mCardsRecyclerView
      .addItemDecoration(new SpaceItemDecoration(getActivity(),
        R.dimen.game_card_item_separation, true, true));

    mCardsRecyclerView.setItemAnimator(new CardItemAnimator(isFromChallenge()));

    // The observer only inspects inserted common-view items against the first fully visible
    // position.
    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

      @Override
      public void onItemRangeInserted(final int positionStart,
                                      int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);

        if ((mAdapter.getItemViewType(positionStart) == GameCardAdapter.COMMON_VIEW)
          && (mCardRecyclerLayoutManager
          .findFirstCompletelyVisibleItemPosition() != positionStart)) {
        }
      }
    });

    // The centre is recomputed on every layout, in the parent's coordinates (left 0, right 1080
    // gives 540). The CenterLockListener is created and attached once, and later passes only move
    // its pivot.
    mCardsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
          int center = (mCardsRecyclerView.getLeft() + mCardsRecyclerView
            .getRight()) / 2;

          if (mCenterLockListener == null) {
            mCenterLockListener = new CenterLockListener(center,
              GameContentFragment.this);
            mCardsRecyclerView
              .addOnScrollListener(mCenterLockListener);
          } else {
            mCenterLockListener.setmCenterPivot(center);
          }
        }
      });

    // Needs the adapter and layout manager set above, because it fills the adapter's list and
    // calls notifyDataSetChanged.
    setupCards();

    // The same callback is also asked for movement flags in cardMoved, so it must stay attached to
    // this adapter.
    callback = new SimpleItemTouchHelperCallback(mAdapter);
    mItemTouchHelper = new ItemTouchHelper(callback);
    mItemTouchHelper.attachToRecyclerView(mCardsRecyclerView);


    // The card starts drags, while the fragment's root view receives every drag event, including
    // drops outside the timeline.
    mDraggableCard.setOnTouchListener(new MyTouchListener());
    getView().setOnDragListener(this);
  }

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  private void initializeControls(View v) {
    mContainer = (RelativeLayout) v.findViewById(R.id.fragment_game_content_container);
    mCardsContainer = (RelativeLayout) v.findViewById(R.id.fragmentGameContent_cardsLineLayout);
    mCardsRecyclerView = (RecyclerView) v
            .findViewById(R.id.fragment_game_content_rv);

    // Challenge matches let the recycler view fill its parent and pull the timeline up by a
    // negative top margin of 110 dp, which is 220 px at a density of 2.0. They also hide the seek
    // bar and swap the backgrounds.
    if(isFromChallenge()){
      mCardsRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    mDraggableCard = (LinearLayout) v
            .findViewById(R.id.fragment_game_content_new_card);

    mDraggableCardTitle = (AutofitTextView) v
            .findViewById(R.id.game_card_item_news_title_tv);
    mDraggableCardImage = (ImageView) v
            .findViewById(R.id.game_card_item_news_image_iv);

    mTimeLineLayout = (LinearLayout) v.findViewById(R.id.gameContentFragment_timeLineLayout);

    mLeftIndicator = (ImageView) v.findViewById(R.id.leftIndicator);
    mRightIndicator = (ImageView) v.findViewById(R.id.rightIndicator);

    mCardsSeekBar = (SeekBar) v.findViewById(R.id.fragment_game_content_seekbar);
    mCardsSeekBar.setThumb(ResourcesUtils.getDrawable(getResources(), getActivity(), R.drawable.ic_slider_handle));
    mCardsSeekBar.setOnSeekBarChangeListener(this);
    mCardsSeekBar.setMax(100);

    if(isFromChallenge()){
      mCardsSeekBar.setVisibility(View.INVISIBLE);

      mContainer.setBackgroundResource(R.drawable.fondo_mecanica);
      mCardsContainer.setBackgroundResource(0);

      int px = (int) TypedValue
              .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
                      getContext().getResources().getDisplayMetrics());

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
      params.setMargins(0, -px, 0, 0);

      mTimeLineLayout.setLayoutParams(params);


    }else {
      mCardsSeekBar.setVisibility(View.VISIBLE);
    }

    mTimeLineProgressBar = (ProgressBar) v.findViewById(R.id.gameContentFragment_timeProgressBar);
    mTimeLineProgressBar.setProgress(0);
    mTimeLineProgressBar.bringToFront();

    mAnimatedProgressBar = v.findViewById(R.id.gameContentFragment_animatedProgressBar);
    mAnimatedProgressBar.setPivotX(0.0f);

    // Start and end colours of the time bar, blended by progress in onTick.
    mProgressBarColorStart = getResources().getColor(R.color.green);
    mProgressBarColorEnd = getResources().getColor(R.color.red);

    mDraggableCardGlow= v.findViewById(R.id.item_game_card_glow);
  }

  private RelativeLayout mCardsContainer;

  /**
   * Both rectangles come from getLeft/getTop/getRight/getBottom, which are relative to each view's
   * own parent. Rect.intersect changes only the local first rectangle.
   */
  private boolean isViewOverlapping(View firstView, View secondView) {
    Rect firstPosition = new Rect(firstView.getLeft(), firstView.getTop(), firstView.getRight(), firstView.getBottom());
    Rect secondPosition = new Rect(secondView.getLeft(), secondView.getTop(), secondView.getRight(), secondView.getBottom());
    return firstPosition.intersect(secondPosition);
  }

  /**
   * The deck comes from the host GameActivity's match. Passing -1 seeds the timeline with card 0
   * and then offers card 1 for dragging, so an empty deck throws in getCurrentDrawableCard.
   */
  private void setupCards() {
    mCardList = ((GameActivity) getActivity()).getMatch().getCardSet()
      .getCards();

    newCardDraggedAction(-1);
  }

  private void setupSounds() {
    mCardInsertedPlayer = MediaPlayer.create(getActivity(),
      R.raw.message_pop);
    mCardInsertedOkPlayer = MediaPlayer.create(getActivity(), R.raw.good);
    mCardInsertedSuperOkPlayer = MediaPlayer.create(getActivity(),
      R.raw.super_good);
    mCardInsertedWrongPlayer = MediaPlayer.create(getActivity(),
      R.raw.error);
    mTimeDownPlayer = MediaPlayer.create(getActivity(),
        R.raw.time_running_out);
    mTimeEndPlayer = MediaPlayer.create(getActivity(), R.raw.time_out);
  }

  private void newCardDraggedAction(int position) {
    final Card currentCard = getCurrentDrawableCard();
    boolean isCorrect = false;
    long insertedTime = 0;

    // Seeding builds [null, card, null], or [null, null, card, null] in challenge mode, so
    // challenge drops fall on slot 1 or 3 around the card at 2.
    if (position < 0) {
      if(isFromChallenge()){
        mAdapter.getItems().add(null);
      }

      // Add an empty slot on the left
      mAdapter.getItems().add(null);

      // Set the centre slot to the new card
      mAdapter.getItems().add(currentCard);

      // Add an empty slot on the right
      mAdapter.getItems().add(null);

      mAdapter.notifyDataSetChanged();

      setNextDrawableCard();

    } else {
      // The elapsed time is taken before the timer is cancelled, so the value stored with the card
      // is the moment of the drop.
      insertedTime = (long)mCurrentTurnTime;

      // The timer is cancelled before the result is handled so its onFinish cannot also count this
      // turn as timed out.
      if (mCurrentTurnTimer != null) {
        mCurrentTurnTimer.cancel();
        mCurrentTurnTimer = null;
      }

      // The placeholder is still in the list here, so the neighbours at position - 1 and position
      // + 1 are the cards on either side of the drop slot.
      isCorrect = isCorrect(currentCard, position);
      if(isCorrect){
        correctCard(currentCard, position);
        if(isFromChallenge()){
          // After a correct challenge placement, the item at index 4 is removed before the
          // placeholder goes.
          mAdapter.getItems().remove(4);
          mAdapter.notifyDataSetChanged();
        }
      }else{
        incorrectCard(currentCard, position);
      }

      // Remove the first empty card and re-position the cards
      removeEmptyCard(position);
      // In challenge mode the final slot is rewritten. A correct card goes to 2, a wrong drop at 3
      // stays at 3, and any other wrong drop goes to 1 with a negative left padding of screen
      // width / 2.34 (1080 px gives -461).
      if(isFromChallenge()){
        if(isCorrect == true){
          position = 2;
        }else{
          if(position == 3){
            position = 3;
          }else{
            position = 1;
            mCardsRecyclerView.setPadding((int)(-getWidthOfScreen()/2.34),0,0,0);
          }
        }
      }

      // This branch never offers the next card; nextCard, continueGame or noMoreLifes move the
      // game on.
      insertCard(currentCard, position, insertedTime, isCorrect);

      if(!isFromChallenge()){
        mCardsRecyclerView.scrollToPosition(position);
      }
    }
  }

  private boolean isFromChallenge() {
    return ((GameActivity)getActivity()).getMatch().isFromChallenge();
  }

  private void setNextDrawableCard() {
    // Advances only while a later card exists: with 10 cards and position 9, 10 > 10 fails and the
    // game ends as won.
    if ((mCardList.size() > mCurrentCardPosition + 1)) {
      mCurrentTurnTime = 0;
      mPowerUpClockStartProgress = 0;
      mCurrentCardPosition++;

      final Card newCard = getCurrentDrawableCard();
      mDraggableCardTitle.setText(newCard.getTitle());
      EntreTiemposApp.getInstance().loadImage(newCard.getImage(), mDraggableCardImage);
      mDraggableCard.setTag(newCard.getId());

      showDraggableCard();

      // Runs after the elapsed time and the power-up start were reset above, so a full standard
      // turn begins.
      createCountdown();

    } else {
      endGame(true);
    }
  }

  /**
   * Ends the match as lost; endGame cancels the timer first.
   */
  public void noMoreLifes() {
    endGame(false);
  }

  public void nextCard (){
    setNextDrawableCard();
  }

  /**
   * setNextDrawableCard already starts a countdown; createCountdown cancels that one before
   * creating its own, so only one timer runs.
   */
  public void continueGame () {
    setNextDrawableCard();
    // With no card left the game has just ended (and its timer is gone): no turn starts.
    if (mCurrentTurnTimer != null) {
      createCountdown();
    }
  }

  /**
   * The timer is cancelled first so a late onFinish cannot report a timeout after the game has
   * ended.
   */
  private void endGame(boolean gameWon) {
    if (mCurrentTurnTimer != null) {
      mCurrentTurnTimer.cancel();
      mCurrentTurnTimer = null;
    }
    mGameContentCallback.endGame(gameWon);
  }

  /**
   * A card is correct unless its order against the left neighbour is BEFORE or against the right
   * neighbour is AFTER. A null neighbour, meaning an empty slot or a list edge, always passes, and
   * so does any other order value such as equal dates.
   */
  private boolean isCorrect(Card currentCard, int pos) {

    boolean result = false;
    Card leftCard = mAdapter.getItem(pos - 1);
    Card rightCard = mAdapter.getItem(pos + 1);

    // In challenge mode the right neighbour is fixed: a drop at position 1 is compared with item
    // 3, and any other position with item 1.
    if(isFromChallenge())
    {
      if(pos == 1){
        rightCard = mAdapter.getItem(3);
      }else {
        rightCard = mAdapter.getItem(1);
      }
    }

    if ((leftCard == null)
      || (DateUtils.getDateOrderType(currentCard.getDate(),
      leftCard.getDate()) != BEFORE)) {
      if ((rightCard == null)
        || (DateUtils.getDateOrderType(currentCard.getDate(),
        rightCard.getDate()) != AFTER)) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Full display width in pixels, used as the base of the challenge-mode offsets and the
   * left/right split.
   */
  public int getWidthOfScreen() {
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;

  }

  /**
   * Passes the turn time cut to whole seconds; pos does not affect the report.
   */
  private void correctCard(Card card, int pos) {
    mGameContentCallback.newCorrectCard(card, (long)mCurrentTurnTime);

  }

  private void incorrectCard(Card card, int pos) {
    mGameContentCallback.newIncorrectCard(card, (long)mCurrentTurnTime, getView(), isFromChallenge());

  }

  /**
   * DragEvent has no public constructor, so a DRAG_ENDED event is built from a Parcel and sent
   * through onDrag. This lets a drag still in progress when time runs out be ended by the usual
   * DRAG_ENDED handling before the turn is reported as wrong.
   */
  private void timeEnded() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInt(DragEvent.ACTION_DRAG_ENDED);
    parcel.writeFloat(1f);
    parcel.writeFloat(1f);
    parcel.writeInt(0);
    parcel.writeInt(0);
    parcel.writeInt(0);

    parcel.setDataPosition(0);

    DragEvent event = DragEvent.CREATOR.createFromParcel(parcel);

    onDrag(mCardsRecyclerView, event);

    Card card = getCurrentDrawableCard();
    mGameContentCallback.newIncorrectCard(card, (long)mCurrentTurnTime, getView(), isFromChallenge());
  }

  /**
   * No bounds check: mCurrentCardPosition must always index a card in mCardList.
   */
  private Card getCurrentDrawableCard() {
    return mCardList.get(mCurrentCardPosition);
  }

  /**
   * Only reports the skip; it neither cancels the timer nor offers the next card.
   */
  public void powerSkipCardAction() {
    Card card = getCurrentDrawableCard();
    mGameContentCallback.newSkipCard(card, (long)mCurrentTurnTime);
  }

  /**
   * The scan starts at index 0 and skips empty slots and cards for which the current card's order
   * is AFTER. It stops at the first other card or at the last index. For [null, A, B, null] with
   * the current card AFTER A but not B, it scrolls to 2.
   */
  public void powerHalfAction() {
    List<Card> layoutCards = mAdapter.getItems();
    int index = 0;

    Card layoutCard = layoutCards.get(index);
    Card currentCard = getCurrentDrawableCard();

    while ((index + 1 < layoutCards.size()) && ((layoutCard == null) ||
            (DateUtils.getDateOrderType(currentCard.getDate(), layoutCard.getDate()) == AFTER))) {
      index++;
      layoutCard = layoutCards.get(index);
    }

    mCardsRecyclerView.scrollToPosition(index);
  }

  /**
   * Restarts the turn with the power-up: createCountdown(false) records the fraction already used
   * and adds half a turn to the time left.
   */
  public void powerClockAction() {
    if (mCurrentTurnTimer != null) {
      mCurrentTurnTimer.cancel();
      mCurrentTurnTimer = null;
    }

    createCountdown(false);
  }

  /**
   * 20000 ms normally and 30000 ms once the clock power-up is active; onTick uses this to turn the
   * remaining millis back into elapsed time.
   */
  private long getTurnTime() {
    long turnTime = TURN_TIME_MILLIS;
    if (mPowerUpClockStartProgress > 0f) {
      turnTime += TURN_TIME_MILLIS >> 1;
    }

    return turnTime;
  }

  public void updateSoundState(boolean soundEnable) {
    mSoundEnable = soundEnable;
  }

  /**
   * Each instance keeps its own pending move animation; showDraggableCard installs a fresh
   * instance after every return animation.
   */
  private final class MyTouchListener implements OnTouchListener {

    ViewPropertyAnimator animator = null;

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
      // A drag starts only on a touch-down with no sync task pending and no move animation already
      // running.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && mSyncTaskInProgress == 0 && animator == null) {
        final ClipData data = ClipData.newPlainText(DRAGGED_CARD_TAG, String.valueOf(mDraggableCard.getTag()));

        mDraggedCardId = (Long)mDraggableCard.getTag();

        mDraggableCardImage.setVisibility(View.VISIBLE);

        if (mDraggableCard.getAnimation() != null) {
          return false;
        }

        // MotionEvent coordinates are relative to the card, so moving by (x - width/2, y -
        // height/2) puts the card's centre under the finger. animate() returns the same animator,
        // so the 100 ms duration set next also applies to this move.
        mDraggableCard.animate().xBy(motionEvent.getX() - view.getWidth() * 0.5f)
        .yBy(motionEvent.getY() - view.getHeight() * 0.5f);

        animator = mDraggableCard.animate().setDuration(100)
        .setListener(new AnimatorListener(){
          @Override
          public void onAnimationStart(Animator animation) {

          }
          @Override
          public void onAnimationEnd(Animator animation) {
            animator = null;
            // The platform drag starts only once the move has finished, with the card view as both
            // shadow source and local state.
            mDraggableCardShadow = new CardDragShadowBuilder(view);
            view.startDrag(data, mDraggableCardShadow, view , 0);
          }
          @Override
          public void onAnimationCancel(Animator animation) {

          }
          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        animator.start();

        // Returning true keeps the touch stream coming, so the ACTION_UP branch can undo a press
        // that ends before the drag starts.
        return true;
      } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
          Log.d("Animator","Cancel");
        // A finger lifted during the 100 ms move cancels it and sends the card back to its slot.
        if(animator != null) {
          animator.cancel();
        }
        animator = null;
        showDraggableCard();
        return false;
      }
      return false;
    }
  }

  protected void cardMoved(DragEvent event) {
    float xDisplacement = 0f;
    float cardMidX = event.getX();
    // The vertical centre is shifted up by 0.1875 of the card height, and the drop band allows
    // 0.15625 of the height on either side. With a 400 px card the shift is 75 px and the margin
    // 62.5 px.
    float cardMidY = event.getY() - (mDraggableCard.getHeight() * 0.375f * 0.5f);

    if(!isFromChallenge()){
      cardMidX = cardMidX + xDisplacement;
    }

    // Returns immediately if the card is outside the drop area
    if ((cardMidY + mDraggableCard.getHeight() * 0.25f * 0.625f < mCardsRecyclerView.getY())
      || (cardMidY - mDraggableCard.getHeight() * 0.25f * 0.625f > mCardsRecyclerView.getY() + mCardsRecyclerView.getHeight())) {

      // Leaving the band removes any placeholder, so the timeline closes up while the card is held
      // outside it.
      if (insertedPosition >= 0) {
        removeEmptyCard(insertedPosition);
        insertedPosition = -1;
      }
      return;
    }

    // The first location inside the band records the start point for updateDxDy. A timeline with a
    // single item gets its placeholder at 1 at once.
    if (insertedPosition < 0) {
      mInitialTouchX = cardMidX;
      mInitialTouchY = cardMidY;
      if (mAdapter.getItemCount() == 1) {
        insertedPosition = 1;
        insertEmptyCard(insertedPosition);
      }
    }

    // The probe uses the recycler view's vertical middle so a child is found whatever the finger's
    // height inside the band; no child under x ends the call.
    cardMidY = mCardsRecyclerView.getY() + mCardsRecyclerView.getHeight() * 0.5f;
    View child = mCardsRecyclerView.findChildViewUnder(cardMidX, cardMidY);

    if (child == null) {
      return;
    }

    // Stores the current x that scrollIfNecessary reads for edge auto-scroll.
    if(!isFromChallenge()){
      updateDxDy(event.getX(), cardMidY, callback.getMovementFlags(mCardsRecyclerView,
              mCardsRecyclerView.findViewHolderForItemId(child.getId())));
    }

    int childPosition = mCardsRecyclerView.getChildLayoutPosition(child);

    int offsetPosition = 0;
    int newPosition;

    if(!isFromChallenge()){

      // The first child always puts the slot after it and the last child before it; otherwise the
      // half of the child under x decides. A child at position 4 spanning x 300–500 with x = 420
      // gives slot 5.
      if (childPosition == 0) {
        offsetPosition = 1;
      } else if (childPosition == mAdapter.getItemCount() - 1) {
        offsetPosition = 0;
      } else if (cardMidX < child.getX() + (child.getWidth() * 0.5)) {
        offsetPosition = 0;
      } else {
        offsetPosition = 1;
      }
      newPosition = childPosition + offsetPosition;

      if (newPosition < 0) {
        newPosition = 0;
      }
    }else{
      // Challenge mode picks a fixed slot by screen half with integer division: on 1080 px, x ≥
      // 540 gives slot 3 and anything less gives slot 1. Each side shows its own indicator and
      // sets the recycler's margin.
      if(cardMidX >= (getWidthOfScreen()/2)){
        mAdapter.setLeft(false);
        childPosition = 3;
        newPosition = 3;
        mLeftIndicator.setAlpha(0.0f);
        mLeftIndicator.setVisibility(View.INVISIBLE);
        mRightIndicator.setVisibility(View.VISIBLE);

        mRightIndicator.animate()
                .alpha(1.0f)
                .setDuration(300).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
          }
        });
        unMoveBox();

      }else {
        childPosition = 1;
        newPosition = 1;
        mAdapter.setLeft(true);
        mRightIndicator.setAlpha(0.0f);
        mRightIndicator.setVisibility(View.INVISIBLE);
        mLeftIndicator.setVisibility(View.VISIBLE);
        mLeftIndicator.animate()
                .alpha(1.0f)
                .setDuration(300).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
          }
        });
        moveBox();
      }
    }

    if(!isFromChallenge()){
      // Remove existing callbacks, so the recycler view doesn't
      // get shaky
      mCardsRecyclerView.removeCallbacks(mScrollRunnable);
      mScrollRunnable.run();
    }

    // When we remove the inserted card, the adapter item count changes, then moving to the left of the
    // inserted position and to the right are equivalent
    if ((insertedPosition >= 0) && (insertedPosition < newPosition) && !isFromChallenge()) {
      newPosition--;
    }
    // A slot that already holds the placeholder needs no change, which stops the item from being
    // removed and reinserted on every event.
    if (((childPosition == insertedPosition) || (newPosition == insertedPosition))) {
      return;
    }

    if (insertedPosition < 0) {
      Log.d("Swap - insertedPosition", String.valueOf(newPosition));
      mOfferedInsertedX = mCurrentX;
      Log.d("Swap - offInsertedDx", String.valueOf(mOfferedInsertedX));
      insertedPosition = newPosition;
      insertEmptyCard(insertedPosition);
    } else if (insertedPosition >= 0) {
      Log.d("Swap - insertedPosition", String.valueOf(insertedPosition));
      Log.d("Swap - newPosition", String.valueOf(newPosition));
      Log.d("Swap - offInsertedDx2", String.valueOf(mOfferedInsertedX));
      Log.d("Swap - currentDx", String.valueOf(mCurrentX));
      // The placeholder is moved by removing it and inserting it again; newPosition was already
      // adjusted above for the index shift the removal causes.
      removeEmptyCard(insertedPosition);
      insertEmptyCard(newPosition);

      insertedPosition = newPosition;
      mOfferedInsertedX = mCurrentX;
    }

    if(!isFromChallenge()){
      // Stopping the current scroll first keeps the timeline from fighting two scroll targets, so
      // the placeholder stays in view.
      mCardsRecyclerView.stopScroll();
      mCardsRecyclerView.smoothScrollToPosition(insertedPosition);
    }

  }
  /**
   * Sets a negative left margin of screen width / 37.2 on the recycler view (1080 px gives -29)
   * while slot 1 is chosen; unMoveBox sets it back to 0.
   */
  public void moveBox (){
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    params.setMargins((int)-(getWidthOfScreen()/37.2), 0, 0, 0);
    mCardsRecyclerView.setLayoutParams(params);
  }

  public void unMoveBox (){
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    params.setMargins(0, 0, 0, 0);
    mCardsRecyclerView.setLayoutParams(params);
  }

  @Override
  public boolean onDrag(View view, DragEvent event) {
    boolean handled = true;
    switch (event.getAction()) {
      // The card is hidden because the drag shadow stands in for it until DRAG_ENDED shows or
      // replaces it.
      case DragEvent.ACTION_DRAG_STARTED:
        Log.d("Drag Listener", "ACTION_DRAG_STARTED");

        // Hide the card
        hideDraggableCard();

        break;
      case DragEvent.ACTION_DRAG_ENTERED:
        Log.d("Drag Listener", "DRAG_ENTERED");
        break;
      case DragEvent.ACTION_DRAG_EXITED:
        Log.d("Drag Listener", "DRAG_EXITED");
        break;
      case DragEvent.ACTION_DRAG_ENDED:
        Log.d("Drag Listener", "DRAG_ENDED");

        // Show the card
        if (mDraggableCard.getTag().equals(mDraggedCardId)) {
          handled = false;

          if (insertedPosition >= 0 && event.getResult()) {
            Log.d("Drag Listener", "DRAG_DROP : Successful");
            newCardDraggedAction(insertedPosition);
            if (mSoundEnable) {
              mCardInsertedPlayer.start();
            }

          } else {
            Log.d("Drag Listener", "DRAG_DROP : Unsuccessful");
            if (insertedPosition >= 0) {
              removeEmptyCard(insertedPosition);
            }
            showDraggableCard();
          }

          // Cleared in both outcomes so the next drag starts without a placeholder.
          insertedPosition = -1;

        } else {
          showDraggableCard();
        }

        break;
      // Returning true from the drop event is what the platform later reports through getResult on
      // DRAG_ENDED, which gates placement above. Challenge mode also hides both indicators here
      // and resets the margin.
      case DragEvent.ACTION_DROP:
        Log.d("Drag Listener", "DRAG_DROP");
        if (isFromChallenge()){
          mLeftIndicator.setAlpha(0.0f);
          mRightIndicator.setAlpha(0.0f);
          mLeftIndicator.setVisibility(View.INVISIBLE);
          mRightIndicator.setVisibility(View.INVISIBLE);
          unMoveBox();
        }
        break;
      // Location events from a drag whose card id no longer matches are ignored.
      case DragEvent.ACTION_DRAG_LOCATION:
        if (mDraggableCard.getTag().equals(mDraggedCardId)) {
          Log.d("Drag Listener", "Location" + "X: " + String.valueOf(event.getX()) + "Y: " + String.valueOf(event.getY()));

          mShadowLeft = view.getLeft();
          mShadowRight = view.getRight();

          cardMoved(event);

        }
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  private void insertCard(Card newCard, int position, long insertedTime, boolean correct) {

    mAdapter.onItemInserted(position, newCard, insertedTime, correct);
  }

  /**
   * A placeholder is a null card with inserted time -1 and not marked correct.
   */
  private void insertEmptyCard(int position) {
    mAdapter.onItemInserted(position, null, -1, false);
  }

  private void removeEmptyCard(int position) {
    mAdapter.onItemDismiss(position);
  }

  /**
   * A running glow is stopped and its alpha zeroed. The visibility change is posted, so it takes
   * effect after the current event has been dispatched.
   */
  private void hideDraggableCard() {

    // Animation cleanup
    if ((mLightGlowAnimation != null) && mLightGlowAnimation.isRunning()) {
      mLightGlowAnimation.cancel();
      mDraggableCardGlow.setAlpha(0);
    }

    mDraggableCard.post(new Runnable() {
      @Override
      public void run() {
        mDraggableCard.setVisibility(View.INVISIBLE);

      }
    });
  }

  private void showDraggableCard() {
    // The touch listener is removed for the whole 100 ms fade and move, so no drag can begin
    // before the card is back. A fresh MyTouchListener is attached only when the animation ends.
    mDraggableCard.post(new Runnable() {
      @Override
      public void run() {
        if(mDraggableCard.getAnimation() != null){
          mDraggableCard.getAnimation().cancel();
        }
        mDraggableCard.setOnTouchListener(null);
        mDraggableCard.setScaleX(1.f);
        mDraggableCard.setScaleY(1.f);
        mDraggableCard.setAlpha(0.f);

        // The card is centred on the glow frame using the width difference on both axes: a 300 px
        // frame and a 260 px card put it 20 px in from the frame's x and y.
        float widthDiff = mDraggableCardGlow.getWidth() - mDraggableCard.getWidth();

        mDraggableCard.setVisibility(View.VISIBLE);
        mDraggableCard.animate()
                .alpha(1.f)
                .setDuration(100)
                .x(mDraggableCardGlow.getX() + widthDiff*0.5f)
                .y(mDraggableCardGlow.getY() + widthDiff*0.5f)
                .setListener(null)
                .setListener(new AnimatorListener(){
                  @Override
                  public void onAnimationStart(Animator animation) {

                  }
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    mDraggableCard.setOnTouchListener(new MyTouchListener());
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
   * The previous timer is always cancelled first, so calling this twice in a row leaves one
   * running timer.
   */
  protected void createCountdown(boolean noPowerup) {

    if (mCurrentTurnTimer != null) {
      mCurrentTurnTimer.cancel();
      mCurrentTurnTimer = null;
    }

    // When the clock power-up is used, the elapsed fraction of the turn is
    // kept as the progress start point and half a turn is added to the
    // remaining time; the progress then runs from that start point to the end.
    long timerTime = (long)((TURN_TIME_MILLIS) - (mCurrentTurnTime * 1000));

    // For example, taking the power-up at 8 s leaves 12000 ms, sets the start fraction to 8000 /
    // 20000 = 0.4 and adds 10000 ms, so the timer runs 22000 ms.
    if (noPowerup == false) {
      mPowerUpClockStartProgress = (mCurrentTurnTime*1000 / (float) TURN_TIME_MILLIS);
    }

    if (mPowerUpClockStartProgress > 0f) {
      timerTime += TURN_TIME_MILLIS >> 1;
    }

    // Ticks every 30 ms; the warning check below depends on that spacing.
    mCurrentTurnTimer = new CountDownTimer(timerTime, 30) {

      @Override
      public void onTick(long millisUntilFinished) {
        long turnTime = getTurnTime();
        long turnSeconds = turnTime / 1000;

        // Elapsed time comes from the full turn length, not from when this timer started. After
        // the power-up at 8 s, 30000 - 22000 gives 8 s on the first tick.
        mCurrentTurnTime = (turnTime - millisUntilFinished) / 1000f;

        // Progress runs linearly from the start fraction to 1 over the rest of the turn. Without
        // the power-up it is t / 20. With a start of 0.4 it is 0.4 at 8 s, 0.7 at 19 s and 1.0 at
        // 30 s.
        float progress = mPowerUpClockStartProgress + ((1 - mPowerUpClockStartProgress) * ((mCurrentTurnTime - (mPowerUpClockStartProgress * TURN_TIME_SECONDS)) / ((float) turnSeconds - (mPowerUpClockStartProgress * TURN_TIME_SECONDS))));

        // The same 0–1 value drives the bar's 0–100 progress, the scale of the animated bar and
        // its colour blend.
        mTimeLineProgressBar.setProgress((int) (progress * 100));
        mAnimatedProgressBar.setScaleX(progress);
        mAnimatedProgressBar.setBackgroundColor((Integer) mProgressBarColorEvaluator.evaluate(progress,
          mProgressBarColorStart, mProgressBarColorEnd));

        mGameContentCallback.publishGameTime((long)mCurrentTurnTime);

        // Fires on the first tick (ticks are 30 ms apart) at or after each multiple of 3 s above
        // 5 s and below the turn length. At 6 s the warning plays at full volume and later ones
        // are quieter.
        if (((mCurrentTurnTime % 3f) < 0.03f) && (mCurrentTurnTime < TURN_TIME_SECONDS) && (mCurrentTurnTime > 5f)) {
          // The glow rises to alpha 0.8 over 200 ms and reverses once, only while the card is
          // visible. The check uses TURN_TIME_SECONDS, so no warnings fire after 20 s even in a
          // turn lengthened by the power-up.
          if ((mDraggableCard.getVisibility() == View.VISIBLE)) {
            mLightGlowAnimation = ObjectAnimator.ofFloat(
              mDraggableCardGlow, ViewAnimator.ALPHA, 0.8f);
            mLightGlowAnimation.setDuration(200);
            mLightGlowAnimation.setRepeatCount(1);
            mLightGlowAnimation.setRepeatMode(ValueAnimator.REVERSE);
            mLightGlowAnimation.start();
          }

          if (mCurrentTurnTime > 7f) {
            mTimeDownPlayer.setVolume(0.2f, 0.2f);
          } else {
            mTimeDownPlayer.setVolume(1f, 1f);
          }
          if (mSoundEnable) {
            mTimeDownPlayer.start();
          }
        }
      }

      @Override
      public void onFinish() {
        // timeEnded ends any drag and reports the card as wrong before the time-out sound plays.
        timeEnded();

        if (mSoundEnable) {
          mTimeEndPlayer.start();
        }
      }
    }.start();

  }

  private final Runnable mScrollRunnable = new Runnable() {

    @Override
    public void run() {
      // Runs only while a placeholder sits after index 0. It reposts itself on the next animation
      // frame for as long as scrollIfNecessary keeps scrolling, which ends when x leaves the edge
      // zones.
      if (insertedPosition > 0) {
        boolean scrolled = scrollIfNecessary();
        if (scrolled) {
          mCardsRecyclerView.removeCallbacks(mScrollRunnable);
          ViewCompat.postOnAnimation(mCardsRecyclerView, this);
        }
      }
    }
  };

  private boolean scrollIfNecessary() {
    boolean isScrolling = false;
    // Never scrolls in challenge mode, so the runnable above stops after one pass.
    if(!isFromChallenge()){
      RecyclerView.LayoutManager lm = mCardsRecyclerView.getLayoutManager();

      WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

      Display display = wm.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);

      int scrollDx = 0;
      float px = getResources().getDimension(
        R.dimen.game_card_scroll_delta);

      // The edge zone width comes from a dimension resource, and each step is capped at 20 px.
      // With a 100 px zone, x = 90 scrolls -10, x = 40 scrolls -20, and on a 1080 px screen x =
      // 1000 scrolls +20.
      if (lm.canScrollHorizontally()) {
        if (mCurrentX < px) {
          float leftDiff = (mCurrentX - px);

          if (Math.abs(leftDiff) > 20) {
            scrollDx = -20;
          } else {
            scrollDx = (int) leftDiff;
          }
        } else if (mCurrentX > (size.x - px)) {
          int rightDiff = (int) (mCurrentX - (size.x - px));

          if (rightDiff > 0) {
            if (rightDiff > 20) {
              scrollDx = 20;
            } else {
              scrollDx = rightDiff;
            }
          }
        }
      }

      if (scrollDx != 0) {
        isScrolling = true;
        mCardsRecyclerView.stopScroll();
        mCardsRecyclerView.scrollBy(scrollDx, 0);
      }

    }
    return isScrolling;
  }

  /**
   * The offsets are measured from the first in-band point and clamped by the direction flags. If
   * LEFT is missing, dx cannot be negative, so -30 becomes 0; RIGHT, UP and DOWN clamp the same
   * way.
   */
  private void updateDxDy(float x, float y, int directionFlags) {
    mCurrentX = x;
    mCurrentY = y;

    mDx = mCurrentX - mInitialTouchX;
    mDy = mCurrentY - mInitialTouchY;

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

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only finger moves scroll the timeline; changes made in onScroll come in with fromUser false
    // and are ignored, which avoids a feedback loop. Twelve items at progress 50 scroll to
    // position 6.
    if ((mAdapter != null) && (mCardsRecyclerView != null) && fromUser) {

      float layoutPos = ((float) (mAdapter.getItemCount()) * progress)
              / 100;

      mCardsRecyclerView.stopScroll();
      mCardsRecyclerView.smoothScrollToPosition((int) layoutPos);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }


  /**
   * A host that does not implement GameContentListener fails here at attach time with a
   * ClassCastException.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mGameContentCallback = (GameContentListener)activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement NewGameEventListener");
    }
  }

  @Override
  public void onPause() {
    // Stops ticks and timeouts while paused; mCurrentTurnTime keeps the elapsed time of the
    // cancelled turn.
    if (mCurrentTurnTimer != null) {
      mCurrentTurnTimer.cancel();
      mCurrentTurnTimer = null;
    }
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // The players are created in onViewCreated, so they are released with the view.
    mCardInsertedPlayer.release();
    mCardInsertedWrongPlayer.release();
    mCardInsertedOkPlayer.release();
    mCardInsertedSuperOkPlayer.release();
    mTimeDownPlayer.release();
    mTimeEndPlayer.release();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // The timer is cancelled again in case the fragment is destroyed without passing through
    // onPause.
    if (mCurrentTurnTimer != null) {
      mCurrentTurnTimer.cancel();
      mCurrentTurnTimer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onScroll(int dx, int dy) {
    // Sets the seek bar from the visible items. It shows 0 when the first item is fully visible
    // and 100 when the last is. Otherwise it shows first index × 100 / count (index 3 of 12 gives
    // 25), and a result of 0 leaves the bar unchanged.
    if(!isFromChallenge()){
      if ((mAdapter != null) && (mCardsRecyclerView != null)) {

        int mVisibleItemIndex = ((LinearLayoutManager) mCardsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int mVisibleItemIndexLast = ((LinearLayoutManager) mCardsRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

        if (mVisibleItemIndex == 0) {
          mCardsSeekBar.setProgress(0);
        } else if (mVisibleItemIndexLast == (mAdapter.getItemCount() - 1)) {
          mCardsSeekBar.setProgress(100);
        } else {
          Log.d("SeekBar vis position", String.valueOf(mVisibleItemIndex));
          Log.d("SeekBar Item Count", String.valueOf(mAdapter.getItemCount()));
          Log.d("SeekBar Progress", String.valueOf(((mVisibleItemIndex * 100) / mAdapter
                  .getItemCount())));

          int layoutPos = (mVisibleItemIndex * 100)
                  / mAdapter.getItemCount();
          if (layoutPos > 0) {
            mCardsSeekBar.setProgress(layoutPos);
          }
        }
      }
    }
  }
}
