/*
 * Drives a three-slot card row for the game screen, where the list holds a left, center and right
 * Card and null marks an empty slot. Before notifying a change, callers record the drop through
 * onItemInserted and setLeft. onBindViewHolder then reads mIsCorrect and mIsLeft to either slide
 * the dropped card into the center or play the wrong-answer animation on it. A correct slide ends
 * by clearing the side slot, moving the card into slot 1 and rebinding. A wrong animation ends by
 * clearing the side slot that holds a card, then calls back into the adapter through
 * ICardAnimationListener, with the sync listener bracketing it.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.animation.Animator;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevik.entretiempos.GameChallengeContentFragment;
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
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

/**
 * Adapter for the left/center/right card row; also acts as the ICardAnimationListener handed to
 * every CardViewHolder it creates.
 */
public class GameChallengeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter, ICardAnimationListener {

    /**
     * View type constants; getItemViewType returns COMMON_VIEW for every position, and
     * onCreateViewHolder inflates the same layout whatever the type.
     */
    public static final int EMPTY_VIEW = 0;
    public static final int COMMON_VIEW = 1;
    public static final int STOPPER_VIEW = 2;

    /**
     * Public flag set to true each time a slide runnable runs, whether or not the slide animation
     * itself is started.
     */
    public boolean cardIsAnimating;
    /**
     * Slot list indexed 0 = left, 1 = center, 2 = right; onBindViewHolder reads indices 0, 1 and 2
     * directly, so it must hold at least three entries before any bind, with empty slots kept as
     * null rather than removed.
     */
    private final List<Card> mItems = new ArrayList<>();
    private Fragment mFragment;
    /**
     * Holder of the last card bound outside the lone-center case; the wrong animation is run on
     * it.
     */
    private CardViewHolder mInsertedHolder;

    /**
     * Slot of the last drop, passed to the wrong-answer sound; cleared back to NO_POSITION when a
     * delete animation ends.
     */
    private int mNewInsertedPosition = RecyclerView.NO_POSITION;
    private ICardSoundLauncher mCardSoundLauncher;
    private ImageView mLeftIndicator, mRightIndicator;
    /**
     * Side the card was dropped on, which chooses the slide direction in onBindViewHolder.
     */
    private boolean mIsLeft = false;
    /**
     * Time reported with the last insert; reset to -1 once a wrong animation is launched.
     */
    private long mInsertedTime = -1;
    /**
     * Whether the last insert was correct; starts true so a bind before any insert takes the slide
     * path.
     */
    private boolean mIsCorrect = true;
    private Context context;

    /**
     * Pixel widths below are computed once in the constructor from the display at that moment.
     */
    private ViewGroup.LayoutParams stopperLayout;
    private int cardWidth;
    private int spacerWidth;
    private int stopperWidth;
    private ISyncTaskListener mSyncTaskListener;

    public GameChallengeAdapter(Fragment fragment, ICardSoundLauncher cardSoundLauncher, ISyncTaskListener syncTaskListener) {
        mFragment = fragment;
        mCardSoundLauncher = cardSoundLauncher;
        mSyncTaskListener = syncTaskListener;

        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = fragment.getActivity().getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Card and spacer widths convert dp to pixels; at density 3 the card is (int)(474 + 0.5) =
        // 474 px and the spacer (int)38.25 = 38 px.
        cardWidth = (int)(158*logicalDensity + 0.5f);
        spacerWidth = (int)(12.75 * logicalDensity);
        // Half of the width left after one card and four spacers; on a 1080 px screen at density 3
        // that is (int)((1080 - 474 - 152) * 0.5) = 227 px.
        stopperWidth = (int)((width - cardWidth - (spacerWidth*4)) *0.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view;
        RecyclerView.ViewHolder mViewHolder;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_card, parent, false);
        // The adapter itself is passed as the animation listener, so a wrong animation's end
        // reaches onDeleteAnimationEnd; the card view then starts fully transparent until a bind
        // sets its alpha.
        mViewHolder = new CardViewHolder(view,this,mSyncTaskListener);
        ((RelativeLayout)view.findViewById(R.id.card_view)).setAlpha(0);

        return mViewHolder;
    }

