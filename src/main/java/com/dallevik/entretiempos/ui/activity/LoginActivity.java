/*
 * Signs a user in through Facebook and then trades the Facebook token for an app session. onCreate
 * places a FacebookLoginFragment whose callback passes a non-empty access token to
 * loginToLNFacebook. That request's success logs the returned CurrentUser in through the user
 * service and opens MainActivity in a new task. One error subcode instead opens a user name
 * dialog, and its positive button calls createLNAccountFromFacebook. That call reuses the token
 * saved in mFacebookToken, so the login request must run before the account request.
 */
package com.dallevik.entretiempos.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.dallevik.entretiempos.infraestructure.request.CreateLNFacebookRequest;
import com.dallevik.entretiempos.infraestructure.request.LoginLNFacebookRequest;
import com.dallevik.entretiempos.infraestructure.service.SystemService;
import com.dallevik.entretiempos.ui.dialog.DialogCreateLNAccountFragment;
import com.dallevik.entretiempos.ui.fragment.login.FacebookLoginFragment;
import com.dallevik.entretiempos.util.helper.NoInternetConnectionAlert;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Set by loginToLNFacebook and read again by createLNAccountFromFacebook, so the account
	 * request sends the same token the login request used.
	 */
	private String mFacebookToken;
	/**
	 * Assigned in showUserNameDialog and used by the account request's callbacks, which dismiss it
	 * on success or show the invalid-name hint, so the dialog must be shown before that request is
	 * sent.
	 */
	private DialogCreateLNAccountFragment mDialogCreateLNAccountFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemService systemService = new SystemService(this);
		systemService.showKeyHash();

		setContentView(R.layout.activity_login);

		// Runs after setContentView, because the transaction adds the fragment into a container of
		// the layout inflated there.
		initFacebookFragment();
	}

	private void initFacebookFragment() {

		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// A recreated activity gets its fragment back: it takes the callback again and is not added twice.
		FacebookLoginFragment facebookLoginFragment = (FacebookLoginFragment) fragmentManager.findFragmentByTag(FacebookLoginFragment.TAG);
		if (facebookLoginFragment == null) {
			facebookLoginFragment = FacebookLoginFragment.newInstance(R.layout.fragment_facebook_login);
		}

		facebookLoginFragment.setFacebookCallback(new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				String facebookAccessToken = loginResult.getAccessToken().getToken().toString();

				// Only a non-empty token starts the server login; otherwise the success is dropped
				// and nothing is shown.
				if(facebookAccessToken != null && !facebookAccessToken.isEmpty()) {
					loginToLNFacebook(facebookAccessToken);
				}
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException e) {
				// Every Facebook error is shown as the no-connection alert, whatever its cause.
				NoInternetConnectionAlert.showNoInternetConnectionAlert(LoginActivity.this);
			}
		});

		// The fragment is added only when it is not already attached; the commit runs either way
		// and commits nothing when nothing was added.
		if (!facebookLoginFragment.isAdded()) {
			fragmentTransaction.add(R.id.FrgFacebookLogin, facebookLoginFragment, "com.lateralview.entretiempos.FacebookLoginFragment");
		}
		fragmentTransaction.commit();
	}

	private void loginToLNFacebook(String facebookAccessToken) {
		mFacebookToken = facebookAccessToken;

		Bundle requestParams = new Bundle();
		requestParams.putString("token", mFacebookToken);

		// The progress dialog opens before the request is queued, and each listener hides it
		// first, so it closes on success and on failure alike.
		showProgressDialog();
		LoginLNFacebookRequest request = new LoginLNFacebookRequest(requestParams,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();

				// The JSON body is mapped onto CurrentUser; a body without an access token leaves
				// the user on this screen.
				CurrentUser currentUser = new Gson().fromJson(response.toString(), CurrentUser.class);

				if (currentUser.getAccessToken() != null) {
					EntreTiemposApp.getInstance().getUserService().logIn(currentUser);
					startMainActivity();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();

				// Only errors that carry a response body are read; a failure with no
				// networkResponse only hides the progress dialog.
				if(error.networkResponse != null && error.networkResponse.data != null) {
					try {
						EntretiemposError errorResponse = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);

						// The subcode is narrowed to int so it can drive the switch.
						int subCode = (int)errorResponse.getContent().getSubCode();

						switch(subCode) {
							case LoginLNFacebookRequest.Subcode.NOT_LA_NACION_USER: // Missing input data: ask for a user name
								showUserNameDialog();
								break;
							default:
								// Any other subcode goes to the shared error handling of
								// BaseActivity.
								baseJsonEntretiemposErrorHandler(errorResponse);
								break;
						}
					} catch(Exception serverError) {
						// No se pudo deserealizar el error del servidor
						// TODO: Show unknown error alert
					}
				}
			}
		});

		EntreTiemposApp.getInstance().addToRequestQueue(request);
	}

	/**
	 * Builds a new dialog on each call and keeps it in the field; its positive button sends the
	 * typed user name to createLNAccountFromFacebook.
	 */
	public void showUserNameDialog(){
		mDialogCreateLNAccountFragment = new DialogCreateLNAccountFragment(
				new MaterialDialog.Builder( LoginActivity.this ));
		mDialogCreateLNAccountFragment.getBuilder().onPositive(
				new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						createLNAccountFromFacebook(((DialogCreateLNAccountFragment) materialDialog).getUsername());
					}
				});
		mDialogCreateLNAccountFragment.show();
	}

	/**
	 * Sends the user name together with the token saved by the last loginToLNFacebook call.
	 */
	private void createLNAccountFromFacebook(String username) {
		Bundle requestParams = new Bundle();
		requestParams.putString("token", mFacebookToken);
		requestParams.putString("user", username);

		showProgressDialog();
		CreateLNFacebookRequest request = new CreateLNFacebookRequest(requestParams,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();

				CurrentUser currentUser = new Gson().fromJson(response.toString(), CurrentUser.class);

				if (currentUser.getAccessToken() != null) {
					// The dialog is closed only when the server returns an access token, so after
					// a rejected name it stays open for another try.
					mDialogCreateLNAccountFragment.dismiss();
					EntreTiemposApp.getInstance().getUserService().logIn(currentUser);
					startMainActivity();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				if(error.networkResponse != null && error.networkResponse.data != null) {
					try {
						EntretiemposError errorResponse = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
						switch((int)errorResponse.getContent().getSubCode()) {
							// The subcode constant comes from LoginLNFacebookRequest.Subcode, even
							// though this response answers CreateLNFacebookRequest.
							case LoginLNFacebookRequest.Subcode.EXISTING_USERNAME: // Invalid input data: user name rejected
								mDialogCreateLNAccountFragment.showInvalidUsernameHint();
								break;
							default:
								// TODO: Show unknown error alert
								break;
						}
					} catch(Exception serverError) {
						// No se pudo deserealizar el error del servidor
					}
				}
			}
		});

		EntreTiemposApp.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// GooglePlusLoginFragment asks for GET_ACCOUNTS through this activity, so the answer is
		// handed on to it: the log-in goes on once the permission is granted.
		getFragmentManager().findFragmentById(R.id.login_googlePlus_fragment)
				.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void startMainActivity() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// Clearing the task makes MainActivity the only activity left, so Back does not return to
		// the login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
