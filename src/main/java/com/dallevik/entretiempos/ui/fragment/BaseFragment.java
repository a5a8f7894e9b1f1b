package com.dallevik.entretiempos.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.dallevik.entretiempos.ui.activity.MainActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        // Every fragment subclass is attached with the Calligraphy-wrapped context instead of the
        // raw one.
        super.onAttach(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings (from Profile) and the store (from Home) answer request 100 with RESULT_OK when
        // they changed what the main screen shows
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateAllData();
        }
    }
}
