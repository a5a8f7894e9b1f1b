package com.dallevik.entretiempos.ui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.adapter.RankingPagerAdapter;

public class AllRankingsFragment extends BaseFragment implements MainActivity.MainFragmentListener,
        MainActivity.UpdateDataListener {
    private CurrentUser mCurrentUser;
    private UserService mUserService;
    public boolean mIsFocused = false;
    /**
     * Pending-update flags that collect requests made while the fragment is not focused.
     */
    private boolean mUpdateProfileData = false;
    /**
     * Starts true, so the first focus after creation loads the data.
     */
    private boolean mUpdateFragmentData = true;
    private boolean mUpdateCloudData = false;
    public RankingPagerAdapter rankingAdapter;
    private FragmentManager fragMan;
    View v;



    public AllRankingsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_all_rankings, container, false);




        rankingAdapter = new RankingPagerAdapter(getActivity().getApplicationContext(), getChildFragmentManager());

        ViewPager mViewPager = (ViewPager)v.findViewById(R.id.activity_ranking_viewpager2);;
        mViewPager.setAdapter(rankingAdapter);
        // Keeps up to two pages on each side of the current one alive, so swiping between tabs
        // does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip mTabHost = (PagerSlidingTabStrip)v.findViewById(R.id.tabs2);
        mTabHost.setViewPager(mViewPager);
        mTabHost.setTextColor(getResources().getColor(R.color.white));

        // If the fragment is not focused yet, this only marks profile and cloud data as pending
        // for the first focus.
        updateFragmentData(true,true);

        return v;
    }


    /**
     * Implementation of MainFragmentListener
     * Updates the event focus and data
     * of the fragment
     * @param isFocused boolean
     */
    @Override
    public void updateFragmentFocusState(boolean isFocused) {

        mIsFocused = isFocused;

        // Reloads only when focus is gained and a request is pending; losing focus changes nothing
        // else.
        if(isFocused && mUpdateFragmentData) {
            setFragmentData(mUpdateProfileData, mUpdateCloudData);
            rankingAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Implementation of UpdateDataListener
     * @param updateProfileData boolean
     * @param updateCloudData boolean
     */
    @Override
    public void updateFragmentData(boolean updateProfileData, boolean updateCloudData) {
        if(mIsFocused) {

            setFragmentData(updateProfileData, updateCloudData);
            rankingAdapter.notifyDataSetChanged();


        } else {
            // The data will be updated the next time the user focuses the fragment
            mUpdateFragmentData = true;
            // But in case any of the flags were already up, we leave them up in
            // order to have a successful update
            if(updateProfileData) mUpdateProfileData = true;
            // Flags are only raised here, never lowered. Repeated requests combine until
            // setFragmentData clears them.
            if(updateCloudData) mUpdateCloudData = true;
        }
    }
    /**
     * Sets the data for the current view
     * @param updateProfileData boolean
     * @param updateCloudData boolean
     */
    private void setFragmentData(boolean updateProfileData, boolean updateCloudData) {

        mUserService = EntreTiemposApp.getInstance().getUserService();
        mCurrentUser = mUserService.getCurrentUser();


        // Reset all the updated data flags
        if(updateProfileData) {
            // Only the requested flags are cleared. A pending flag not requested in this call
            // stays up.
            mUpdateProfileData = false;
        }

        if(updateCloudData) {
            mUpdateCloudData = false;
        }

        // Data has been updated
        mUpdateFragmentData = false;

    }


}
