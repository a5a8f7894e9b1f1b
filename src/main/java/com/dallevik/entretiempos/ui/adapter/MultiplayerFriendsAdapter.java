/*
 * Lets the user pick up to three friends, or a random opponent, for a multiplayer challenge. The
 * selection state lives in the adapter and is shared by all holders. mFriendsSelected maps row
 * positions to chosen friends, mCurrentPosition keeps the latest pick, and mRandomSelected
 * suppresses markers while it is set. A holder's click listener toggles its row's marker, updates
 * this shared state and reports through MultiplayerFriendsAdapterListener. Binding only reads the
 * state to redraw the markers. A row bound with a null friend acts as the random toggle.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Friend;

import java.util.HashMap;
import java.util.List;

public class MultiplayerFriendsAdapter extends RecyclerView.Adapter<MultiplayerFriendsAdapter.ViewHolderFriends> {
    private List<Friend> mFriendsList;
    private MultiplayerFriendsAdapterListener mMultiplayerFriendsAdapterListener;
    /**
     * The keys are adapter positions, not friend ids, so an entry refers to a row rather than to a
     * friend.
     */
    private HashMap<Long,Friend> mFriendsSelected = new HashMap<Long,Friend>();
    private boolean mRandomSelected = false;
    /**
     * -1 means there is no latest pick.
     */
    private long mCurrentPosition = -1;

    public interface MultiplayerFriendsAdapterListener {
        /**
         * currentFriend is null for the random row. randomSelected is true only when the clicked
         * row is at position 0.
         */
        void onDataChanged(Friend currentFriend,boolean randomSelected);
    }

    public MultiplayerFriendsAdapter(List<Friend> listFriends, MultiplayerFriendsAdapterListener multiplayerFriendsAdapterListener) {
        mFriendsList = listFriends;
        // The list field and the caller's list are the same object, so removing the first entry
        // shortens the list for both.
        listFriends.remove(0);
        mMultiplayerFriendsAdapterListener = multiplayerFriendsAdapterListener;
    }

    @Override
    public ViewHolderFriends onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_multiplayer, parent, false);
        return new ViewHolderFriends(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderFriends holder, int position) {
        holder.setData(getItem(position),position);
    }

    public Friend getItem(int position) {
        return mFriendsList.get(position);
    }

    @Override
    public int getItemCount() {
        return mFriendsList != null ? mFriendsList.size() : 9999999;
    }

    /**
     * Only affects rows bound after this call. While it is set, no row shows its selected marker.
     * Turning it on clears every chosen friend, as the random row does.
     */
    public void setRandomSelected(boolean randomSelected) {
        mRandomSelected = randomSelected;
        if (randomSelected) {
            mFriendsSelected.clear();
            mCurrentPosition = -1;
        }
    }

    public class ViewHolderFriends extends RecyclerView.ViewHolder {
        private Friend mFriend;
        private ImageView mFriendAvatar;
        private TextView mName;
        /**
         * Kept as a long so that it boxes to the Long keys used by mFriendsSelected.
         */
        private long mPosition;
        private RelativeLayout mSelectedFriendLayout;
        private RelativeLayout mItemLayout;
        private RelativeLayout mRandomAvatar;

        public ViewHolderFriends(View itemView) {
            super(itemView);
            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.multiplayer_itemLayout);
            mRandomAvatar = (RelativeLayout) itemView.findViewById(R.id.friends_avatarRandomLayout);
            mSelectedFriendLayout = (RelativeLayout) itemView.findViewById(R.id.friend_selectedLayout);
            mFriendAvatar = (ImageView) itemView.findViewById(R.id.friends_avatar_im);
            mName = (TextView) itemView.findViewById(R.id.friends_name);
            mItemLayout.setOnClickListener(mFriendLayoutOnClickListener);
            mSelectedFriendLayout.setOnClickListener(mFriendLayoutOnClickListener);
            mFriendAvatar.setOnClickListener(mFriendLayoutOnClickListener);
        }

        /**
         * The marker is hidden first so that a recycled holder never keeps the marker of the row
         * it showed before.
         */
        public void setData(Friend friend, int position) {
            mPosition = position;
            mFriend = friend;
            mSelectedFriendLayout.setVisibility(View.INVISIBLE);
            // With a null friend, the name, avatar and random layout keep whatever they showed
            // before.
            if(mFriend != null) {
                mName.setText(mFriend.getName());
                EntreTiemposApp.getInstance().loadCircleImage(mFriend.getImage(), mFriendAvatar);
                mFriendAvatar.setVisibility(View.VISIBLE);
                mRandomAvatar.setVisibility(View.INVISIBLE);
                if(mRandomSelected) {
                    mSelectedFriendLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    // The marker shows when this row is the latest pick or has an entry in the
                    // selection map.
                    if (mCurrentPosition == mPosition || mFriendsSelected.containsKey(mPosition)) {
                        mSelectedFriendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * One listener is shared by the row layout, the marker and the avatar, so a tap on any of
         * them toggles the same row.
         */
        private View.OnClickListener mFriendLayoutOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMultiplayerFriendsAdapterListener != null)  {
                    boolean callMultiplayerListener = true;
                    if(mFriend != null) {
                        // Deselects only when the marker is visible and the row is recorded in the
                        // map. It also clears the latest pick.
                        if(mSelectedFriendLayout.getVisibility() == View.VISIBLE && mFriendsSelected.containsKey(mPosition)) {
                            mFriendsSelected.remove(mPosition);
                            mCurrentPosition = -1;
                            mSelectedFriendLayout.setVisibility(View.INVISIBLE);
                        }
                        else if(mSelectedFriendLayout.getVisibility() == View.INVISIBLE && mFriendsSelected.size() < 3) {
                            mCurrentPosition = mPosition;
                            mFriendsSelected.put(mPosition, mFriend);
                            mSelectedFriendLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Nothing changed, so the listener is not told.
                            callMultiplayerListener = false;
                        }
                    }
                    else {
                        // On the random row, switching it on clears every chosen friend. Its
                        // selected state flips on each tap.
                        if(!mRandomAvatar.isSelected()) {
                            mFriendsSelected.clear();
                        }
                        mRandomAvatar.setSelected(!mRandomAvatar.isSelected());
                    }
                    if (callMultiplayerListener) {
                        // The second argument depends only on position. A tap on the row at
                        // position 0 reports true, and a tap on any other row reports false.
                        mMultiplayerFriendsAdapterListener.onDataChanged(mFriend, mPosition != 0 ? false : true);
                    }
                }
            }
        };
    }
}
