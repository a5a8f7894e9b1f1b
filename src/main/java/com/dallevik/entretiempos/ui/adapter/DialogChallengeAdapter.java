/*
 * Shows friends as a ranked list in which each row holds a rank number, round avatar, name and
 * points. The row's index sets its rank, so the list must already be in ranking order. The current
 * user given at construction is compared by id with each friend to highlight that row and label it
 * with the "you" string instead of a name. onBindViewHolder passes the position through so setData
 * can number the row and hide the separator above the first one.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.Friend;

import java.util.List;

/**
 * Adapter del recycler View del Dialog Challenge Pending en MainActivity.
 */
public class DialogChallengeAdapter extends RecyclerView.Adapter<DialogChallengeAdapter.ViewHolder> {


    /**
     * Rows appear in this list's order, and each rank label comes from the row's index.
     */
    private List<Friend> mRankingTable;
    private CurrentUser mCurrentUser;

    public DialogChallengeAdapter(List<Friend> listRankingTable, CurrentUser currentUser) {
        mRankingTable = listRankingTable;
        mCurrentUser = currentUser;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_dialog_challenge, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The position is passed on because setData uses it both for the rank text and for the
        // separator rule.
        viewHolder.setData(mRankingTable.get(position), mCurrentUser, position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (mRankingTable == null || mRankingTable.isEmpty()) {
            return 0;
        }

        return mRankingTable.size();
    }

    /**
     * Clase que guarda los componentes graficos del item de la lista mRankingTable
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mPosition;
        private TextView mName;
        private TextView mPoints;
        private LinearLayout mItemLayout;
        private View mSeparator;
        private TextView mUnitTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.renking_table_adapter_avatar_iv);
            mPosition = (TextView) itemView.findViewById(R.id.renking_table_adapter_position_tv);
            mName = (TextView) itemView.findViewById(R.id.renking_table_adapter_name_tv);
            mPoints = (TextView) itemView.findViewById(R.id.renking_table_adapter_points_tv);
            // The background whose activated state marks the current user's row.
            mItemLayout = (LinearLayout) itemView.findViewById(R.id.ranking_table_adapter_background_linear);
            mSeparator = itemView.findViewById(R.id.dialogChallengePending_separator);
            mUnitTextView = (TextView) itemView.findViewById(R.id.dialogChallenge_unitTextView);
        }

        /**
         * Carga el objeto friend en los componentes graficos
         */
        public void setData(Friend friend, CurrentUser currentUser, int position) {
            EntreTiemposApp.getInstance().loadCircleImage(friend.getImage(), mImage);
            // The rank is the index plus one, followed by a dot; for example, position 0 shows
            // "1." and position 4 shows "5.".
            mPosition.setText(String.valueOf(position + 1) + ".");

            // Null points show "-" and hide the unit label; otherwise the number and the unit are
            // both shown. Both branches set the visibility, so a recycled row never keeps the
            // previous row's state.
            if (friend.getPoints() != null) {
                mUnitTextView.setVisibility(View.VISIBLE);
                mPoints.setText(String.valueOf(friend.getPoints()));
            } else {
                mUnitTextView.setVisibility(View.GONE);
                mPoints.setText("-");
            }

            // Activate layout for current user
            boolean isCurrentUser = currentUser.getUserId() == friend.getId();
            // Set on every bind, true or false, so a recycled row loses the highlight when it no
            // longer holds the current user.
            mItemLayout.setActivated(isCurrentUser);

            // Set You text for current user
            if (isCurrentUser) {
                // The current user is labelled with the common_tu string rather than their own
                // name.
                mName.setText(EntreTiemposApp.getInstance().getString(R.string.common_tu));
            } else {
                mName.setText(friend.getName());
            }

            // Hide first separator
            mSeparator.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
