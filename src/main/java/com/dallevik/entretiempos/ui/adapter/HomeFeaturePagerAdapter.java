/*
 * Feeds a pager of home feature slides. For a given position, getItem builds a
 * HomeFeatureItemFragment from that position and the feature's image, title and text. The page
 * count is the size of the list passed in.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dallevik.entretiempos.domain.model.Feature;
import com.dallevik.entretiempos.ui.fragment.HomeFeatureItemFragment;

import java.util.List;

public class HomeFeaturePagerAdapter extends FragmentPagerAdapter {

    private List<Feature> mlistFeature;

    public HomeFeaturePagerAdapter(FragmentManager fm,  List<Feature> listFeature) {
        super(fm);
        mlistFeature = listFeature;
    }

    @Override
    public Fragment getItem(int position) {
        // The feature is looked up three times by the same position, one lookup for each field
        // passed to the fragment.
        return HomeFeatureItemFragment.newInstance(position, mlistFeature.get(position).getImage(), mlistFeature.get(position).getTitle(), mlistFeature.get(position).getText());
    }

    @Override
    public int getCount() {
        return mlistFeature.size();
    }
}
