/*
 * Lists finished challenges as history rows. Each row shows the creator's avatar, a won or lost
 * headline, how many other friends took part, how long ago the challenge was made and a coloured
 * result label. The adapter reads the current user once, at construction, and passes it to the
 * holder's setData on every bind, so each row's result is judged against that one user object. A
 * row click wraps the bound challenge in a new Match and hands it to the OnItemClickListener.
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

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives a Match built at click time that holds only the clicked challenge.
     */
    public interface OnItemClickListener {
        void onItemClick(Match match);
    }
    private Context mContext;
    private List<Challenge> challenges_list;
    private OnItemClickListener mOnItemClickListener;

    private CurrentUser mCurrentUser;

    public HistoryAdapter(List<Challenge> challenges, OnItemClickListener onItemClickListener) {
        challenges_list = challenges;
        mOnItemClickListener = onItemClickListener;
        // Read once here and handed to every bind, so all rows compare against the same user
        // object.
        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
        // The application instance serves as the context for the colour lookups in setData.
        mContext = EntreTiemposApp.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_history, viewGroup, false);
        return new ChallengeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChallengeViewHolder challengeHolder = (ChallengeViewHolder) holder;
        // The cast holds because onCreateViewHolder creates only ChallengeViewHolder instances.
        challengeHolder.setData(getItem(position),position,mCurrentUser);
    }

    public Challenge getItem(int position) {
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
        private View mChallengeSeparator;
        private ImageView mChallengeUserAvatarImageView;
        private TextView mStatusTextView;
        private TextView mChallengeFriendsCountTextView;
        private Challenge mChallenge;

        public ChallengeViewHolder(View v) {
            super(v);
            mChallengeNameTextView = (TextView) v.findViewById(R.id.txt_home_pend_nombre);
            mChallengeTimeTextView = (TextView) v.findViewById(R.id.txt_home_pend_tiempo);
            mChallengeSeparator = v.findViewById(R.id.homePendingChallenge_separator);
            mChallengeUserAvatarImageView = (ImageView) v.findViewById(R.id.homePendingChallenge_userAvatar);
            mChallengeFriendsCountTextView = (TextView) v.findViewById(R.id.homePendingChallenge_friendsCount);
            mStatusTextView = (TextView) v.findViewById(R.id.historyItem_statusTV);
            v.setOnClickListener(this);
        }

        /**
         * Rewrites the headline, count, time, status text, status colour and separator on every
         * bind, so a recycled holder shows none of these from its previous challenge. The position
         * only decides the separator.
         */
        public void setData(Challenge challenge, int position, CurrentUser currentUser) {
            mChallenge = challenge;
            Friend creatorUser = mChallenge.getCreatorUser();
            EntreTiemposApp.getInstance().loadCircleImage(creatorUser.getImage(), mChallengeUserAvatarImageView);
            // Set only when a headline branch finds the current user won. It later picks both the
            // status label and its colour.
            boolean challengeWon = false;
            // For the user's own challenge, the creator's own winner flag decides the result. For
            // anyone else's challenge, the challenge's winner decides it.
            if(creatorUser.getId() == currentUser.getUserId()) {
                if(creatorUser.isWiner()) {
                    challengeWon = true;
                    mChallengeNameTextView.setText(EntreTiemposApp.getInstance().getString(R.string.history_adapter_desafio_propio_ganado));
                }
                else {
                    mChallengeNameTextView.setText(EntreTiemposApp.getInstance().getString(R.string.history_adapter_desafio_propio_perdido));
                }
            }
            else {
                // A null winner counts as a loss, and the code does not fail.
                if(mChallenge.getWinner() != null && mChallenge.getWinner().getId() == currentUser.getUserId()) {
                    challengeWon = true;
                    mChallengeNameTextView.setText(EntreTiemposApp.getInstance().getString(R.string.history_adapter_desafio_otro_ganado) + " " + creatorUser.getName());
                }
                else {
                    mChallengeNameTextView.setText(EntreTiemposApp.getInstance().getString(R.string.history_adapter_desafio_otro_perdido) + " " + creatorUser.getName());
                }
            }
            // One participant is left out of the count. With 3 friends on the challenge, the row
            // shows "+2".
            mChallengeFriendsCountTextView.setText("+" + (mChallenge.getFriends().size() - 1));
            // The stored creation date is parsed, turned into an approximate elapsed-time phrase
            // and prefixed with "Hace".
            mChallengeTimeTextView.setText("Hace " + DateUtils.aproxTimeStringSince(DateUtils.getDateFromDateFormat(mChallenge.getCreationDate())) + " - ");
            if(challengeWon) {
                mStatusTextView.setText(R.string.history_adapter_desafio_ganado);
                // A win reuses the open-state colour, and a loss uses the finished-state colour.
                mStatusTextView.setTextColor(ContextCompat.getColor(mContext,R.color.challenge_state_open));
            }
            else {
                mStatusTextView.setText(R.string.history_adapter_desafio_perdido);
                mStatusTextView.setTextColor(ContextCompat.getColor(mContext,R.color.challenge_state_finish));
            }
            // The first row hides its separator but keeps the space, because INVISIBLE still takes
            // room in the layout.
            mChallengeSeparator.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        }

        @Override
        public void onClick(View v) {
            // Ignores clicks on a holder that has not been bound yet.
            if(mChallenge != null) {
                // A fresh Match is made on every click and carries only the challenge.
                Match match = new Match();
                match.setChallenge(mChallenge);
                mOnItemClickListener.onItemClick(match);
            }
        }
    }
}
