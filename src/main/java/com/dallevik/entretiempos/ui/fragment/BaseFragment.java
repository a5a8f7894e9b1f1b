package com.dallevik.entretiempos.ui.fragment;

import android.app.Fragment;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        // Every fragment subclass is attached with the Calligraphy-wrapped context instead of the
        // raw one.
        super.onAttach(CalligraphyContextWrapper.wrap(context));
    }
}
