/*
 * Supplies the four main-screen pages, titled from TITLES. It also keeps a position-to-fragment
 * map of the pages that exist: instantiateItem adds a page to it and destroyItem removes it. The
 * activity walks this map to tell the pages about focus and new data.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.fragment.ChallengesFragment;
import com.dallevik.entretiempos.ui.fragment.HomeFragment;
import com.dallevik.entretiempos.ui.fragment.ProfileFragment;
import com.dallevik.entretiempos.ui.fragment.RankingFragment;

/**
 * The pages of the main screen: Home, Challenges, Ranking and Profile. Each page that exists is
 * registered under its position, so the activity can tell the pages about focus and new data.
 */
public class MainActivityPagerAdapter extends FragmentPagerAdapter {

    /**
     * The length of this array sets the page count, so a new page needs a title here and a case in
     * getItem.
     */
    private static final int[] TITLES = {R.string.main_tab_home, R.string.main_tab_challenges,
            R.string.main_tab_ranking, R.string.main_tab_profile};

    private Context mContext;
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public MainActivityPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 3, like any position past the named cases, gets the profile page.
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new ChallengesFragment();
            case 2:
                return new RankingFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the FragmentManager already holds instead of
        // calling getItem, for example after the activity is recreated. Registering here covers
        // both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears the page down, so the map stops listing it from then
        // on.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes alter the registry.
     */
    public SparseArray<Fragment> getAllRegisteredFragments() {
        return mRegisteredFragments;
    }
}
