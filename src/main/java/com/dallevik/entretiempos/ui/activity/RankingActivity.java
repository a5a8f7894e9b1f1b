/*
 * Shows the ranking screen: it sets the layout and a default action bar titled from a string
 * resource, then binds a ViewPager filled by RankingPagerAdapter to a PagerSlidingTabStrip so the
 * tabs and the pages stay in step.
 */
package com.dallevik.entretiempos.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.adapter.RankingPagerAdapter;

public class RankingActivity extends BaseActivity {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabHost;

    // ---------------- Android lifecycle -----------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        setupDefaultActionBar(true, getString(R.string.ranking_activity_action_bar));
        initializeTabs();
    }

    // ---------------- Private methods -------------------------------------------------------------------------------

    private void initializeTabs() {
        mViewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
        mViewPager.setAdapter(new RankingPagerAdapter(this, getFragmentManager()));
        mViewPager.setOffscreenPageLimit(2);
        mTabHost = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabHost.setViewPager(mViewPager);
        mTabHost.setTextColor(getResources().getColor(R.color.white));
    }
}
