/*
 * A settings screen that lets the signed-in user toggle push notifications, sounds and profile
 * privacy, open the terms, privacy, tutorial and intro screens, log out, and link a Facebook
 * account. onCreate reads the current user from the app's UserService, fills every control from it
 * and only then attaches the listeners, so setting the initial switch states triggers no handler.
 * The push and sound switches write to the shared CurrentUser and save it locally, while the
 * privacy switch sends a server request and reverts on failure. A successful privacy change or
 * Facebook link sets mUpdateMainData, which finish() turns into a RESULT_OK result for the calling
 * activity.
 */
package com.dallevik.entretiempos.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.UserData;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.SetPrivacyRequest;
import com.dallevik.entretiempos.infraestructure.service.ParseService;
import com.dallevik.entretiempos.infraestructure.service.TutorialService;
import com.dallevik.entretiempos.ui.fragment.login.FacebookLoginFragment;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements BaseActivity.LinkFacebookToLNListener {
    protected TextView mVersion;
    protected RelativeLayout mMainLayout;
    protected LinearLayout mTerms;
    protected LinearLayout mPrivacyLinearLayout;
    protected LinearLayout mTutorialLinearLayout;
    protected LinearLayout mIntroLinearLayout;
    protected LinearLayout mLogoutLinearLayout;
    protected FrameLayout mConnectFacebookFrame;
    protected SwitchCompat mPushNotificationsSwitch;
    protected SwitchCompat mSoundsSwitch;
    protected SwitchCompat mAnonymousChallengesSwitch;
    /**
     * Taken from the application instance in onCreate; every handler below reads and saves the
     * user through it.
     */
    protected UserService mUserService;
    /**
     * One CurrentUser object, fetched once; the switch listeners change it in place and then
     * persist it through mUserService.
     */
    protected CurrentUser mCurrentUser;
    /**
     * Null until the tutorial row is first tapped, then reused on later taps.
     */
    protected TutorialService mTutorialService;
    /**
     * Set only after a successful privacy request or Facebook link; finish() reads it to decide
     * whether to return RESULT_OK.
     */
    protected boolean mUpdateMainData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run before initializeControls, which reads mCurrentUser to set the frame visibility
        // and the initial switch states.
        mUserService = EntreTiemposApp.getInstance().getUserService();
        mCurrentUser = mUserService.getCurrentUser();

        initializeActionBar();
        initializeControls();
        initializeEventHandlers();
        initFacebookFragment();
    }

    private void initializeActionBar() {
        // Setup action bar
        setupDefaultActionBar(true, getResources().getString(R.string.settings_activity_action_bar));
    }

    private void initializeControls() {
        mVersion = (TextView) findViewById(R.id.settingsActivity_version);
        mVersion.setText(getString(R.string.settings_activity_version) + " 2.0.20");
        mMainLayout = (RelativeLayout) findViewById(R.id.settingsActivity_mainLayout);
        mTerms = (LinearLayout) findViewById(R.id.setting_terms_ll);
        mPrivacyLinearLayout = (LinearLayout) findViewById(R.id.settingsActivity_privacyLinearLayout);
        mTutorialLinearLayout = (LinearLayout) findViewById(R.id.settingsActivity_tutorialLinearLayout);
        mIntroLinearLayout = (LinearLayout) findViewById(R.id.settingsActivity_introLinearLayout);
        mLogoutLinearLayout = (LinearLayout) findViewById(R.id.settingsActivity_logoutLinearLayout);
        mConnectFacebookFrame = (FrameLayout) findViewById(R.id.activitySettings_connectFacebookFrame);
        // An account that is already linked to Facebook gets no connect option.
        mConnectFacebookFrame.setVisibility(mCurrentUser.getUserData().isFacebookLinked() ? View.GONE : View.VISIBLE);

        mPushNotificationsSwitch = (SwitchCompat) findViewById(R.id.settingsActivity_pushNotificationsSwitch);
        // Besides setting the switch, this also calls ParseService on start-up with the stored
        // user, not only when the user toggles it.
        setPushNotificationsSwitchChecked(mCurrentUser.getPushNotifications());
        mSoundsSwitch = (SwitchCompat) findViewById(R.id.settingsActivity_soundsSwitch);
        setSoundsSwitchChecked(mCurrentUser.getSound());
        mAnonymousChallengesSwitch = (SwitchCompat) findViewById(R.id.settingsActivity_anonymousChallengesSwitch);
        // The switch is checked when the profile is public; doPrivacyRequest sends PUBLIC for
        // checked and PRIVATE for unchecked.
        setAnonymousChallengesSwitchChecked(mCurrentUser.getUserData().isPublic());
    }

    /**
     * Must run after initializeControls so the initial setChecked calls fire no listener and send
     * no privacy request.
     */
    private void initializeEventHandlers() {
        mTerms.setOnClickListener(mTermsButtonOnClickListener);
        mPrivacyLinearLayout.setOnClickListener(mPrivacyButtonOnClickListener);
        mPushNotificationsSwitch.setOnCheckedChangeListener(mPushNotificationsSwitchListener);
        mSoundsSwitch.setOnCheckedChangeListener(mSoundsSwitchListener);
        mAnonymousChallengesSwitch.setOnCheckedChangeListener(mAnonymousChallengesSwitchListener);
        mLogoutLinearLayout.setOnClickListener(mLogoutButtonOnClickListener);
        mTutorialLinearLayout.setOnClickListener(mTutorialButtonOnClickListener);
        mIntroLinearLayout.setOnClickListener(mIntroButtonOnClickListener);
    }

    /**
     * Inicializa el frame de login con facebook.
     *
     */
    private void initFacebookFragment(){
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // A recreated activity gets its fragment back: it takes the callback again and is not added twice.
        FacebookLoginFragment facebookLoginFragment = (FacebookLoginFragment) manager.findFragmentByTag(FacebookLoginFragment.TAG);
        if (facebookLoginFragment == null) {
            facebookLoginFragment = FacebookLoginFragment.newInstance(R.layout.layout_settings_connect_facebook);
        }
        // Installed on both a new and a found fragment, so a recreated activity's fragment reports
        // to this instance.
        facebookLoginFragment.setFacebookCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String facebookAccessToken = loginResult.getAccessToken().getToken().toString();

                // Linking is attempted only with a non-empty token; cancel and error leave the
                // screen unchanged.
                if (facebookAccessToken != null && !facebookAccessToken.isEmpty()){
                    linkLNWithFacebook(facebookAccessToken, SettingsActivity.this);
                }
            }

            @Override
            public void onCancel() {
                // Do nothing
            }

            @Override
            public void onError(FacebookException error) {
                // Do nothing
            }
        });

        // Adding only when not yet attached keeps a restored fragment from being placed in the
        // frame twice.
        if (!facebookLoginFragment.isAdded()) {
            transaction.add(R.id.activitySettings_connectFacebookFrame, facebookLoginFragment, "com.lateralview.entretiempos.FacebookLoginFragment");
        }

        transaction.commit();
    }

    private void setPushNotificationsSwitchChecked(boolean checked) {
        // When the state already matches, as it does when called from the listener, setChecked
        // fires no listener again, so there is no loop.
        mPushNotificationsSwitch.setChecked(checked);
        // Disable/enable push notifications
        new ParseService().setupUserToParse(mCurrentUser);
    }

    private void setSoundsSwitchChecked(boolean checked) {
        mSoundsSwitch.setChecked(checked);
    }

    /**
     * Detaching the listener while setting the state keeps programmatic changes, such as the
     * revert on a failed request, from sending another privacy request.
     */
    private void setAnonymousChallengesSwitchChecked(boolean checked) {
        mAnonymousChallengesSwitch.setOnCheckedChangeListener(null);
        mAnonymousChallengesSwitch.setChecked(checked);
        mAnonymousChallengesSwitch.setOnCheckedChangeListener(mAnonymousChallengesSwitchListener);
    }

    /**
     * PushNotificationsSwitch listener.
     */
    private CompoundButton.OnCheckedChangeListener mPushNotificationsSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is stored on the shared user before it is saved, so
            // setPushNotificationsSwitchChecked sends ParseService the new value.
            mCurrentUser.setPushNotifications(isChecked);
            mUserService.updateUserLocalData(mCurrentUser);
            setPushNotificationsSwitchChecked(isChecked);
        }
    };

    /**
     * SoundSwitchListener listener.
     */
    private CompoundButton.OnCheckedChangeListener mSoundsSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saved locally only; no server request is made for sounds.
            mCurrentUser.setSound(isChecked);
            mUserService.updateUserLocalData(mCurrentUser);
            setSoundsSwitchChecked(isChecked);
        }
    };

    /**
     * AnonymousChallenegesSwitchChecked listener.
     */
    private CompoundButton.OnCheckedChangeListener mAnonymousChallengesSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            doPrivacyRequest(isChecked);
        }
    };

    /**
     * Builds a Bundle with the user's access token and the privacy description, then queues a
     * SetPrivacyRequest on the app's request queue. Success only sets mUpdateMainData. Failure
     * moves the switch back, and when the error has a body, parses it with Gson into
     * EntretiemposError and passes it to the base handler.
     */
    private void doPrivacyRequest(final boolean isPublic) {
        // The switch already shows isPublic after a user tap, so this mainly keeps the switch
        // state in line with the value being sent.
        setAnonymousChallengesSwitchChecked(isPublic);
        Bundle bundle = new Bundle();
        bundle.putString("token", mCurrentUser.getAccessToken());
        if(isPublic)
            bundle.putString("privacy", UserData.PrivacyType.PUBLIC.getDescription());
        else
            bundle.putString("privacy", UserData.PrivacyType.PRIVATE.getDescription());

        SetPrivacyRequest setPrivacyRequest = new SetPrivacyRequest(bundle,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The local UserData privacy flag is not changed here; the caller learns
                        // of the change through the result set in finish().
                        mUpdateMainData = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Revert the switch when the request fails
                setAnonymousChallengesSwitchChecked(!isPublic);
                if (error.networkResponse != null && error.networkResponse.data != null){
                    try {
                        // Any failure while parsing the error body is swallowed, so an error body
                        // that is not JSON leaves only the reverted switch.
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseJsonEntretiemposErrorHandler(entretiemposError);
                    }
                    catch (Exception e) {
                    }

                }
            }
        });
        EntreTiemposApp.getInstance().addToRequestQueue(setPrivacyRequest);
    }

    /**
     * Terms button listener
     */
    private View.OnClickListener mTermsButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL comes from a string resource and opens in the app's own WebViewActivity.
            startActivity(WebViewActivity.newInstance(getApplicationContext(), getString(R.string.settings_activity_terms_url)));
        }
    };

    /**
     * Privacy policy button listener
     */
    private View.OnClickListener mPrivacyButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(WebViewActivity.newInstance(getApplicationContext(), getString(R.string.settings_activity_privacy_url)));
        }
    };

    /**
     * Tutorial button listener. Creates the game tutorial on first use and starts it.
     */
    private View.OnClickListener mTutorialButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTutorialService == null) {
                // The tutorial is shown over mMainLayout, and it is created only on the first tap
                // and reused afterwards.
                mTutorialService = new TutorialService(mMainLayout,
                        SettingsActivity.this,
                        null,
                        TutorialService.getEntretiemposGameTutorial());
                mTutorialService.removeTutorialOnFinish(false);
            }

            mTutorialService.startTutorial();
        }
    };

    /**
     * Intro button listener. Opens the intro video.
     */
    private View.OnClickListener mIntroButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), VideoIntroActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Logout button listener
     */
    private View.OnClickListener mLogoutButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The session is cleared before navigating, so LoginActivity starts logged out.
            mUserService.logOut(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // Add flags for clearing activity stack
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };

    @Override
    public void onBackPressed() {
        // Calls the overridden finish() so that going back still reports any pending update to the
        // caller.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled, yet true is returned for every item, so no menu item
        // reaches other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void finish() {
        // Without the flag no result is set, so the caller gets the default result instead of
        // RESULT_OK.
        if(mUpdateMainData){
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    /**
     * Called through this activity, which was passed as the listener to linkLNWithFacebook in the
     * Facebook success callback.
     */
    @Override
    public void onFacebookLinked() {
        // Hide connect with facebook after successful linking
        mConnectFacebookFrame.setVisibility(View.GONE);
        mUpdateMainData = true;
    }
}
