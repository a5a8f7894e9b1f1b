/*
 * Lists pending matches on the home screen, one row per match. Each row names who was challenged
 * or who sent the invitation, counts the remaining participants and shows the challenge's age and
 * an open or playing status. The current user is read once, when the adapter is instantiated, and
 * passed into each holder's setData. setData decides whether the match is the user's own challenge
 * by comparing the creator's id with that user's id. Clicking a row hands the bound Match
 * unchanged to the OnItemClickListener.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Challenge;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.util.DateUtils;

import java.util.List;

public class HomeDesafiosPendientesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Match> challenges_list;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * This field initializer runs before the constructor body, so the user is read as soon as the
     * adapter is created.
     */
    private CurrentUser mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();

    public HomeDesafiosPendientesAdapter(List<Match> matchesPending, OnItemClickListener onItemClickListener) {
        challenges_list = matchesPending;
        mOnItemClickListener = onItemClickListener;
        mContext = EntreTiemposApp.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_pending_challenge, viewGroup, false);
        return new ChallengeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChallengeViewHolder challengeHolder = (ChallengeViewHolder) holder;
        // The cast holds because onCreateViewHolder creates only ChallengeViewHolder instances.
        challengeHolder.setData(getItem(position),position,mCurrentUser);
    }

    public Match getItem(int position) {
        return challenges_list.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return challenges_list != null ? challenges_list.size() : 0;
    }

    public class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mChallengeNameTextView;
        private TextView mChallengeTimeTextView;
        private TextView mChallengeStatusTextView;
        private TextView mChallengeFriendsCountTextView;
        private View mChallengeSeparator;
        private ImageView mChallengeUserAvatarImageView;
        private Match mMatch;

        public ChallengeViewHolder(View v) {
            super(v);
            mChallengeNameTextView = (TextView) v.findViewById(R.id.txt_home_pend_nombre);
            mChallengeTimeTextView = (TextView) v.findViewById(R.id.txt_home_pend_tiempo);
            mChallengeStatusTextView = (TextView) v.findViewById(R.id.homePendingChallenge_statusTV);
            mChallengeFriendsCountTextView = (TextView) v.findViewById(R.id.homePendingChallenge_friendsCount);
            mChallengeSeparator = v.findViewById(R.id.homePendingChallenge_separator);
            mChallengeUserAvatarImageView = (ImageView) v.findViewById(R.id.homePendingChallenge_userAvatar);
            v.setOnClickListener(this);
        }

        /**
         * Sets the name text, visibility, time, status text and colour and the separator on every
         * bind. The friends-count text is written only in the multi-friend branches, and the line
         * further down hides it otherwise.
         */
        public void setData(Match match, int position,CurrentUser currentUser) {
            mMatch = match;
            Challenge challenge = match.getChallenge();
            Friend userCreator = challenge.getUserCreator();
            // Counts every participant but one. With 4 friends on the challenge, friendsCount is
            // 3.
            int friendsCount = challenge.getFriends().size() - 1;
            EntreTiemposApp.getInstance().loadCircleImage(userCreator.getImage(), mChallengeUserAvatarImageView);
            boolean showFrinedsCount = false;
            // It is the user's own challenge when the creator's id equals the current user's id.
            // The friend named is the first in the list unless that friend is the current user, in
            // which case it is the second.
            if(userCreator.getId() == currentUser.getUserId()) {
                //desafio propio
                Friend other = challenge.getFriends().get(0).getId() != currentUser.getUserId() ? challenge.getFriends().get(0) : challenge.getFriends().get(1);
                // With exactly one other participant, only that friend's first name follows the
                // own-challenge text.
                if(friendsCount == 1) {
                    mChallengeNameTextView.setText(mContext.getString(R.string.home_desafios_pendientes_adapter_own_challenge) + ' ' + other.getFirstName());
                }
                else {
                    // With more participants, the rest are counted after the name. A friendsCount
                    // of 3 gives "y a 2 más" and a "+2" badge.
                    mChallengeNameTextView.setText(mContext.getString(R.string.home_desafios_pendientes_adapter_own_challenge) + ' ' +other.getFirstName() + " y a " +(friendsCount - 1)  + " más");
                    mChallengeFriendsCountTextView.setText("+" + (friendsCount - 1));
                    showFrinedsCount = true;
                }
            }
            else {
                //desafio de otro
                if(friendsCount == 1) {
                    // When invited by someone else with one other participant, the row shows the
                    // creator's first name and the singular invitation text.
                    mChallengeNameTextView.setText(userCreator.getFirstName() + ' ' + mContext.getString(R.string.home_desafios_pendientes_adapter_single_invitation));
                }
                else {
                    // With more participants, "y N" is added, where N is friendsCount - 1,
                    // followed by the plural text. A friendsCount of 3 gives "y 2".
                    mChallengeNameTextView.setText(userCreator.getFirstName() + " y " + (friendsCount - 1)  + ' ' +mContext.getString(R.string.home_desafios_pendientes_adapter_plural_invitation));
                    mChallengeFriendsCountTextView.setText("+" + (friendsCount - 1));
                    showFrinedsCount = true;
                }
            }
            // GONE removes the badge from the layout whenever this bind wrote no count, so stale
            // text from a recycled row is never visible.
            mChallengeFriendsCountTextView.setVisibility(showFrinedsCount ? View.VISIBLE : View.GONE);
            mChallengeTimeTextView.setText("Hace " + DateUtils.aproxTimeStringSince(DateUtils.getDateFromDateFormat(challenge.getCreationDate())) + " - ");

            // A match that is not closed is labelled open. A closed pending match is labelled as
            // playing, in its own colour.
            if(!mMatch.isClose()) {
                mChallengeStatusTextView.setText(R.string.dialog_challenge_state_open);
                mChallengeStatusTextView.setTextColor(ContextCompat.getColor(mContext,R.color.challenge_state_open));
            }
            else {
                mChallengeStatusTextView.setText(R.string.dialog_challenge_state_playing);
                mChallengeStatusTextView.setTextColor(ContextCompat.getColor(mContext,R.color.challenge_state_playing));
            }
            // The first row hides its separator but keeps the space, because INVISIBLE still takes
            // room in the layout.
            mChallengeSeparator.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        }

        @Override
        public void onClick(View v) {
            // Skips the callback when the holder was never bound or no listener was given.
            if(mMatch != null && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mMatch);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Match match);
    }
}
