/*
 * Signs the user in with a Google account and exchanges the resulting OAuth token for a session on
 * the app's backend. A tap first checks the GET_ACCOUNTS permission. It then reuses a cached
 * token, fetches one on an already connected GoogleApiClient, or connects the client; onConnected
 * runs GetIdTokenTask off the main thread, and its token feeds loginToLNGooglePlus. The
 * mIsResolving and mShouldResolve flags, shared by the connection callbacks and onActivityResult,
 * decide when a failed connection may show Google's resolution screen. A backend sub-code of 402
 * opens a username dialog that leads to createLNAccountFromGoogle, which reuses the same token.
 */
package com.dallevik.entretiempos.ui.fragment.login;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.infraestructure.request.CreateLNGoogleRequest;
import com.dallevik.entretiempos.infraestructure.request.LoginLNGooglePlusRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.LoginActivity;
import com.dallevik.entretiempos.ui.dialog.DialogCreateLNAccountFragment;
import com.dallevik.entretiempos.ui.fragment.BaseFragment;
import com.dallevik.entretiempos.util.helper.NoInternetConnectionAlert;

import java.io.IOException;

import org.json.JSONObject;

public class GooglePlusLoginFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GooglePlusLoginFragment";
    /**
     * Shared by the connection-resolution screen and the consent screen from
     * UserRecoverableAuthException, so onActivityResult treats both results the same way.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int RC_GET_AUTH_CODE = 9003;
    /**
     * Matched in onRequestPermissionsResult to recognise the GET_ACCOUNTS request.
     */
    private static final int REQUEST_GET_ACCOUNTS_PERMISSION = 239;

    private View mView;
    /**
     * Cached after a successful fetch; while it is non-null, a tap skips Google and posts it
     * again, and account creation reuses it.
     */
    private String mGooglePlusAccessToken;
    private LinearLayout mGooglePlusButton;
    private DialogCreateLNAccountFragment mDialogCreateLNAccountFragment;

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is showing, so further failures don't launch a second one;
     * cleared in onActivityResult.
     */
    private boolean mIsResolving = false;
    /**
     * Set only in startGooglePlusLogin, which a tap reaches, so failures are resolved only after
     * the user asked to sign in; cleared on connect or on a cancelled resolution.
     */
    private boolean mShouldResolve = false;

    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Once connected, later failures no longer start a resolution until the next
                    // tap.
                    mShouldResolve = false;

                    new GetIdTokenTask().execute();
                }
                @Override
                public void onConnectionSuspended(int i) { }
            };

    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // Failures that come before a tap, that arrive while a resolution is open, or
                    // that have no resolution are dropped.
                    if (!mIsResolving && mShouldResolve) {
                        if (connectionResult.hasResolution()) {
                            try {
                                connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
                                mIsResolving = true;
                            } catch (IntentSender.SendIntentException e) {
                                // The resolution intent could not be sent, so the flag is reset
                                // and the connection retried; a new failure comes back here.
                                mIsResolving = false;
                                mGoogleApiClient.connect();
                            }
                        }
                    }
                }
            };

    /**
     * Runs the blocking GoogleAuthUtil.getToken off the main thread and returns the token, or null
     * on any failure.
     */
    private class GetIdTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String accessToken = null;
            // The account name is read from the connected client, so this task must run only after
            // onConnected or while the client is connected.
            String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
            Account account = new Account(accountName, "com.google");
            // The oauth2: prefix followed by space-separated scopes asks getToken for one access
            // token that covers all three.
            String scopes = "oauth2:https://www.googleapis.com/auth/plus.login "
                    + "email "
                    + "https://www.googleapis.com/auth/plus.me";

            try {
                accessToken = GoogleAuthUtil.getToken(getActivity(), account, scopes);
            } catch (UserRecoverableAuthException e) {
                Log.i("GooglePlusFragment", "catch UserRecoverableAuthException "+e.toString());
                // The user must grant consent first; the task still returns null, and the retry
                // happens in onActivityResult under RC_SIGN_IN.
                startActivityForResult(e.getIntent(), RC_SIGN_IN);
            } catch (IOException e) {
                Log.i("GooglePlusFragment", "catch IOException "+e.toString());
            } catch (GoogleAuthException e) {
                Log.i("GooglePlusFragment", "catch GoogleAuthException "+e.toString());
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(String token) {
            mGooglePlusAccessToken = token;
            // A null or empty token ends the flow here; the user can tap again.
            if(mGooglePlusAccessToken == null || mGooglePlusAccessToken.isEmpty()){
                Log.i("GooglePlusFragment", "No Token");
            } else {
                Log.i("GooglePlusFragment", "Token received");
                loginToLNGooglePlus();
            }

        }
    }

    private View.OnClickListener mGooglePlusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // GET_ACCOUNTS is needed to read the account name in GetIdTokenTask; without it the
            // permission is requested, and login continues from onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(GooglePlusLoginFragment.this.getActivity(),
                    Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                askPermissions();
            } else {
                startGooglePlusLogin();
            }
        }
    };

    private void startGooglePlusLogin(){
        if(mGooglePlusAccessToken != null){
            loginToLNGooglePlus();
        } else if (mGoogleApiClient.isConnected()) {
            // connect() on a connected client does not call onConnected again, so the token is
            // fetched at once.
            new GetIdTokenTask().execute();
        } else {
            // Marks the tap so that a failed connect may show the resolution screen; success
            // arrives in onConnected.
            mShouldResolve = true;
            mGoogleApiClient.connect();
        }
    }

    private void askPermissions() {
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.GET_ACCOUNTS},
                REQUEST_GET_ACCOUNTS_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // permissions this app might request
            case REQUEST_GET_ACCOUNTS_PERMISSION: {
                // Only one permission is requested, so only the first result is checked; an empty
                // array, as on a cancelled prompt, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGooglePlusLogin();
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is fixed here and must contain R.id.googlePlusLogin_button as a LinearLayout.
        int googlePlusButtonId = R.layout.fragment_google_login;
        mView = inflater.inflate(googlePlusButtonId, container, false);
        initializeControllers();
        return mView;
    }

    private void initializeControllers(){
        mGooglePlusButton = (LinearLayout) mView.findViewById(R.id.googlePlusLogin_button);
        mGooglePlusButton.setOnClickListener(mGooglePlusOnClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate but connected only on demand; the builder receives the field
        // callbacks, not this fragment's own onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PLUS_LOGIN))
                .addScope(new Scope(Scopes.PLUS_ME))
                .addScope(new Scope("email"))
                .build();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any connection opened by a tap; the next onCreate builds a new client.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Only logs; the builder was given mConnectionFailedListener, which does the resolution
        // handling.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled screen stops automatic resolution until the next tap, so a refused
                // consent does not loop.
                mShouldResolve = false;
            }

            mIsResolving = false;
            // Reconnects so onConnected fetches the token again with the consent now granted. A
            // client still connected (the token fetch asked for the consent) does not call
            // onConnected again, so the token is fetched at once.
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else if (resultCode == Activity.RESULT_OK) {
                new GetIdTokenTask().execute();
            }
        } else if(requestCode == RC_GET_AUTH_CODE) {

            // Reads the sign-in result and, on success, posts the server auth code to the backend
            // in place of an access token.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                mGooglePlusAccessToken = acct.getServerAuthCode();
                loginToLNGooglePlus();
            }
        }
    }

    /**
     * Starts the sign-in screen, whose result arrives under RC_GET_AUTH_CODE.
     */
    private void getAuthCode() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * Shows the progress dialog, then posts the token. Any answer hides the dialog; success stores
     * the user and opens the main activity.
     */
    private void loginToLNGooglePlus(){
        Bundle params = new Bundle();
        params.putString("token", mGooglePlusAccessToken);

        ((BaseActivity) getActivity()).showProgressDialog();
        LoginLNGooglePlusRequest loginLNGooglePlusRequest = new LoginLNGooglePlusRequest(params,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // The user may have left the screen before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        // A response without an access token counts as no login: the dialog is
                        // hidden and the user stays on this screen.
                        CurrentUser currentUser = new Gson().fromJson(response.toString(), CurrentUser.class);
                        if(currentUser.getAccessToken() != null) {
                            // The user is stored in the app's user service before the main
                            // activity opens; the cast requires the host to be a LoginActivity.
                            EntreTiemposApp.getInstance().getUserService().logIn(currentUser);
                            ((LoginActivity) GooglePlusLoginFragment.this.getActivity()).startMainActivity();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        // A response body means the server answered with an error; with no
                        // response, the failure is treated as a connectivity problem and the
                        // no-internet alert is shown.
                        if(error.networkResponse != null && error.networkResponse.data!= null)
                        {
                            // Parse failures or a missing content object throw inside the try and
                            // are swallowed, leaving only the hidden progress dialog.
                            try {
                                String jsonErrorString = new String(error.networkResponse.data);
                                EntretiemposError entretiemposError = new Gson().fromJson(jsonErrorString, EntretiemposError.class);
                                // The sub-code is narrowed to int to drive the switch; 402 opens
                                // the username dialog, and any other code is ignored.
                                switch ((int) entretiemposError.getContent().getSubCode()) {
                                    case 402:
                                        GooglePlusLoginFragment.this.showUserNameDialog();
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            NoInternetConnectionAlert.showNoInternetConnectionAlert(getActivity());
                        }
                    }
                });

        EntreTiemposApp.getInstance().addToRequestQueue(loginLNGooglePlusRequest);
    }

    public void showUserNameDialog(){
        // A new dialog is built on each call and kept in the field so the create-account callbacks
        // can dismiss it or flag the username.
        mDialogCreateLNAccountFragment = new DialogCreateLNAccountFragment(new MaterialDialog.Builder(getActivity()));
        mDialogCreateLNAccountFragment.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The cast requires the dialog passed to the callback to be the
                // DialogCreateLNAccountFragment itself.
                createLNAccountFromGoogle(((DialogCreateLNAccountFragment)dialog).getUsername());
            }
        });
        mDialogCreateLNAccountFragment.show();
    }


    /**
     * Posts the cached Google token with the chosen username to create the backend account; it
     * runs only from the username dialog, which opens after a token was posted.
     */
    private void createLNAccountFromGoogle(String userName){
        Bundle params = new Bundle();
        params.putString("token", mGooglePlusAccessToken);
        params.putString("user", userName);

        ((BaseActivity) getActivity()).showProgressDialog();
        CreateLNGoogleRequest createLNGoogleRequest = new CreateLNGoogleRequest(params,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // The user may have left the screen before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        CurrentUser currentUser = new Gson().fromJson(response.toString(), CurrentUser.class);
                        if(currentUser.getAccessToken() != null) {
                            // The username dialog stays open until creation succeeds, so a
                            // rejected name can be corrected and sent again.
                            GooglePlusLoginFragment.this.mDialogCreateLNAccountFragment.dismiss();
                            EntreTiemposApp.getInstance().getUserService().logIn(currentUser);
                            ((LoginActivity) GooglePlusLoginFragment.this.getActivity()).startMainActivity();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        // Unlike the login path, an error without a body shows no alert.
                        if(error.networkResponse != null && error.networkResponse.data!= null)
                        {
                            try {
                                String jsonErrorString = new String(error.networkResponse.data);
                                EntretiemposError entretiemposError = new Gson().fromJson(jsonErrorString, EntretiemposError.class);
                                switch ((int) entretiemposError.getContent().getSubCode()) {
                                    // 403 marks the username as invalid in the dialog that is
                                    // still open; other codes and parse failures end in nothing
                                    // beyond the hidden progress dialog.
                                    case 403:
                                        GooglePlusLoginFragment.this.mDialogCreateLNAccountFragment.showInvalidUsernameHint();
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

        // The request goes on the application's queue and its callbacks run later, which is why
        // each one checks that the fragment is still attached.
        EntreTiemposApp.getInstance().addToRequestQueue(createLNGoogleRequest);
    }
}
