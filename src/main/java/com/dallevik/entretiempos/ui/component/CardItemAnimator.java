/*
 * Drives RecyclerView item animations in three stages. The animate calls queue holders in the
 * pending lists. runPendingAnimations moves them to the running lists and starts them. end takes a
 * holder off a running list, resets its view and dispatches its finish. Each animate call first
 * ends whatever the holder had, so a holder sits in at most one list. Holders that are not
 * AnimateViewHolder finish at once, and moves are done by translation alone.
 */
package com.dallevik.entretiempos.ui.component;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

/**
 * Item animator of the card line. Added and removed cards and gaps (AnimateViewHolder) run their
 * own animations; the others end at once. Moved items slide to their new place, except in
 * challenge mode, where the adapter moves the line itself.
 */
public class CardItemAnimator extends SimpleItemAnimator {

    /**
     * Duration, in milliseconds, of the slide that brings a moved view back to zero translation.
     */
    private static final long MOVE_DURATION = 150;

    /**
     * When true, every move finishes at once without sliding.
     */
    private final boolean mIsChallenge;

    /**
     * The pending lists hold holders queued since the last runPendingAnimations. The running lists
     * below hold holders whose animation has started and not yet ended.
     */
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mMoveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();

    public CardItemAnimator(boolean isChallenge) {
        mIsChallenge = isChallenge;
        // A changed item keeps its holder, so a change is at most a move.
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ends any earlier animation of this holder so that it never sits in two lists.
        endAnimation(holder);
        if (!(holder instanceof AnimateViewHolder)) {
            // Returning false tells RecyclerView that this holder needs no runPendingAnimations
            // call.
            dispatchRemoveFinished(holder);
            return false;
        }
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        if (!(holder instanceof AnimateViewHolder)) {
            dispatchAddFinished(holder);
            return false;
        }
        ((AnimateViewHolder) holder).preAnimateAddImpl();
        // preAnimateAddImpl has already put the view in its starting look, before the add
        // animation runs.
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The view may still carry the offset of a move in progress. Adding it makes the slide
        // start where the view is seen: fromX 100 with translation -30 starts from 70.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        // endAnimation resets the translation to 0, which is why the offset was read first.
        endAnimation(holder);
        if (mIsChallenge || (fromX == toX && fromY == toY)) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is pushed back to its old place by translation. With fromX 70 and toX 200 the
        // translation is -130, and runPendingAnimations then animates it to 0.
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // With change animations off, the same holder comes in for both sides, and the item only
        // moves.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // Two different holders finish at once, with no cross-fade; newHolder may be null.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Loops over a copy because the pending list is changed inside the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            mPendingRemovals.remove(holder);
            mRemoveAnimations.add(holder);
            ((AnimateViewHolder) holder).animateRemoveImpl(new EndListener(holder, mRemoveAnimations));
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingMoves)) {
            mPendingMoves.remove(holder);
            mMoveAnimations.add(holder);
            // Slides the translation set in animateMove back to 0, which lands the view at its new
            // layout place.
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0).setDuration(MOVE_DURATION)
                    .setListener(new EndListener(holder, mMoveAnimations)).start();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdditions)) {
            mPendingAdditions.remove(holder);
            mAddAnimations.add(holder);
            ((AnimateViewHolder) holder).animateAddImpl(new EndListener(holder, mAddAnimations));
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if (mRemoveAnimations.contains(holder) || mMoveAnimations.contains(holder) || mAddAnimations.contains(holder)) {
            // The holders' listeners end what they started; a holder whose animation has no
            // listener is ended below.
            ViewCompat.animate(view).cancel();
        }
        // A queued or running move leaves a translation on the view, and clearing it puts the view
        // at its layout place.
        if (mPendingMoves.contains(holder) || mMoveAnimations.contains(holder)) {
            view.setTranslationX(0);
            view.setTranslationY(0);
        }
        // remove returns true only when the holder was pending, so each finish is dispatched once.
        if (mPendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (mPendingMoves.remove(holder)) {
            dispatchMoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            // A pending add is still in the starting look set by preAnimateAddImpl, so full alpha
            // and scale are restored before it finishes.
            view.setAlpha(1);
            view.setScaleX(1);
            view.setScaleY(1);
            dispatchAddFinished(holder);
        }
        // end returns at once for any list that does not hold this holder.
        end(holder, mRemoveAnimations);
        end(holder, mMoveAnimations);
        end(holder, mAddAnimations);
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        // Holders are collected first because endAnimation removes them from the very lists being
        // read.
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        holders.addAll(mPendingRemovals);
        holders.addAll(mPendingMoves);
        holders.addAll(mPendingAdditions);
        holders.addAll(mRemoveAnimations);
        holders.addAll(mMoveAnimations);
        holders.addAll(mAddAnimations);
        for (RecyclerView.ViewHolder holder : holders) {
            endAnimation(holder);
        }
        // Sent even when no holder was collected.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingMoves.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mMoveAnimations.isEmpty() || !mAddAnimations.isEmpty();
    }

    /**
     * Ends the holder's animation of the given kind, if it runs: the view gets back its full
     * alpha and scale, and the recycler view is told.
     */
    private void end(RecyclerView.ViewHolder holder, List<RecyclerView.ViewHolder> animations) {
        // A holder already ended, for example by endAnimation before its listener fired, is
        // skipped, so its finish is not dispatched twice.
        if (!animations.remove(holder)) {
            return;
        }
        View view = holder.itemView;
        // Drops the listener so that a later animation on the same view does not call this
        // EndListener again.
        ViewCompat.animate(view).setListener(null);
        view.setAlpha(1);
        // The identity of the list picks which finish to send; only the add branch also resets
        // scale.
        if (animations == mRemoveAnimations) {
            dispatchRemoveFinished(holder);
        } else if (animations == mMoveAnimations) {
            dispatchMoveFinished(holder);
        } else {
            view.setScaleX(1);
            view.setScaleY(1);
            dispatchAddFinished(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Connects the end of a property animation to end(). Cancel is ignored because endAnimation
     * calls end itself after cancelling.
     */
    private class EndListener implements ViewPropertyAnimatorListener {

        private final RecyclerView.ViewHolder mHolder;
        private final List<RecyclerView.ViewHolder> mAnimations;

        EndListener(RecyclerView.ViewHolder holder, List<RecyclerView.ViewHolder> animations) {
            mHolder = holder;
            mAnimations = animations;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            end(mHolder, mAnimations);
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
