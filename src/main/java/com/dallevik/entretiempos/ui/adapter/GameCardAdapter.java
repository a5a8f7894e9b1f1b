/*
 * Runs a RecyclerView adapter over a list of Card items for a card-placing game. Index 0 and the
 * last index are "stopper" spacers, null entries or entries with a non-positive id are empty
 * slots, and the rest are cards. onItemInserted records the position, time and correctness of a
 * placed card. The rebind that follows in onBindViewHolder then plays a good, super-good or wrong
 * animation with a sound, or in challenge mode slides the row left or right. The wrong animation
 * calls back onDeleteAnimationEnd, which removes the recorded card, so the shared
 * mNewInsertedPosition ties insertion, binding and removal together.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.util.helper.ICardAnimationListener;
import com.dallevik.entretiempos.util.helper.ICardSoundLauncher;
import com.dallevik.entretiempos.util.helper.ISyncTaskListener;
import com.dallevik.entretiempos.util.helper.ItemTouchHelperAdapter;
import com.dallevik.entretiempos.util.helper.MonthHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

/**
 * Implements ICardAnimationListener so its own CardViewHolders can report the end of their
 * animations back to it.
 */
public class GameCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter, ICardAnimationListener {

    private Context context;

    /**
     * Entries may be null, as the left-hand slide appends one, and getItems hands out this same
     * list, so outside changes need a matching notify call.
     */
    private final List<Card> mItems = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int EMPTY_VIEW = 0;
    public static final int COMMON_VIEW = 1;
    public static final int STOPPER_VIEW = 2;
    /**
     * Holder bound at the recorded insertion position, on which the feedback animations are run.
     */
    private CardViewHolder mInsertedHolder;
    private ISyncTaskListener mSyncTaskListener;

    private ICardSoundLauncher mCardSoundLauncher;

    /**
     * Position of the last insertion or update still waiting for its feedback, or -1 for none; the
     * wrong path keeps it set so onDeleteAnimationEnd can remove that card.
     */
    private int mNewInsertedPosition = -1;
    /**
     * Set through setLeft; picks the direction of the challenge slide.
     */
    private boolean mIsLeft = false;
    /**
     * Being static, it is readable from the static CardViewHolder, and every adapter instance
     * shares the value set by the latest constructor.
     */
    private static boolean mIsChallenge;
    /**
     * Time passed with the insertion; 10 or less selects the super-good feedback, and -1 marks it
     * as used.
     */
    private long mInsertedTime = -1L;
    private boolean mIsCorrect = Boolean.FALSE;
    private Fragment mFragment;
    /**
     * These sizes are computed once in the constructor and reused for the stopper width, the
     * margin in moveBoxToLeft and the slide distance.
     */
    private int stopperWidth;
    private ViewGroup.LayoutParams stopperLayout;
    /**
     * True while the left-hand challenge slide is running; onBindViewHolder reads it so the
     * rebinds caused by that slide do not start another one.
     */
    public boolean cardIsAnimating;
    private int spacerWidth;
    private int cardWidth;

    private ImageView mLeftIndicator;
    private ImageView mRightIndicator;

