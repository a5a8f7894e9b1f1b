package com.dallevik.entretiempos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;

/**
 * HomeFeatureItemFragment shows the image, title and text of a single feature.
 */
public class HomeFeatureItemFragment extends BaseFragment {
    private static final String EXTRA_INDEX = "PARAM_INDEX";
    private static final String EXTRA_IMAGE_URL = "PARAM_IMAGE_URL";
    private static final String EXTRA_TITLE = "PARAM_TITLE";
    private static final String EXTRA_TEXT = "PARAM_TEXT";

    private String mImageUrl;
    private String mTitle;
    private String mText;

    private int mPosition;
    private ImageView mFeatureContentImageView;
    private TextView mTitleTxt;
    private TextView mTextTxt;


    /**
     * Return a new instance of the fragment that is initialized with the content of
     * the given feature.
     *
     * @param Position: An integer indicating which index position the feature holds on the array.
     * @param ImageUrl: A String indicating the url of the feature image.
     * @param Title: A String indicating the title of the feature.
     * @param Text: A String indicating the text of the feature.
     */
    public static HomeFeatureItemFragment newInstance(int Position, String ImageUrl, String Title, String Text) {
        // Values travel in the arguments Bundle rather than in fields or a constructor, so they
        // are still there when the system recreates the fragment.
        HomeFeatureItemFragment fragment = new HomeFeatureItemFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, Position);
        args.putString(EXTRA_IMAGE_URL, ImageUrl);
        args.putString(EXTRA_TITLE, Title);
        args.putString(EXTRA_TEXT, Text);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: null strings and position 0.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(EXTRA_INDEX);
            mImageUrl = getArguments().getString(EXTRA_IMAGE_URL);
            mTitle = getArguments().getString(EXTRA_TITLE);
            mText = getArguments().getString(EXTRA_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_feature_item, container, false);
        initializeControls(rootView);
        return rootView;
    }


    /**
     * Runs from onCreateView, after onCreate has read the arguments, so the image URL, title and
     * text are already set here.
     */
    private void initializeControls(View v) {
        mFeatureContentImageView = (ImageView) v.findViewById(R.id.home_item_fragment_iv);
        mTitleTxt = (TextView) v.findViewById(R.id.home_feature_title_tv);
        mTextTxt = (TextView) v.findViewById(R.id.home_feature_text_tv);

        // The image is loaded through the application instance, so this fragment does not depend
        // on any image library directly.
        EntreTiemposApp.getInstance().loadImage(mImageUrl, mFeatureContentImageView);
        mTitleTxt.setText(mTitle);
        mTextTxt.setText(mText);
    }
}
