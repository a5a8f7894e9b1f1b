/*
 * Starts a Facebook login with read permissions when a button in the inflated layout is tapped,
 * and routes the outcome to a callback. newInstance stores a layout id in the arguments.
 * onCreateView inflates that layout, wires the button and then initializes the SDK, which creates
 * a CallbackManager and registers either the caller's callback or a default one. The login
 * screen's result returns through onActivityResult to that CallbackManager.
 */
package com.dallevik.entretiempos.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.ui.fragment.BaseFragment;

import java.util.Arrays;

public class FacebookLoginFragment extends BaseFragment {

    public static final String TAG = "com.lateralview.entretiempos.FacebookLoginFragment";
    public static final String EXTRA_FACEBOOK_BUTTON_LAYOUT = "EXTRA_FACEBOOK_BUTTON_LAYOUT";

    private View mView;
    private View mLoginButton;
    private CallbackManager mCallbackManager;

    /**
     * Fallback registered when no callback was set before onCreateView; cancel and error do
     * nothing.
     */
    private FacebookCallback<LoginResult> mDefaultFacebookCallback =
            new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    String accessToken = loginResult.getAccessToken().getToken().toString();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                }
            };

    /**
     * Read once, in initFacebookService, so a callback set after onCreateView is never registered.
     */
    private FacebookCallback<LoginResult> mFacebookCallback;

    private View.OnClickListener mFacebookOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FacebookLoginFragment.this.requestLogin();
        }
    };

    /**
     * Takes a layout resource id, not a view id; the layout must contain
     * R.id.facebookLogin_button.
     */
    public static FacebookLoginFragment newInstance(int facebookButtonLayout) {
        final FacebookLoginFragment facebookLoginFragment = new FacebookLoginFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_FACEBOOK_BUTTON_LAYOUT, facebookButtonLayout);
        facebookLoginFragment.setArguments(arguments);

        return facebookLoginFragment;
    }

    private void requestLogin() {
        // All three read permissions are requested together in one login prompt.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                        Arrays.asList("public_profile", "user_friends", "email"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments is read without a null check, so the fragment must be created through
        // newInstance; the default layout applies only when the bundle lacks the key.
        int facebookButtonId = getArguments().getInt(EXTRA_FACEBOOK_BUTTON_LAYOUT, R.layout.fragment_facebook_login);
        mView = inflater.inflate(facebookButtonId, container, false);
        initializeControllers();
        initFacebookService();
        return mView;
    }

    private void initializeControllers(){
        mLoginButton = mView.findViewById(R.id.facebookLogin_button);
        mLoginButton.setOnClickListener(mFacebookOnClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mCallbackManager comes from initFacebookService, which runs in onCreateView, so the view
        // must exist before a login result arrives.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initFacebookService() {
        // The SDK is initialized before the CallbackManager is created and the callback is
        // registered on the shared LoginManager.
        FacebookSdk.sdkInitialize(getActivity());
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback != null ? mFacebookCallback : mDefaultFacebookCallback);
    }

    public void setFacebookCallback(FacebookCallback<LoginResult> facebookCallback){
        this.mFacebookCallback = facebookCallback;
    }
}
