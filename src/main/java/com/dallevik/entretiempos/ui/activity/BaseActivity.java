/*
 * Base activity that the app's screens extend. onCreate stores the application context in a static
 * field, locks portrait orientation and fetches the shared UserService, while onResume and onPause
 * report activation to AppEventsLogger. Subclasses call its helpers for the toolbar,
 * keep-screen-on, immersive mode, a single reusable progress dialog and MaterialDialog messages.
 * Attached fragments are tracked through weak references so onActivityResult can forward results
 * to the visible ones. Server error bodies are parsed into EntretiemposError and passed to
 * baseJsonEntretiemposErrorHandler, which restarts at LoginActivity when the subcode maps to
 * INVALID_TOKEN; linkLNWithFacebook wraps a Volley request in both the progress dialog and that
 * handler.
 */
package com.dallevik.entretiempos.ui.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.LinkFacebookRequest;
import com.dallevik.entretiempos.infraestructure.request.RestConstants;
import com.dallevik.entretiempos.infraestructure.service.SystemService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static copy of the application context, overwritten in every onCreate; it stays null until
     * the first BaseActivity subclass is created, so getContextApplication returns null before
     * then.
     */
    public static Context mContextOfApplication;

    // ============================================================================================
    // Properties
    // ============================================================================================

    protected ProgressDialog mProgressDialog;
    /**
     * Filled in onCreate from the application singleton, so in a subclass it is null until
     * super.onCreate has run; linkLNWithFacebook reads it without a check.
     */
    protected UserService mUserService;

    // Fragments
    private List<WeakReference<Fragment>> mFragments = new ArrayList<>();

    // ============================================================================================
    // Activity lifecycle
    // ============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storing the application context rather than the activity means this static field holds
        // no reference to any activity instance.
        mContextOfApplication = getApplicationContext();
        // Sets the orientation to vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Initializes services
        mUserService = EntreTiemposApp.getInstance().getUserService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events for Facebook
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event for Facebook
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Call this method (having a toolbar defined as R.id.toolbar in the layout of the custom activity)
     * to have the same toolbar in all app activities, optionally with a back arrow.
     */
    public void setupDefaultActionBar(boolean backEnabled, String title) {
        // Does nothing when the layout has no R.id.toolbar view; title must be non-null because
        // isEmpty is called on it, and an empty title keeps whatever title the toolbar already
        // has.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (backEnabled) {
                toolbar.setNavigationIcon(R.drawable.selector_arrow_back);
            }
            if (!title.isEmpty())
                toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar was just called;
            // the up flag makes a tap on the arrow arrive in onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
        }
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void fullScreenMode() {
        // Plain SYSTEM_UI_FLAG_IMMERSIVE (not sticky) with hide-navigation and fullscreen hides
        // both system bars; once the user swipes them back they stay visible until these flags are
        // set again.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE;
        flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    // ============================================================================================
    // Public methods
    // ============================================================================================

    /**
     * Wraps the base context so Calligraphy can apply custom fonts
     *
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's back arrow finishes this activity rather than navigating to a declared
            // parent activity.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Each attached fragment is appended as a weak reference so it can still be garbage-collected;
     * entries are not removed here, and cleared ones are skipped in onActivityResult.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Add fragment to the list of current fragments
        mFragments.add(new WeakReference<>(fragment));
    }

    /**
     * onActivityResult. Forwards the result to the attached fragments that are still alive and visible
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Calls this method in all visible fragments
        for (WeakReference<Fragment> fragmentWeakReference : mFragments) {
            Fragment fragment = fragmentWeakReference.get();
            // Collected or hidden fragments are skipped; every visible fragment receives each
            // result, whatever request code it used.
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Call this method on subclasses to show a progress dialog
     */
    public void showProgressDialog() {
        // The dialog is created once and reused; being non-cancelable, back presses cannot close
        // it, only hideProgressDialog does.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            // Applied after show() because show() runs the ProgressDialog's onCreate, which
            // installs its default progress view; setting the custom layout afterwards replaces
            // it.
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setContentView(R.layout.layout_progress_dialog);
        }
    }

    /**
     * Hides progress dialog
     */
    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    public void baseJsonEntretiemposErrorHandler(EntretiemposError error) {
        if (error != null && error.getContent() != null) {
            // The RestConstants.Subcode constant whose numeric subcode matches is looked up. A
            // subcode without a constant is not handled here.
            int internalCode = (int) error.getContent().getSubCode();
            RestConstants.Subcode matchingSubcode = null;
            for (RestConstants.Subcode subcode : RestConstants.Subcode.values()) {
                if (subcode.getSubcode() == internalCode) {
                    matchingSubcode = subcode;
                }
            }
            if (matchingSubcode != null) switch (matchingSubcode) {
                case INVALID_TOKEN:
                    // User needs to re-login again
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, this one
                    // included, so LoginActivity becomes the only screen and back cannot return to
                    // the session whose token was rejected.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the current user's access token together with the Facebook token, so a current user
     * must exist; the progress dialog shown below is hidden in both callbacks.
     */
    public void linkLNWithFacebook(String facebookAccessToken, final LinkFacebookToLNListener listener) {
        Bundle data = new Bundle();
        data.putString("access_token", mUserService.getCurrentUser().getAccessToken());
        data.putString("token", facebookAccessToken);

        showProgressDialog();
        LinkFacebookRequest linkFacebookRequest = new LinkFacebookRequest(data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                CurrentUser currentUser = new Gson().fromJson(response.toString(), CurrentUser.class);
                // Only a response that carries an access token replaces the stored user; the
                // listener is notified either way.
                if (currentUser.getAccessToken() != null) {// User updated/created
                    mUserService.updateUser(currentUser);
                }
                if (listener != null) {
                    listener.onFacebookLinked();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Tries to parse error
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        int internalCode = (int) entretiemposError.getContent().getSubCode();
                        switch (internalCode) {
                            // The two linking conflicts show the server's message in a plain
                            // dialog with no title; every other subcode goes to the shared
                            // handler.
                            case LinkFacebookRequest.Subcode.LINKED_WITH_OTHER:
                            case LinkFacebookRequest.Subcode.ALREADY_LINKED:
                                showSimpleDialog(null, entretiemposError.getContent().getMessage());
                                break;

                            default:
                                baseJsonEntretiemposErrorHandler(entretiemposError);
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        EntreTiemposApp.getInstance().addToRequestQueue(linkFacebookRequest);
    }

    public void inviteFriends() {
        //Share invitation content using the system service
        SystemService systemShare = new SystemService(this);
        // The invite text gets a fixed suffix appended and is shared with the facebook_content
        // image decoded from resources.
        systemShare.shareData(this, getString(R.string.share_social_media_invite_friend_text) + " - http://game.example", BitmapFactory.decodeResource(getResources(), R.drawable.facebook_content));
    }

    public void showDefaultDialogError() {
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        };
        // Generic error dialog built only from string resources; both the positive button and
        // tapping outside close it.
        new MaterialDialog.Builder(this)
                .title(R.string.base_activity_dialog_default_error_title)
                .content(R.string.base_activity_dialog_default_error_content)
                .positiveText(R.string.base_activity_dialog_default_error_positive)
                .onPositive(positiveListener)
                .cancelable(true).show();
    }

    public void showSimpleDialog(String title, String msg) {
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        // A null title or message is left out, so the dialog can show nothing but the positive
        // button.
        if (title != null)
            builder.title(title);

        if (msg != null)
            builder.content(msg);

        builder.positiveText(R.string.dialog_positive)
                .onPositive(positiveListener);
        builder.cancelable(true);
        builder.show();
    }

    /**
     * Implemented by callers of linkLNWithFacebook to learn that the link request got a successful
     * response.
     */
    public interface LinkFacebookToLNListener {
        void onFacebookLinked();
    }

    public static Context getContextApplication(){
        return mContextOfApplication;
    }

}
