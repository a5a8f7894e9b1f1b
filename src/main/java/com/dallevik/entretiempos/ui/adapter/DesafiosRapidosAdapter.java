/*
 * Feeds a RecyclerView with one row per Friend from the list given at construction. Each row shows
 * the first name, round avatar, points and an optional crown. onCreateViewHolder inflates the row,
 * and onBindViewHolder casts the holder and calls setData. setData remembers the bound friend, so
 * a tap reports the friend currently shown in that row through the listener passed to the
 * constructor.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Friend;

import java.util.List;

/**
 * Adapter de los Desafios rapidos
 */
public class DesafiosRapidosAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed, without a copy; it may be null, and getItemCount then reports no rows.
     */
    private List<Friend> mDesafiosRapidosList;
    private OnItemClickListener mOnItemClickListener;

    public DesafiosRapidosAdapter(List<Friend> desafiosRapidosList, OnItemClickListener onItemClickListener) {
        mDesafiosRapidosList = desafiosRapidosList;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quick_challenge, parent, false);
        return new ChallengeViewHolder(v);
    }

    /**
     * No bounds check, so callers must pass an index below getItemCount.
     */
    public Friend getItem(int position) {
        return mDesafiosRapidosList.get(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates ChallengeViewHolder
        // instances.
        final ChallengeViewHolder challengeHolder = (ChallengeViewHolder) holder;
        challengeHolder.setData(getItem(i));
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows; otherwise the list size is used.
        if (mDesafiosRapidosList == null || mDesafiosRapidosList.size() <= 0) {
            return 0;
        }

        return mDesafiosRapidosList.size();
    }

    /**
     * Clase que guarda los componentes graficos del item de la lista de desafios rapidos
     */
    public class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The friend last bound to this holder. Because it is replaced on every bind, a recycled
         * row reports its current item when tapped.
         */
        private Friend mFriend;
        private TextView mName;
        private TextView mPoints;
        private ImageView mAvatar;
        private ImageView mCrown;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.home_quick_name_adapter_tx);
            mPoints = (TextView) itemView.findViewById(R.id.home_quick_points_adapter_tx);
            mAvatar = (ImageView) itemView.findViewById(R.id.home_quick_avatar_im);
            mCrown = (ImageView) itemView.findViewById(R.id.quick_challenge_friend_crown_iv);
            itemView.setOnClickListener(this);
        }

        public void setData(Friend friend) {
            mFriend = friend;
            mName.setText(friend.getFirstName());
            EntreTiemposApp.getInstance().loadCircleImage(friend.getImage(), mAvatar);
            // The points are followed by a unit suffix; for example, 120 is shown as "120 Pts".
            mPoints.setText(friend.getPoints() + " Pts");
            // The crown is shown only when getCrown equals 1. Any other value hides it with GONE,
            // which also clears a crown left over from a recycled row.
            if (friend.getCrown() == 1L) {
                mCrown.setVisibility(View.VISIBLE);
            } else {
                mCrown.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Forwards the tap to the listener given to the constructor; that listener is not
            // null-checked.
            mOnItemClickListener.onItemClick(mFriend);
        }
    }

    /**
     * Interfaze para la configuracion del OnItemClickListener
     */
    public interface OnItemClickListener {
        void onItemClick(Friend friend);
    }
}
