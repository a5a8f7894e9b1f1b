/*
 * Shows a ranking of friends in a RecyclerView, one row per Friend, and highlights the signed-in
 * user's row. The constructor reads the current user once from the application's user service.
 * Each bind passes that user, the Friend for the row and the row index to the holder. The holder
 * fills the avatar, rank, points and name, and sets the activated state that drives the highlight.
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

public class RankingTableAdapter extends RecyclerView.Adapter<RankingTableAdapter.ViewHolder> {

    private List<Friend> mRankingTable;

    /**
     * Read once at construction, so a later change of user is not reflected until a new adapter is
     * built.
     */
    private CurrentUser mCurrentUser;

    public RankingTableAdapter(List<Friend> listRankingTable) {
        mRankingTable = listRankingTable;
        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_ranking_table, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.setData(mRankingTable.get(i),mCurrentUser, i);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mRankingTable != null ? mRankingTable.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private TextView mPosition;
        private TextView mName;
        private TextView mPoints;
        private LinearLayout mItemLayout;
        private View mFriendsSeparator;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.renking_table_adapter_avatar_iv);
            mPosition = (TextView) itemView.findViewById(R.id.renking_table_adapter_position_tv);
            mName = (TextView) itemView.findViewById(R.id.renking_table_adapter_name_tv);
            mPoints = (TextView) itemView.findViewById(R.id.renking_table_adapter_points_tv);
            mItemLayout = (LinearLayout) itemView.findViewById(R.id.ranking_table_adapter_background_linear);
            mFriendsSeparator = itemView.findViewById(R.id.friends_separator);
        }

        public void setData(Friend friend, CurrentUser currentUser, int position) {
            EntreTiemposApp.getInstance().loadCircleImage(friend.getImage(), mImage);
            // Shows the friend's own rank, not the list index: a rank of 3 becomes "#3".
            mPosition.setText("#" + String.valueOf(friend.getRank()));
            mPoints.setText(String.valueOf(friend.getPoints()));
            // The row belongs to the current user when the user id equals the friend id. The same
            // flag goes to the background and to three text views so their state-based styling
            // changes together. False must be set as well, because holders are recycled from other
            // rows.
            boolean isCurrentUser = currentUser.getUserId() == friend.getId();
            mItemLayout.setActivated(isCurrentUser);
            mPoints.setActivated(isCurrentUser);
            mName.setActivated(isCurrentUser);
            mPosition.setActivated(isCurrentUser);
            
            // The current user's row shows the common_tu string in place of a name.
            if (isCurrentUser) {
                mName.setText(EntreTiemposApp.getInstance().getString(R.string.common_tu));
            } else {
                mName.setText(friend.getName());
            }

            // The first row hides the separator above it. INVISIBLE keeps the separator's space,
            // so that row is as tall as the others.
            mFriendsSeparator.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