    public GameCardAdapter( Fragment fragment, ICardSoundLauncher cardSoundLauncher, ISyncTaskListener syncTaskListener, boolean isChallenge) {
        this.mFragment = fragment;
        this.mCardSoundLauncher = cardSoundLauncher;
        this.mSyncTaskListener = syncTaskListener;
        this.mIsChallenge = isChallenge;

        // Reads the display through the fragment's activity, so the adapter must be built while
        // the fragment is attached.
        final Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        final float scale = fragment.getActivity().getResources().getDisplayMetrics().density;
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // Example with density 2 and a 1080 px screen: cardWidth = (int)(316 + 0.5) = 316,
        // spacerWidth = (int)25.5 = 25, stopperWidth = (int)((1080 - 316 - 100) * 0.5) = 332.
        this.cardWidth = (int)(158 * scale + 0.5f);
        this.spacerWidth = (int) (12.75*scale );
        this.stopperWidth = (int) ((screenWidth - cardWidth - (4 * spacerWidth))*.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View v;
        RecyclerView.ViewHolder vh;
        if (viewType == EMPTY_VIEW) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_card_empty, parent, false);
            vh = new EmptyItemViewHolder(v);
        } else if(viewType == STOPPER_VIEW) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_stopper, parent, false);
            // The first stopper's image view LayoutParams object is cached and its width set to
            // stopperWidth, and that same object then becomes the root params of every stopper
            // created.
            if (null == stopperLayout) {
                stopperLayout = v.findViewById(R.id.game_Card_item_empty_view_iv).getLayoutParams();
                stopperLayout.width = stopperWidth;
            }
            v.setLayoutParams(stopperLayout);
            vh = new EmptyItemViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_card, parent, false);
            // Card holders get this adapter as their animation listener, so onDeleteAnimationEnd
            // and onInsertAnimationEnd come back here.
            vh = new CardViewHolder(v, this, mSyncTaskListener);
        }
        return vh;
    }

    /**
     * Replaces the RecyclerView's params with MATCH_PARENT RelativeLayout params and a negative
     * left margin, which shifts the row left, and resetBox puts the margin back to 0. With the
     * constructor's example sizes the margin is -(158 + 332 - 25) = -465 px. Both need the
     * fragment's view to exist.
     */
    public void moveBoxToLeft(){
        final RecyclerView mRecycler = (RecyclerView) mFragment.getView()
                .findViewById(R.id.fragment_game_content_rv);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(-((cardWidth / 2) +  stopperWidth - spacerWidth), 0, 0, 0);
        mRecycler.setLayoutParams(params);
    }
    public void resetBox() {
        final RecyclerView mRecycler = (RecyclerView) mFragment.getView()
                .findViewById(R.id.fragment_game_content_rv);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0, 0, 0);
        mRecycler.setLayoutParams(params);
    }

    /**
     * Display width in pixels, read on each call; used for the slide distance.
     */
    public int getWidthOfScreen() {
        final Display display = mFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
    /**
     * Binds a slot and, if it is the recorded insertion, plays its feedback. The challenge branch
     * reads indices 2 and 3, so it needs at least four items.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Card card = mItems.get(position);

        final RecyclerView mRecycler = (RecyclerView) mFragment.getView()
                .findViewById(R.id.fragment_game_content_rv);

        // In challenge mode empty slots show no image.
        if(holder.getItemViewType() == EMPTY_VIEW && mIsChallenge){
            ((EmptyItemViewHolder)holder).mEmptyCard.setVisibility(View.GONE);
        }

        if(holder.getItemViewType() == COMMON_VIEW) {

            // Any horizontal offset left on the RecyclerView is cleared whenever a card is bound.
            mRecycler.setX(0);

            if(mIsChallenge) {
                // In challenge mode a correctly placed card is not bound from its own item here;
                // it is bound below from index 3 or 2.
                if(!mIsCorrect || position != mNewInsertedPosition)
                {
                    ((CardViewHolder)holder).setData(card);
                    ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                    ((CardViewHolder) holder).mCardGlow.setAlpha(0);
                }
            } else {
                ((CardViewHolder)holder).setData(card);
                ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                ((CardViewHolder) holder).mCardGlow.setAlpha(0);
            }
            if (position == mNewInsertedPosition) {
                mInsertedHolder = (CardViewHolder) holder;
                if (mInsertedHolder != null) {
                    if (mIsCorrect) {
                        if(mIsChallenge) {

                            Log.d("cardBuilder", "Card builded.");
                            // The runnables below capture these two references: the item at index
                            // 3 and the item at index 2 at bind time.
                            final Card centerCard = mItems.get(3);

                            final Card otherCard = mItems.get(2);

                            try {
                                ((CardViewHolder)holder).setData(cardIsAnimating ? otherCard : centerCard);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                            ((CardViewHolder) holder).mCardGlow.setAlpha(0);

                            // The Handler uses the looper of the binding thread, the main one.
                            // Posting moves the list changes out of the current bind, as
                            // RecyclerView rejects adapter notifications made while it computes a
                            // layout.
                            Handler handler=new Handler();

                            // The notifications in the left-hand runnable rebind this same
                            // position, so mNewInsertedPosition is kept on this path until then.
                            // When the flag is set, a rebind shows the placed card and clears the
                            // flag and the position instead of starting a second animation. The
                            // right-hand path clears the position at once.
                            if (cardIsAnimating && mIsChallenge) {
                                cardIsAnimating = false;
                                mNewInsertedPosition = -1;
                            } else if(mIsLeft){
                                // The row is pushed left by margin first. Then the RecyclerView
                                // slides right by D while the placed card's view slides left by
                                // the same D and fades, so on screen that view fades where it
                                // stands.
                                moveBoxToLeft();
                                Runnable r = new Runnable(){
                                    public void run(){
                                        cardIsAnimating = true;
                                        mItems.add(1, otherCard);
                                        notifyItemInserted(1);

                                        AnimatorSet as = new AnimatorSet();


                                        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(((CardViewHolder) holder).mCard, View.ALPHA,  1f, 0f);
                                        alphaAnimation.setDuration(700);

                                        ObjectAnimator translateX = ObjectAnimator.ofFloat(mRecycler, "translationX",
                                                getWidthOfScreen() / 2 - (cardWidth / 2) + (stopperWidth / 2) + (spacerWidth / 2));
                                        translateX.setDuration(1400);

                                        ObjectAnimator translateXObject = ObjectAnimator.ofFloat( ((CardViewHolder) holder).mCard, "translationX", -(getWidthOfScreen() / 2 - (cardWidth / 2) + (stopperWidth / 2) + (spacerWidth / 2)));
                                        translateXObject.setDuration(1400);

                                        as.playTogether(translateX, alphaAnimation,  translateXObject);
                                        as.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Trace from [s, a, O, C, b, t] with O at 2 and C at
                                                // 3: the insert at 1 gave [s, O, a, O, C, b, t]. The
                                                // steps below give [s, O, a, O, C, b, t, null], then
                                                // [s, a, O, C, b, t, null], then [s, a, O, b, t,
                                                // null], and the set keeps O at 2. C is gone and a
                                                // null now fills the last, stopper position. Each
                                                // step has its own try, so one failing does not skip
                                                // the others.
                                                try {
                                                    mItems.add(null);
                                                    notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    mItems.remove(1);
                                                    notifyItemRemoved(1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    mItems.remove(3);
                                                    notifyItemRemoved(3);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    mItems.set(2, otherCard);
                                                    notifyItemChanged(2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Margin and offset go back to zero, so the next
                                                // slide starts from the normal layout.
                                                resetBox();
                                                mRecycler.setX(0);
                                                // The faded view is used again: it gets back
                                                // its alpha and its place.
                                                ((CardViewHolder) holder).mCard.setAlpha(1f);
                                                ((CardViewHolder) holder).mCard.setTranslationX(0);

                                            }
                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                        as.start();
                                    }};
                                handler.post(r);
                            } else {
                                Runnable r = new Runnable(){
                                    public void run(){

                                        // Trace from [s, a, O, C, b, t]: this insert gives [s, a,
                                        // O, O, C, b, t], and the removal at 2 at the end gives
                                        // back [s, a, O, C, b, t], while the RecyclerView slides
                                        // left by D and the placed view fades.
                                        mItems.add(3,otherCard);
                                        notifyItemInserted(3);

                                        AnimatorSet as = new AnimatorSet();

                                        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(((CardViewHolder) holder).mCard, View.ALPHA,  1f, 0f);
                                        alphaAnimation.setDuration(700);

                                        ObjectAnimator translateX = ObjectAnimator.ofFloat(mRecycler, "translationX",
                                                -(getWidthOfScreen() / 2 - (cardWidth / 2) + (stopperWidth / 2) + (spacerWidth / 2)));
                                        translateX.setDuration(1400);

                                        as.playTogether(translateX, alphaAnimation);
                                        as.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The old centre card's faded slot goes, so the
                                                // placed card is the centre one, and the line
                                                // comes back to its place.
                                                mItems.remove(2);
                                                notifyItemRemoved(2);
                                                mRecycler.setX(0);
                                            }
                                        });
                                        as.start();
                                    }};
                                handler.post(r);
                                mNewInsertedPosition = -1;
                            }
                        } else {
                            // Outside challenge mode the recorded time picks the feedback. Both
                            // branches clear the position and time, so later rebinds do not replay
                            // it. onItemUpdated sets the position but not the time, so after a
                            // reset to -1 its rebind counts as super good.
                            if (mInsertedTime <= 10L) {
                                mInsertedHolder.runSuperGoodAnimation();
                                mCardSoundLauncher.runSuperGoodSound(mNewInsertedPosition);
                                mNewInsertedPosition = -1;
                                mInsertedTime = -1L;
                            } else {
                                mInsertedHolder.runGoodAnimation();
                                mCardSoundLauncher.runOkSound(mNewInsertedPosition);
                                mNewInsertedPosition = -1;
                                mInsertedTime = -1L;
                            }
                        }
                    } else {
                        // The position stays set, because the wrong animation ends in
                        // onDeleteAnimationEnd, which removes the card there.
                        mInsertedHolder.runWrongAnimation();
                        mCardSoundLauncher.runWrongSound(mNewInsertedPosition);
                        mInsertedTime = -1L;
                    }
                }
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Clearing the position means a pending wrong animation will not remove another card when
        // it ends.
        mItems.remove(position);
        notifyItemRemoved(position);
        mNewInsertedPosition = -1;
    }

    @Override
    public void onItemInserted(int position, Object item, long time, boolean isCorrect) {
        // The state recorded here is read when notifyItemInserted causes the new position to be
        // bound.
        mItems.add(position, (Card) item);
        mNewInsertedPosition = position;
        mInsertedTime = time;
        mIsCorrect = isCorrect;
        notifyItemInserted(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two entries and rebinds every view instead of sending a move
        // notification.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onItemUpdated(int position, Object item, float fromX, float fromY, float toX, float toY) {
        // mIsCorrect and mInsertedTime keep the values of the last insertion, and the full refresh
        // rebinds this position with them.
        mItems.set(position, (Card) item);
        mNewInsertedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public void onDeleteAnimationEnd() {
        // This removes the card recorded as the last insertion, which is the one that just played
        // the wrong animation, unless a dismiss has already reset the position.
        if (mNewInsertedPosition != -1) {
            onItemDismiss(mNewInsertedPosition);
        }
        mNewInsertedPosition = -1;

        if(mIsChallenge) {
            // In challenge mode the RecyclerView's padding is reset to zero once the wrong card is
            // gone.
            final RecyclerView mRecycler = (RecyclerView) mFragment.getView()
                    .findViewById(R.id.fragment_game_content_rv);
            mRecycler.setPadding(0,0,0,0);
        }
    }

    @Override
    public void onInsertAnimationEnd() {

    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setLeft(boolean left) {
        // Must be set before the insertion whose bind should use it.
        mIsLeft = left;
    }

    /**
     * Binds title, image and date of a card slot and plays the feedback animations. Their ends are
     * reported through the animation listener and the sync task listener.
     */
    public static class CardViewHolder extends AnimateViewHolder {

        protected TextView mCardsTitle;
        protected ImageView mCardNewsImage;

        public View mCardGlow;
        public View mCardBorder;

        public RelativeLayout mCard;
        public LinearLayout mCorrectDate;
        public TextView mCorrectMonth;
        public TextView mCorrectYear;

        public ICardAnimationListener mCardAnimationListener;
        protected ISyncTaskListener mSyncTaskListener;

        public CardViewHolder(View item, ICardAnimationListener listener, ISyncTaskListener syncTaskListener) {
            super(item);
            mCardsTitle = (TextView) item.findViewById(R.id.game_card_item_news_title_tv);
            mCardNewsImage = (ImageView) item.findViewById(R.id.game_card_item_news_image_iv);
            mCardGlow = item.findViewById(R.id.item_game_card_glow);
            mCardBorder = item.findViewById(R.id.item_game_card_border);
            mCard = (RelativeLayout)item.findViewById(R.id.card_view);

            mCorrectDate = (LinearLayout) item.findViewById(R.id.correctDate);
            mCorrectMonth = (TextView)item.findViewById(R.id.correctMonth);
            mCorrectYear = (TextView) item.findViewById(R.id.correctYear);

            mCardAnimationListener = listener;
            mSyncTaskListener = syncTaskListener;

        }

        public void setData(Card data) {
            mCardsTitle.setText(data.getTitle());
            // The image is loaded through the application singleton into the holder's image view.
            EntreTiemposApp.getInstance().loadImage(data.getImage(), mCardNewsImage);
            setCardDate(data);

        }

        public void setCardDate(Card data) {
            try {
                // Parses a local date-time without zone. For example "1969-07-20T20:17:40" gives
                // year 1969 and month 6, since Calendar.MONTH counts from 0, and MonthHelper gets
                // that 0-based value. A parse error leaves the previous month and year text in
                // place.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date d = sdf.parse(data.getDate());

                Calendar c = Calendar.getInstance();
                c.setTime(d);
                Integer year = c.get(c.YEAR);
                Integer month = c.get(c.MONTH);
                mCorrectYear.setText(String.valueOf(year));
                mCorrectMonth.setText(MonthHelper.getMonth(month));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        public void runSuperGoodAnimation() {
            mCardBorder.setBackgroundResource(R.drawable.bg_item_card_good);
            mCardGlow.setBackgroundResource(R.drawable.gradient_super_ok);

            // Returns the view to full size, the end state of animateAddImpl, before the flash.
            itemView.animate().scaleX(1).scaleY(1).setDuration(100).start();
            // Border and glow rise from 0 to 0.8 over 650 ms, and one reverse repeat brings them
            // back to 0, so the flash lasts 1300 ms after a 60 ms delay.
            ObjectAnimator borderAnimIn = ObjectAnimator.ofFloat(mCardBorder, "alpha", 0, 0.8f);;
            borderAnimIn.setDuration(650);
            borderAnimIn.setRepeatCount(1);
            borderAnimIn.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator glowAnimIn = ObjectAnimator.ofFloat(mCardGlow, "alpha", 0, 0.8f);
            glowAnimIn.setDuration(650);
            glowAnimIn.setRepeatCount(1);
            glowAnimIn.setRepeatMode(ValueAnimator.REVERSE);


            AnimatorSet superGoodAnimation = new AnimatorSet();
            superGoodAnimation.play(glowAnimIn).with(borderAnimIn).after(60);
            superGoodAnimation.start();
        }

        /**
         * Only the border flashes, fully opaque, 600 ms in and 600 ms back; the glow gets its
         * drawable but keeps the alpha of 0 set at bind time.
         */
        public void runGoodAnimation() {
            mCardBorder.setBackgroundResource(R.drawable.bg_item_card_good);
            mCardGlow.setBackgroundResource(R.drawable.gradient_super_ok);

            itemView.animate().scaleX(1).scaleY(1).setDuration(100).start();
            ObjectAnimator borderAnimIn = ObjectAnimator.ofFloat(mCardBorder, "alpha", 0, 1);;
            borderAnimIn.setDuration(600);
            borderAnimIn.setRepeatCount(1);
            borderAnimIn.setRepeatMode(ValueAnimator.REVERSE);
            AnimatorSet goodAnimation = new AnimatorSet();
            goodAnimation.play(borderAnimIn).after(60);
            goodAnimation.start();
        }

        /**
         * Same border and glow flash as the super-good one with the wrong drawables, plus a shake
         * from 220 ms: three 100 ms passes of translationX between 5 and -5 px.
         */
        public void runWrongAnimation() {
            mCardBorder.setBackgroundResource(R.drawable.bg_item_card_wrong);
            mCardGlow.setBackgroundResource(R.drawable.gradient_wrong);

            itemView.animate().scaleX(1).scaleY(1).setDuration(100).start();
            ObjectAnimator borderAnimIn = ObjectAnimator.ofFloat(mCardBorder, "alpha", 0, 0.8f);;
            borderAnimIn.setDuration(650);
            borderAnimIn.setRepeatCount(1);
            borderAnimIn.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator glowAnimIn = ObjectAnimator.ofFloat(mCardGlow, "alpha", 0, 0.8f);
            glowAnimIn.setDuration(650);
            glowAnimIn.setRepeatCount(1);
            glowAnimIn.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator shakeXAnim = ObjectAnimator.ofFloat(itemView, "translationX", 5, -5);
            shakeXAnim.setDuration(100);
            shakeXAnim.setRepeatCount(2);
            shakeXAnim.setRepeatMode(ValueAnimator.REVERSE);



            // ValueAnimators with no target serve only as timed gaps in the sequences below.
            ValueAnimator firstDelay = ValueAnimator.ofFloat(0);
            firstDelay.setDuration(100);
            ValueAnimator secondDelay = ValueAnimator.ofFloat(0);
            secondDelay.setDuration(1000);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mCorrectDate, "alpha", 0, 0.8f);
            fadeIn.setDuration(200);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mCorrectDate, "alpha", 0.8f, 0f);
            fadeOut.setDuration(200);
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(mCorrectDate, "scaleX", 1.3f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(mCorrectDate, "scaleY", 1.3f);
            scaleUpX.setDuration(220);
            scaleUpY.setDuration(220);
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mCorrectDate, "scaleX", 0.3f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mCorrectDate, "scaleY", 0.3f);
            scaleDownX.setDuration(220);
            scaleDownY.setDuration(220);

            AnimatorSet wrongAnimation = new AnimatorSet();
            // Outside challenge mode the correct-date badge also shows. It fades to 0.8 and grows
            // to 1.3, stays through the gap, then fades and shrinks to 0.3, and the three chains
            // reuse the same gap animators.
            if (!mIsChallenge) {
                wrongAnimation.playSequentially(firstDelay, fadeIn, secondDelay, fadeOut);
                wrongAnimation.playSequentially(firstDelay, scaleUpX, secondDelay, scaleDownX);
                wrongAnimation.playSequentially(firstDelay, scaleUpY, secondDelay, scaleDownY);
            }
            wrongAnimation.play(glowAnimIn).with(borderAnimIn).after(60);

            wrongAnimation.play(shakeXAnim).after(220);
            // The sync task opened at start is closed at end, only after onDeleteAnimationEnd has
            // taken the card out of the adapter.
            wrongAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSyncTaskListener.newSyncTask();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCardAnimationListener.onDeleteAnimationEnd();
                    mSyncTaskListener.finishSyncTask();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            wrongAnimation.start();
        }


        /**
         * Hooks called by the item animators of the recyclerview-animators library. Removal fades
         * the view out over 100 ms and passes the listener on, so the animator learns when it
         * ends.
         */
        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .alpha(0)
                    .setDuration(100)
                    .setListener(listener)
                    .start();

        }

        @Override
        public void preAnimateAddImpl() {
            // The add animation starts from slightly below full size.
            ViewCompat.setScaleX(itemView, 0.95f);
            ViewCompat.setScaleY(itemView, 0.95f);

        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .setListener(listener)
                    .start();
            // Called right after the scale animation starts, not from its listener; the adapter's
            // version does nothing.
            mCardAnimationListener.onInsertAnimationEnd();
        }



    }

    @Override
    public int getItemViewType(int position) {
        // The first and last positions are always stoppers
        if(position == 0 || position == mItems.size()-1) {
            return STOPPER_VIEW;
        } if(mItems.get(position) != null && mItems.get(position).getId() > 0) {
            return COMMON_VIEW;
        }
        return EMPTY_VIEW;
    }

    public List<Card> getItems() {
        return mItems;
    }

    /**
     * Returns null for an out-of-range position and also for a null entry, so null alone does not
     * mean out of range.
     */
    public Card getItem(int position) {
        Card item = null;
        if (position > -1 && position < mItems.size()) {
            item = mItems.get(position);
        }
        return item;
    }


    /**
     * Empty and stopper slots share this holder; they fade in from alpha 0 and fade out over 100
     * ms instead of scaling like cards.
     */
    public static class EmptyItemViewHolder extends AnimateViewHolder {
        ImageView mEmptyCard;
        RelativeLayout mEmptyContainer;
        public EmptyItemViewHolder(View v) {
            super(v);
            mEmptyCard = (ImageView)v.findViewById(R.id.game_Card_item_empty_view_iv);
            mEmptyContainer = (RelativeLayout)v.findViewById(R.id.game_Card_item_empty_container);
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .alpha(0)
                    .setDuration(100)
                    .setListener(listener)
                    .start();

        }

        @Override
        public void preAnimateAddImpl() {
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .alpha(1)
                    .setDuration(100)
                    .setListener(listener)
                    .start();
        }
    }

}
