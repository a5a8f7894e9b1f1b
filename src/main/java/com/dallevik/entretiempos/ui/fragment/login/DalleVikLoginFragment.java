/*
 * Inflates a login layout and gives its button a click listener that starts LoginDalleVikActivity
 * through an explicit intent. The view must be inflated before initializeControllers runs, because
 * the button lookup reads mView.
 */
package com.dallevik.entretiempos.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.activity.LoginDalleVikActivity;
import com.dallevik.entretiempos.ui.fragment.BaseFragment;

/**
 * Shows a button that opens LoginDalleVikActivity. The login itself happens in that activity.
 */
public class DalleVikLoginFragment extends BaseFragment {

    private static final String TAG = "DalleVikLoginFragment";

    private View mView;
    private Button mLoginButton;

    private View.OnClickListener mDalleVikButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getActivity supplies the intent's context, so the tap is expected while the fragment
            // is attached; nothing here waits for a result from the started activity.
            Intent dalleVikLoginIntent = new Intent(getActivity(), LoginDalleVikActivity.class);
            startActivity(dalleVikLoginIntent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This layout must contain R.id.dalleVikLogin_button as a Button, because
        // initializeControllers casts it and sets its listener.
        mView = inflater.inflate(R.layout.fragment_la_nacion_login, container, false);
        initializeControllers();
        return mView;
    }

    private void initializeControllers(){
        // The cast throws ClassCastException if the view under this id is not a Button.
        mLoginButton = (Button) mView.findViewById(R.id.dalleVikLogin_button);
        mLoginButton.setOnClickListener(mDalleVikButtonOnClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
