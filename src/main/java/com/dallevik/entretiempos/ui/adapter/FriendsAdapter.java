/*
 * Fills the friends list, one row per Friend, with a round avatar, points, an optional crown and a
 * name. setData compares the current user's id with each friend's id. It then sets the activated
 * state on the row, the points and the name, and swaps the name for the common_tu string on the
 * match. The position is used only to hide the separator above the first row.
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
 * Clase para cargar el recycle view de los amigos
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    /**
     * Stored as passed; a null list gives no rows.
     */
    private List<Friend> mfriendsList;
    private CurrentUser mCurrentUser;

    public FriendsAdapter(List<Friend> friendsList, CurrentUser currentUser) {
        mfriendsList = friendsList;
        mCurrentUser = currentUser;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_friends_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The position is passed only for the first-row separator rule.
        viewHolder.setData(mfriendsList.get(position), position, mCurrentUser);
    }

    @Override
    public int getItemCount() {
        // Null gives 0 rows; an empty list also gives 0 through size.
        return mfriendsList != null ? mfriendsList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mName;
        private TextView mPoints;
        private ImageView mCrown;
        private View mFriendsSeparator;
        private LinearLayout mRootLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.renking_table_adapter_avatar_iv);
            mName = (TextView) itemView.findViewById(R.id.renking_table_adapter_name_tv);
            mPoints = (TextView) itemView.findViewById(R.id.renking_table_adapter_points_tv);
            mCrown = (ImageView) itemView.findViewById(R.id.friends_crown_iv);
            mFriendsSeparator = itemView.findViewById(R.id.friends_separator);
            mRootLinearLayout = (LinearLayout) itemView.findViewById(R.id.ranking_table_adapter_background_linear);
        }

        public void setData(Friend friend, int position, CurrentUser currentUser) {
            // Activate layout for current user
            boolean isCurrentUser = currentUser.getUserId() == friend.getId();
            // The activated state is applied to the root, the points and the name, so each view's
            // activated styling follows the current-user row. It is reset on every bind.
            mRootLinearLayout.setActivated(isCurrentUser);
            mPoints.setActivated(isCurrentUser);
            mName.setActivated(isCurrentUser);

            // Load Data
            EntreTiemposApp.getInstance().loadCircleImage(friend.getImage(), mImage);

            // String.valueOf prints the points value as it is, with no unit suffix.
            mPoints.setText(String.valueOf(friend.getPoints()));

            // The crown is visible only when getCrown equals 1; otherwise it is GONE, which resets
            // recycled rows.
            if (friend.getCrown() == 1L) {
                mCrown.setVisibility(View.VISIBLE);
            } else {
                mCrown.setVisibility(View.GONE);
            }


            // Set You text for current user
            if (isCurrentUser) {
                // The current user sees the common_tu string in place of their own name.
                mName.setText(EntreTiemposApp.getInstance().getString(R.string.common_tu));
            } else {
                mName.setText(friend.getName());
            }

            // Hide first separator
            mFriendsSeparator.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
