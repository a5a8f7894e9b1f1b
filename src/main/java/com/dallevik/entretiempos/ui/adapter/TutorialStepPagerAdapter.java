/*
 * Supplies one TutorialStepFragment page per tutorial step. The listener is stored statically on
 * the fragment class when the adapter is built. All step fragments therefore share it, and the
 * listener of the most recently built adapter wins.
 */
package com.dallevik.entretiempos.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dallevik.entretiempos.infraestructure.service.TutorialService;
import com.dallevik.entretiempos.ui.fragment.TutorialStepFragment;

import java.util.List;

public class TutorialStepPagerAdapter extends FragmentPagerAdapter {

    private List<TutorialService.TutorialStep> mStepsList;

    public TutorialStepPagerAdapter(FragmentManager fm, List<TutorialService.TutorialStep> stepsList,
                                    TutorialService.ITutorialServiceListener tutorialServiceListener) {
        super(fm);
        this.mStepsList = stepsList;
        TutorialStepFragment.setTutorialServiceListener(tutorialServiceListener);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its step, its index and the total: the third of five steps gets 2 and 5.
        return TutorialStepFragment.newInstance(mStepsList.get(position), position, mStepsList.size());
    }

    @Override
    public int getCount() {
        return mStepsList.size();
    }
}
