/*
 * Shows a paged, image-based tutorial as an overlay inside a given container view. The constructor
 * inflates the tutorial layout, attaches it hidden, and wires a pager, a circle indicator and a
 * tap handler to an internal listener. startTutorial makes the overlay visible and reports the
 * start. Finishing, from the pager adapter or from a tap on the main text, goes through the
 * internal listener, which notifies the caller's listener and then closes the overlay. The overlay
 * is removed from the container unless removeTutorialOnFinish(false) was called.
 */
package com.dallevik.entretiempos.infraestructure.service;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.adapter.TutorialStepPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class TutorialService {

    public static final String SHOW_TUTORIAL = "com.lateralview.entretiempos.SHOW_TUTORIAL";

    public interface ITutorialServiceListener {
        void onTutorialStart();
        void onTutorialFinish();
    }

    /**
     * One tutorial page, stored as a drawable resource id.
     */
    public static class TutorialStep implements Serializable{

        private int mTutorialImage;

        public TutorialStep(int tutorialImage) {
            mTutorialImage = tutorialImage;
        }

        public int getTutorialImage() {
            return mTutorialImage;
        }
    }

    private ViewGroup mContainerView;
    private List<TutorialStep> mTutorialSteps;
    private Activity mContext;
    private ITutorialServiceListener mTutorialServiceListener;
    /**
     * Wraps the caller's listener, which may be null, so that finishing still closes the overlay.
     */
    private ITutorialServiceListener mInternalTutorialServiceListener;

    /**
     * Read by closeTutorial; true removes the layout, false only hides it.
     */
    private Boolean mRemoveTutorialOnFinish = true;

    private View mTutorialLayout;
    private TextView mMainTextView;
    private ViewPager mViewPager;
    private CircleIndicator mCircleIndicator;
    private TutorialStepPagerAdapter mAdapter;

    public TutorialService(ViewGroup containerView, Activity context, ITutorialServiceListener tutorialServiceListener, List<TutorialStep> tutorialSteps) {

        mContainerView = containerView;
        mContext = context;
        mTutorialServiceListener = tutorialServiceListener;
        mTutorialSteps = tutorialSteps;

        // Inflated against the container for its layout params but not attached here; the next
        // line adds it.
        mTutorialLayout = mContext.getLayoutInflater().inflate(R.layout.layout_tutorial, mContainerView, false);
        mContainerView.addView(mTutorialLayout);

        // Stays hidden until startTutorial is called.
        mTutorialLayout.setVisibility(View.GONE);

        mInternalTutorialServiceListener = new ITutorialServiceListener() {

            @Override
            public void onTutorialStart() {
                if(mTutorialServiceListener != null) {
                    mTutorialServiceListener.onTutorialStart();
                }
            }

            @Override
            public void onTutorialFinish() {
                if(mTutorialServiceListener != null) {
                    mTutorialServiceListener.onTutorialFinish();
                }
                closeTutorial();
            }
        };

        // These lookups search the activity's window, so they find the tutorial's views only if
        // the container is already in that window, which is why the layout is added above.
        mMainTextView = (TextView)mContext.findViewById(R.id.tutorial_main_textView);
        mMainTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the main text ends the tutorial at once, notifying the caller and
                // closing the overlay.
                mInternalTutorialServiceListener.onTutorialFinish();
            }
        });

        mViewPager = (ViewPager) mContext.findViewById(R.id.tutorial_pager);
        mCircleIndicator = (CircleIndicator) mContext.findViewById(R.id.tutorial_circle_indicator);

        // The adapter gets the internal listener, so finishing from a page also closes the
        // overlay.
        mAdapter = new TutorialStepPagerAdapter(mContext.getFragmentManager(), mTutorialSteps, mInternalTutorialServiceListener);
        mViewPager.setAdapter(mAdapter);
        mCircleIndicator.setViewPager(mViewPager);
    }

    /**
     * Builds the game tutorial as six steps, shown in the order they are added.
     */
    public static List<TutorialStep> getEntretiemposGameTutorial() {

        List<TutorialStep> tutorialSteps = new ArrayList<>();

        tutorialSteps.add(new TutorialStep(R.drawable.inner1));
        tutorialSteps.add(new TutorialStep(R.drawable.inner2));
        tutorialSteps.add(new TutorialStep(R.drawable.inner3));
        tutorialSteps.add(new TutorialStep(R.drawable.inner4));
        tutorialSteps.add(new TutorialStep(R.drawable.inner5));
        tutorialSteps.add(new TutorialStep(R.drawable.inner6));

        return  tutorialSteps;
    }

    public void startTutorial() {
        // The overlay is made visible before the start is reported to the listener.
        mTutorialLayout.setVisibility(View.VISIBLE);
        mInternalTutorialServiceListener.onTutorialStart();
    }

    public void closeTutorial() {
        if(mRemoveTutorialOnFinish) {
            // Removal detaches the layout, while hiding keeps it in the container so startTutorial
            // can show it again.
            mContainerView.removeView(mTutorialLayout);
        }else {
            mTutorialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect only if called before the tutorial finishes, since closeTutorial reads the flag
     * at that moment.
     */
    public void removeTutorialOnFinish(boolean removeTutorial) {
        mRemoveTutorialOnFinish = removeTutorial;
    }
}
