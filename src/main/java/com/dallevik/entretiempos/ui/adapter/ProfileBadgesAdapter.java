/*
 * Shows the profile's badges as images, choosing each badge type's enabled or disabled drawable,
 * and reports a tapped badge to ProfileBadgesListener. onBindViewHolder passes the list size into
 * setData so the holder can tell whether it is the last row. Only the last row shows the extra
 * bottom margin view.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.domain.model.Badge;

import java.util.List;

public class ProfileBadgesAdapter extends RecyclerView.Adapter<ProfileBadgesAdapter.ViewHolder> {

    private List<Badge> mResourceBadges;
    /**
     * Called from every holder's image click listener.
     */
    protected ProfileBadgesListener mProfileBadgesListener;

    public interface ProfileBadgesListener {
        void onBadgeClick(Badge badge);
    }

    public ProfileBadgesAdapter(List<Badge> listBadges, ProfileBadgesListener profileBadgesListener) {
        mResourceBadges = listBadges;
        mProfileBadgesListener = profileBadgesListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_profile_badges, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setData(mResourceBadges.get(position),position,mResourceBadges.size());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return mResourceBadges != null ? mResourceBadges.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mBadgesImage;
        private Badge mBadge;
        private View mBottomMargin;

        public ViewHolder(View itemView) {
            super(itemView);
            mBadgesImage = (ImageView) itemView.findViewById(R.id.profileBadge_imageView);
            mBottomMargin = itemView.findViewById(R.id.profileBadge_lastItemMarginView);
            // Only the image reacts to taps, not the whole row.
            mBadgesImage.setOnClickListener(mBadgeImageListener);
        }

        public void setData(Badge badge, int position, int badgesCount) {
            // Kept so that the click listener reports whichever badge this holder was last bound
            // to.
            mBadge = badge;

            if(mBadge.isEnable()) {
                mBadgesImage.setImageResource(mBadge.getType().getEnableResourceId());
            }
            else {
                mBadgesImage.setImageResource(mBadge.getType().getDisableResourceId());
            }
            // With 5 badges, only position 4 satisfies 4 + 1 == 5 and shows the margin. The other
            // rows use GONE and take no space.
            mBottomMargin.setVisibility(position + 1 == badgesCount ? View.VISIBLE : View.GONE);
        }

        private View.OnClickListener mBadgeImageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProfileBadgesListener.onBadgeClick(mBadge);
            }
        };
    }
}
