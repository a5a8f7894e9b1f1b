/*
 * Supplies the three ranking tabs in a fixed order: world, week and friends. Their titles are read
 * from TITLES through the given context. Unlike the main-screen adapter, it keeps no registry of
 * its fragments.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.fragment.RankingTabFriendsFragment;
import com.dallevik.entretiempos.ui.fragment.RankingTabWeekFragment;
import com.dallevik.entretiempos.ui.fragment.RankingTabWorldFragment;

/**
 * The three ranking tabs: world, week and friends, titled for the tab strip.
 */
public class RankingPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.ranking_tab_world, R.string.ranking_tab_week,
            R.string.ranking_tab_friends};

    private Context mContext;

    public RankingPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2, and any position beyond it, gets the friends tab.
        switch (position) {
            case 0:
                return RankingTabWorldFragment.newInstance();
            case 1:
                return RankingTabWeekFragment.newInstance();
            default:
                return RankingTabFriendsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count comes from TITLES, so the titles and the cases in getItem must stay in step.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }
}
