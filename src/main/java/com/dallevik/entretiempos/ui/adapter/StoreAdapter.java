/*
 * Lists store products in a RecyclerView and reports taps on a product to a listener supplied by
 * the caller. onBindViewHolder hands each holder its Store item and the listener. The holder keeps
 * both, fills the title, description, price and a circular image, and on a tap passes the stored
 * item back through OnItemClickListener.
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
import com.dallevik.entretiempos.domain.model.Store;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Store> mProducts;
    /**
     * Overwritten on every bind, so it holds the position of the most recently bound row, not a
     * clicked or selected one.
     */
    private int mPosition;
    private OnItemClickListener mOnItemClickListener;

    public StoreAdapter(List<Store> products, OnItemClickListener onItemClickListener) {
        this.mProducts = products;
        this.mOnItemClickListener = onItemClickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        return new ProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds a ProductViewHolder for every view
        // type.
        ProductViewHolder productHolder = (ProductViewHolder)holder;
        mPosition = position;
        productHolder.setData(getItem(position), position, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return mProducts != null && mProducts.size() > 0 ? mProducts.size() : 0;
    }
    public Store getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mProducts.get(position);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private TextView mDescription;
        private TextView mPrice;
        private ImageView mImage;
        private OnItemClickListener mOnItemClickListener;
        private Store mItem;

        public ProductViewHolder(View v) {
            super(v);

            mTitle = (TextView) v.findViewById(R.id.store_item_title_tv);
            mDescription = (TextView) v.findViewById(R.id.store_item_description_tv);
            mPrice = (TextView) v.findViewById(R.id.store_item_price_tv);
            mImage = (ImageView) v.findViewById(R.id.store_item_image_iv);

            // The click listener is attached once per holder. What it reports comes from fields
            // that each bind replaces.
            v.setOnClickListener(this);
        }

        public void setData(Store item, int position, OnItemClickListener onItemClickListener) {
            // The item and listener are reassigned on every bind, so a recycled holder reports the
            // product it currently shows.
            this.mOnItemClickListener = onItemClickListener;
            this.mItem = item;
            this.mTitle.setText(item.getName());
            this.mDescription.setText(item.getDescription());
            this.mPrice.setText(item.getPrice());
            EntreTiemposApp.getInstance().loadCircleImage(item.getImage(), mImage);
        }

        @Override
        public void onClick(View v) {
            // A holder that has not been bound yet has no listener and ignores taps.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mItem);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Store item);
    }
}
