package com.dallevik.entretiempos.ui.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevik.entretiempos.R;

/**
 * One pack of the shop, two per row. PackShopActivity fills its views and tags them with the pack's
 * index in PackShopActivity.packList; the layout's onClick handlers (setSelectedPackID, showDetail)
 * are the activity's.
 */
public class NormalPackFragment extends Fragment {

    // Index of the pack in PackShopActivity.packList
    private int mPackId;

    public NormalPackFragment() {
        // Required empty public constructor
    }

    public void setPackId(int packId) {
        mPackId = packId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_normal_pack, container, false);
    }

    /**
     * Switches the pack to the green "JUGAR" play button once it is bought, as PackShopActivity
     * shows the packs the user already owns.
     */
    public void upgradeButton() {
        View v = getView();
        LinearLayout packButton = (LinearLayout) v.findViewById(R.id.pack_button);
        packButton.setBackgroundColor(Color.parseColor("#00B24A"));

        TextView price = (TextView) v.findViewById(R.id.normal_pack_price);
        price.setText("JUGAR");
        price.setPadding(0, 0, 0, 0);
        ((TextView) v.findViewById(R.id.normal_pack_play_for)).setText("");

        ImageView normalPackCoinImage = (ImageView) v.findViewById(R.id.normal_pack_coin_image);
        normalPackCoinImage.setVisibility(View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteractionListener(String string);

        void onFragmentInteraction(Uri uri);
    }
}
