/*
 * Shows one tutorial page as an image, and reports the end of the tutorial when the last page's
 * image is tapped. newInstance stores the step, its zero-based position and the total step count
 * in the arguments; onCreate reads them back, and onCreateView uses the step's image. The finish
 * listener is static, so it is shared by every instance and must be set through
 * setTutorialServiceListener before the tap.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.infraestructure.service.TutorialService;

public class TutorialStepFragment extends BaseFragment {

    private static final String EXTRA_TUTORIAL_STEP_POSITION = "EXTRA_TUTORIAL_STEP_POSITION";
    private static final String EXTRA_TUTORIAL_LIST_SIZE = "EXTRA_TUTORIAL_LIST_SIZE";
    private static final String EXTRA_TUTORIAL_STEP = "EXTRA_TUTORIAL_STEP";

    private TutorialService.TutorialStep mTutorialStep;
    private int mPosition;
    private int mSize;
    private ImageView mTutorialImageView;
    /**
     * Static, so the listener set once applies to every page, and it stays set until it is
     * replaced.
     */
    private static TutorialService.ITutorialServiceListener mTutorialServiceListener;

    /**
     * Always use this factory, because initializeControls needs the step that onCreate reads back
     * from these arguments.
     */
    public static TutorialStepFragment newInstance(TutorialService.TutorialStep tutorialStep, int position, int size) {
        TutorialStepFragment fragment = new TutorialStepFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TUTORIAL_STEP_POSITION, position);
        args.putInt(EXTRA_TUTORIAL_LIST_SIZE, size);
        args.putSerializable(EXTRA_TUTORIAL_STEP, tutorialStep);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mTutorialStep stays null and initializeControls fails when it reads
        // the image.
        if (getArguments() != null) {
            mTutorialStep = (TutorialService.TutorialStep) getArguments().getSerializable(EXTRA_TUTORIAL_STEP);
            mPosition = getArguments().getInt(EXTRA_TUTORIAL_STEP_POSITION);
            mSize = getArguments().getInt(EXTRA_TUTORIAL_LIST_SIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_tutorial_step, container, false);
        initializeControls(rootView);
        return rootView;
    }

    private void initializeControls(View v){

        mTutorialImageView = (ImageView) v.findViewById(R.id.tutorial_img);
        mTutorialImageView.setImageResource(mTutorialStep.getTutorialImage());
        mTutorialImageView.setOnClickListener(mStepOnClickListener);
    }

    // A tap on the last step finishes the tutorial
    private View.OnClickListener mStepOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is zero-based, so with size 4 only position 3 finishes the tutorial;
            // taps on any other page do nothing.
            if (mPosition == mSize - 1 ){
                if (mTutorialServiceListener != null){
                    mTutorialServiceListener.onTutorialFinish();
                }
            }
        }
    };


    /**
     * Sets the shared listener for all pages; passing null turns off the finish callback.
     */
    public static void setTutorialServiceListener(TutorialService.ITutorialServiceListener tutorialServiceListener){
        mTutorialServiceListener = tutorialServiceListener;
    }

}