    // Shifts the card list to the left with a negative margin
    public void moveBoxToLeft(){
        final RecyclerView mRecycler = (RecyclerView) mFragment.getView().findViewById(R.id.fragment_game_challenge_content_rv);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // With the example widths the left margin is -(237 + 227 - 38) = -426 px; fresh
        // MATCH_PARENT params replace whatever layout rules the recycler had.
        params.setMargins(-((cardWidth/2) + stopperWidth - spacerWidth),0,0,0);
        mRecycler.setLayoutParams(params);
    }

    /**
     * Undoes moveBoxToLeft by installing MATCH_PARENT params with zero margins.
     */
    public void resetBox(){
        RecyclerView mRecycler = (RecyclerView) mFragment.getView().findViewById(R.id.fragment_game_challenge_content_rv);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,0);
        mRecycler.setLayoutParams(params);
    }

    /**
     * Reads the display size on each call, unlike the widths cached in the constructor.
     */
    public int getWidthOfScreen() {
        Display display = mFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The recycler is looked up from the fragment's view on each bind, so the fragment's view
        // must exist while binding.
        final RecyclerView mRecycler = (RecyclerView) mFragment.getView().findViewById(R.id.fragment_game_challenge_content_rv);
        // An empty slot keeps its holder but makes the card invisible.
        if( mItems.get(position)== null) {
            ((CardViewHolder) holder).mCard.setAlpha(0);
        } else {
            // Slot 1 is read on every card-bearing bind; otherCard is the card in the slot being
            // bound.
            final Card centerCard = mItems.get(1);
            final Card otherCard = mItems.get(position);
            ((CardViewHolder) holder).mCard.setAlpha(1);

            // Lone-center case: the only card is shown still, without border or glow; after a
            // slide the rebind lands here, so no second animation starts.
            if(position == 1 && mItems.get(0)==null && mItems.get(2)==null ){
                ((CardViewHolder) holder).setData(centerCard);
                ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                ((CardViewHolder) holder).mCardGlow.setAlpha(0);
            } else {
                // Every other card-bearing bind comes here, including position 1 when a side slot
                // also holds a card.
                mInsertedHolder = (CardViewHolder) holder;

                if (mInsertedHolder != null) {
                    if (mIsCorrect) {
                        LinearLayout newCard = (LinearLayout) mFragment.getView().findViewById(R.id.fragment_game_challenge_content_new_card);
                        Log.d("cardBuilder","Card builded.");
                        ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                        ((CardViewHolder) holder).mCardGlow.setAlpha(0);

                        // The Handler belongs to the binding (main) thread; posting runs the
                        // animation after onBindViewHolder has returned rather than inside it.
                        Handler handler = new Handler();
                        if(mIsLeft) {
                            Runnable r = new Runnable() {
                                public void run() {

                                    cardIsAnimating = true;
                                    AnimatorSet as = new AnimatorSet();

                                    // Child indexes 0 and 1 are taken as the left and center
                                    // slots, so child order must match slot order.
                                    final View viewLeft = mRecycler.getChildAt(0);
                                    final View viewCentered = mRecycler.getChildAt(1);

                                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(viewCentered, View.ALPHA, 1.0f, 0.0f);
                                    alphaAnimation.setDuration(500);

                                    // Example with a 1080 px recycler and 474 px card: 540 - 237 =
                                    // 303, so the row moves right 303 px while the center view
                                    // moves left 303 px and fades, keeping it on the same spot as
                                    // it disappears.
                                    ObjectAnimator translateX = ObjectAnimator.ofFloat(mRecycler, "translationX", (mRecycler.getWidth() / 2) - (cardWidth / 2));
                                    translateX.setDuration(500);

                                    ObjectAnimator translateXObject = ObjectAnimator.ofFloat(viewCentered, "translationX", -((mRecycler.getWidth()/2)-(cardWidth/2)));
                                    translateXObject.setDuration(500);

                                    if(otherCard != null){
                                        ((CardViewHolder) holder).setData(otherCard);
                                        ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                                        ((CardViewHolder) holder).mCardGlow.setAlpha(0);
                                    }

                                    // The slide only runs when both the left and center slots hold
                                    // cards; otherwise the runnable only sets cardIsAnimating.
                                    if(mItems.get(0)!= null && mItems.get(1)!= null) {
                                        as.playTogether(translateX, translateXObject, alphaAnimation);
                                        as.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                //Every time a sliding animation starts
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                //Every time a sliding animation ends
                                                GameChallengeContentFragment.showDraggableCard();

                                                RelativeLayout mCardCenter = (RelativeLayout) viewCentered.findViewById(R.id.card_view);
                                                RelativeLayout mCardLeft = (RelativeLayout) viewLeft.findViewById(R.id.card_view);

                                                mCardCenter.setAlpha(1f);
                                                mCardLeft.setAlpha(0f);

                                                viewCentered.setVisibility(View.VISIBLE);

                                                try {
                                                    // The left slot is cleared and the dropped card
                                                    // becomes the center; notifyDataSetChanged then
                                                    // rebinds, and position 1 with both sides null falls
                                                    // into the lone-center case.
                                                    mItems.set(0, null);
                                                    if (otherCard != null) {
                                                        ((CardViewHolder) holder).setData(otherCard);
                                                        ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                                                        ((CardViewHolder) holder).mCardGlow.setAlpha(0);
                                                        mItems.set(1, otherCard);
                                                        notifyDataSetChanged();
                                                    }
                                                } catch(Exception e){
                                                    e.printStackTrace();
                                                }

                                                // Removes the slide offsets: the left view goes back
                                                // to x 0, the center card to 303 + 38/2 = 322 px in
                                                // the example, and the row to x 0.
                                                viewLeft.setX(0);
                                                mCardCenter.setX(((mRecycler.getWidth() / 2) - (cardWidth / 2)) + (spacerWidth / 2));
                                                mRecycler.setX(0);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });
                                        as.start();
                                    }
                                }
                            };
                            handler.post(r);
                        } else {
                            // Mirror of the left case: the card dropped on the right slides into
                            // the center.
                            Runnable r = new Runnable() {
                                public void run() {
                                    cardIsAnimating = true;
                                    AnimatorSet as = new AnimatorSet();

                                    final View viewRight = mRecycler.getChildAt(2);
                                    final View viewCentered = mRecycler.getChildAt(1);

                                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(viewCentered, View.ALPHA, 1.0f, 0.0f);
                                    alphaAnimation.setDuration(500);

                                    // Negative offset, so the row moves left by the same 303 px in
                                    // the example while the center view moves right.
                                    ObjectAnimator translateX = ObjectAnimator.ofFloat(mRecycler, "translationX",  -((mRecycler.getWidth()/2)-(cardWidth/2)));
                                    translateX.setDuration(500);

                                    ObjectAnimator translateXObject = ObjectAnimator.ofFloat(viewCentered, "translationX", (mRecycler.getWidth() / 2) - (cardWidth / 2));
                                    translateXObject.setDuration(500);

                                    if(otherCard != null){
                                        ((CardViewHolder) holder).setData(otherCard);
                                        ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                                        ((CardViewHolder) holder).mCardGlow.setAlpha(0);
                                    }

                                    // The slide only runs when both the right and center slots
                                    // hold cards.
                                    if(mItems.get(2)!= null && mItems.get(1)!= null) {
                                        as.playTogether(translateX, translateXObject, alphaAnimation);
                                        as.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                //Every time a sliding animation starts
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                //Every time a sliding animation ends
                                                GameChallengeContentFragment.showDraggableCard();

                                                RelativeLayout mCardCenter = (RelativeLayout) viewCentered.findViewById(R.id.card_view);
                                                RelativeLayout mCardRight = (RelativeLayout) viewRight.findViewById(R.id.card_view);

                                                mCardCenter.setAlpha(1f);
                                                mCardRight.setAlpha(0f);

                                                viewCentered.setVisibility(View.VISIBLE);

                                                try {
                                                    // The right slot is cleared and the dropped card
                                                    // moves into slot 1 before the rebind.
                                                    mItems.set(2, null);
                                                    if (otherCard != null) {
                                                        ((CardViewHolder) holder).setData(otherCard);
                                                        ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                                                        ((CardViewHolder) holder).mCardGlow.setAlpha(0);
                                                        mItems.set(1, otherCard);
                                                        notifyDataSetChanged();
                                                    }
                                                } catch(Exception e){
                                                    e.printStackTrace();
                                                }

                                                // The right view is placed flush with the recycler's
                                                // right edge, 1080 - 474 = 606 px in the example.
                                                viewRight.setX(mRecycler.getWidth() - cardWidth);
                                                mCardCenter.setX(((mRecycler.getWidth() / 2) - (cardWidth / 2)) + (spacerWidth / 2));
                                                mRecycler.setX(0);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        });
                                        as.start();
                                    }
                                }
                            };
                            handler.post(r);
                        }
                    } else{
                        ((CardViewHolder) holder).setData(otherCard);
                        ((CardViewHolder) holder).mCardBorder.setAlpha(0);
                        ((CardViewHolder) holder).mCardGlow.setAlpha(0);
                        // Wrong drop: the card is shown on the bound holder, then the
                        // shake-and-glow animation and the wrong sound for the dropped slot are
                        // started.
                        mInsertedHolder.runWrongAnimation();
                        mCardSoundLauncher.runWrongSound(mNewInsertedPosition);
                        mInsertedTime = -1;
                    }
                }
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The position argument is ignored; the slot is always set to 1.
        mNewInsertedPosition = 1;
    }

    @Override
    public void onItemInserted(int position, Object item, long time, boolean isCorrect) {
        // Records the drop so the next bind can pick between slide and wrong animation; it must be
        // called before the change notification that triggers that bind.
        mNewInsertedPosition = position;
        mInsertedTime = time;
        mIsCorrect = isCorrect;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Reports every move as accepted without changing the list.
        return true;
    }

    @Override
    public void onItemUpdated(int position, Object item, float fromX, float fromY, float toX, float toY) {
        mNewInsertedPosition = position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setLeft(boolean left) {
        // Must be set before the bind that animates, since the posted runnable chooses its
        // direction when it is created.
        mIsLeft = left;
    }

    @Override
    public int getItemViewType(int position) {
        return COMMON_VIEW;
    }

    /**
     * Returns the live list, not a copy; the wrong animation's end handler writes into it through
     * this method.
     */
    public List<Card> getItems() {
        return mItems;
    }

    /**
     * Returns null both for an index outside the list and for an empty slot.
     */
    public Card getItem(int position) {
        Card element = null;
        if(position > -1 && position < mItems.size())
            element = mItems.get(position);
        return element;
    }

    /**
     * Holder for an empty slot that fades its view out or in over 100 ms.
     */
    public static class EmptyItemViewHolder extends AnimateViewHolder {

        ImageView mEmptyCard;
        RelativeLayout mEmptyContainer;

        public EmptyItemViewHolder(View itemView) {
            super(itemView);
            mEmptyCard = (ImageView) itemView.findViewById(R.id.game_Card_item_empty_view_iv);
            mEmptyContainer = (RelativeLayout) itemView.findViewById(R.id.game_Card_item_empty_container);
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView).alpha(0f).setDuration(100).setListener(listener).start();
        }

        @Override
        public void preAnimateAddImpl() {
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView).alpha(1f).setDuration(100).setListener(listener).start();
        }

    }

    /**
     * Holder for one card view; its animations use the adapter's slots and fragment, so it is an
     * inner class.
     */
    public class CardViewHolder extends AnimateViewHolder {

        public LinearLayout mCorrectDate;
        public TextView mCorrectMonth;
        public TextView mCorrectYear;
        protected TextView mCardsTitle;
        protected ImageView mCardNewsImage;
        public View mCardGlow,mCardBorder;
        public RelativeLayout mCard;
        public RecyclerView.LayoutParams params;
        public ICardAnimationListener mCardAnimationListener;
        protected ISyncTaskListener mSyncTaskListener;

        public CardViewHolder(View itemView, ICardAnimationListener cardAnimationListener, ISyncTaskListener syncTaskListener) {
            super(itemView);

            mCardsTitle = (TextView) itemView.findViewById(R.id.game_card_item_news_title_tv);
            mCardNewsImage = (ImageView) itemView.findViewById(R.id.game_card_item_news_image_iv);
            mCardGlow = itemView.findViewById(R.id.item_game_card_glow);
            mCardBorder = itemView.findViewById(R.id.item_game_card_border);
            mCard = (RelativeLayout) itemView.findViewById(R.id.card_view);
            params = (RecyclerView.LayoutParams) mCard.getLayoutParams();
            // Pulls the card up by 170 raw pixels, a value not scaled by display density.
            params.topMargin = -170;
            mCard.setLayoutParams(params);
            mCorrectDate = (LinearLayout) itemView.findViewById(R.id.correctDate);
            mCorrectMonth = (TextView) itemView.findViewById(R.id.correctMonth);
            mCorrectYear = (TextView) itemView.findViewById(R.id.correctYear);

            mCardAnimationListener = cardAnimationListener;
            mSyncTaskListener = syncTaskListener;
        }

        public void setData(Card card){
            mCardsTitle.setText(card.getTitle());
            // Image loading is delegated to the application object.
            EntreTiemposApp.getInstance().loadImage(card.getImage(), mCardNewsImage);
            setCardDate(card);
        }

        public void setCardDate(Card card) {
            try{
                // Example: "2015-03-07T10:00:00" gives year 2015 and Calendar month 2.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date d = sdf.parse(card.getDate());
                Calendar cardDate = Calendar.getInstance();
                cardDate.setTime(d);
                Integer year = cardDate.get(Calendar.YEAR);
                // Calendar months are zero-based (0 is January), and that zero-based value is what
                // MonthHelper.getMonth receives.
                Integer month = cardDate.get(Calendar.MONTH);
                mCorrectYear.setText(String.valueOf(year));
                mCorrectMonth.setText(MonthHelper.getMonth(month));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        public void runSuperGoodAnimation() {

            mCardBorder.setBackgroundResource(R.drawable.bg_item_card_good);
            mCardGlow.setBackgroundResource(R.drawable.gradient_super_ok);

            // Brings the card back to full scale from the 0.95 set in preAnimateAddImpl.
            itemView.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .start();

            ObjectAnimator borderAnimIn = ObjectAnimator
                    .ofFloat(mCardBorder, "alpha", 0f, 0.8f);
            borderAnimIn.setDuration(650);
            // One reversed repeat fades 0 to 0.8 over 650 ms and back over 650 ms, so the
            // highlight ends invisible, about 1360 ms after start counting the 60 ms delay.
            borderAnimIn.setRepeatCount(1);
            borderAnimIn.setRepeatMode(ObjectAnimator.REVERSE);

            ObjectAnimator glowAnimIn = ObjectAnimator
                    .ofFloat(mCardGlow, "alpha", 0f, 0.8f);
            glowAnimIn.setDuration(650);
            glowAnimIn.setRepeatCount(1);
            glowAnimIn.setRepeatMode(ObjectAnimator.REVERSE);

            AnimatorSet superGoodAnimation = new AnimatorSet();
            superGoodAnimation.play(glowAnimIn).with(borderAnimIn).after(60);
            superGoodAnimation.start();
        }

        /**
         * Border-only variant that reaches full opacity, 600 ms each way.
         */
        public void runGoodAnimation() {

            mCardBorder.setBackgroundResource(R.drawable.bg_item_card_good);
            mCardGlow.setBackgroundResource(R.drawable.gradient_super_ok);

            itemView.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .start();

            ObjectAnimator borderAnimIn = ObjectAnimator
                    .ofFloat(mCardBorder, "alpha", 0f, 1f);
            borderAnimIn.setDuration(600);
            borderAnimIn.setRepeatCount(1);
            borderAnimIn.setRepeatMode(ObjectAnimator.REVERSE);

            AnimatorSet goodAnimation = new AnimatorSet();
            goodAnimation.play(borderAnimIn).after(60);
            goodAnimation.start();
        }

        public void runWrongAnimation() {

            mCardBorder.setBackgroundResource(R.drawable.bg_item_card_wrong);
            mCardGlow.setBackgroundResource(R.drawable.gradient_wrong);

            itemView.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .start();

            ObjectAnimator borderAnimIn = ObjectAnimator
                    .ofFloat(mCardBorder, "alpha", 0f, 0.8f);
            borderAnimIn.setDuration(650);
            borderAnimIn.setRepeatCount(1);
            borderAnimIn.setRepeatMode(ObjectAnimator.REVERSE);

            ObjectAnimator glowAnimIn = ObjectAnimator
                    .ofFloat(mCardGlow, "alpha", 0f, 0.8f);
            glowAnimIn.setDuration(650);
            glowAnimIn.setRepeatCount(1);
            glowAnimIn.setRepeatMode(ObjectAnimator.REVERSE);

            // Shakes the card between 5 and -5 px in three 100 ms passes.
            ObjectAnimator shakeXAnim = ObjectAnimator.ofFloat(itemView, "translationX", 5f, -5f);
            shakeXAnim.setDuration(100);
            shakeXAnim.setRepeatCount(2);
            shakeXAnim.reverse();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f);
            valueAnimator.setDuration(100);
            valueAnimator = ValueAnimator.ofFloat(0f);
            valueAnimator.setDuration(1000);

            ObjectAnimator showDate = ObjectAnimator.ofFloat(mCorrectDate, "alpha",  0f, 0.8f);
            showDate.setDuration(200);
            ObjectAnimator hideDate = ObjectAnimator.ofFloat(mCorrectDate, "alpha",  0.8f, 0f);
            hideDate.setDuration(200);

            ObjectAnimator scaleUpDateX = ObjectAnimator.ofFloat(mCorrectDate, "scaleX",  1.3f);
            ObjectAnimator scaleUpDateY = ObjectAnimator.ofFloat(mCorrectDate, "scaleY",  1.3f);
            scaleUpDateX.setDuration(220);
            scaleUpDateY.setDuration(220);

            ObjectAnimator scaleDownDateX = ObjectAnimator.ofFloat(mCorrectDate, "scaleX",  0.3f);
            ObjectAnimator scaleDownDateY = ObjectAnimator.ofFloat(mCorrectDate, "scaleY",  0.3f);
            scaleDownDateX.setDuration(220);
            scaleDownDateY.setDuration(220);

            AnimatorSet wrongAnimation = new AnimatorSet();
            // Glow and border start after 60 ms; the shake starts after 220 ms.
            wrongAnimation.play(glowAnimIn).with(borderAnimIn).after(60);
            wrongAnimation.play(shakeXAnim).after(220);

            wrongAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //Lock sync action
                    mSyncTaskListener.newSyncTask();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    GameChallengeContentFragment.showDraggableCard();
                    // Chooses the side slot holding the rejected card, left before right; 1 means
                    // neither side holds a card.
                    int position = 1;
                    if(getItems().get(0)!=null){
                        position = 0;
                    } else if(getItems().get(2)!=null){
                        position = 2;
                    }
                    // Only a side slot is cleared; the center card is never removed here.
                    if(position!=1){
                      getItems().set(position,null);
                      notifyDataSetChanged();
                    }
                    // Through the adapter this clears mNewInsertedPosition; the sync lock taken at
                    // start is then released.
                    mCardAnimationListener.onDeleteAnimationEnd();
                    mSyncTaskListener.finishSyncTask();

                    //Hide the rejected card
                    final RecyclerView mRecycler = (RecyclerView) mFragment.getView().findViewById(R.id.fragment_game_challenge_content_rv);
                    // Hides the child at the chosen index; when neither side held a card this is
                    // child 1, the center.
                    View view = mRecycler.getChildAt(position);
                    if (view != null) {
                        RelativeLayout mCard = (RelativeLayout) view.findViewById(R.id.card_view);
                        mCard.setAlpha(0f);
                        itemView.setAlpha(0f);
                    }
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

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView).alpha(0f).setDuration(100).setListener(listener).start();
        }

        /**
         * Starts new cards at 95 percent scale; the result animations scale them back to 1.
         */
        @Override
        public void preAnimateAddImpl() {
            ViewCompat.setScaleX(itemView, 0.95f);
            ViewCompat.setScaleY(itemView, 0.95f);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            // Forwards straight to the listener, whose onInsertAnimationEnd in this adapter does
            // nothing.
            mCardAnimationListener.onInsertAnimationEnd();
        }

    }

    @Override
    public void onDeleteAnimationEnd() {
        // onItemDismiss sets the slot to 1, and the next line overwrites it, so the net result is
        // NO_POSITION.
        onItemDismiss(mNewInsertedPosition);
        mNewInsertedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onInsertAnimationEnd() {
    }
}
