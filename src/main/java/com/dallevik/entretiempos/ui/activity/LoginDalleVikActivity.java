/*
 * Signs a user in with email and password. onCreate inflates the layout, looks up the views and
 * then wires their listeners. Tapping the login button, or pressing Done on the password keyboard,
 * calls sendLogin. sendLogin posts both fields through the app request queue. On success it stores
 * the CurrentUser and opens MainActivity in a new task; on failure it shows a message in the hint
 * text view.
 */
package com.dallevik.entretiempos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.infraestructure.request.LoginRequestLN;

import org.json.JSONObject;

public class LoginDalleVikActivity extends BaseActivity {

	private EditText mLoginEmailEditText;
	private EditText mLoginPasswordEditText;
	private Button mLoginDalleVikButton;
	private ImageView mBackImageView;
	private TextView mInvalidHintTextView;
	private TextView mRecoverPasswordTextView;

	private TextView.OnEditorActionListener mPasswordEditTextEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// Done on the password keyboard goes through performClick, so it runs the same
			// listener as tapping the button.
			if (actionId == EditorInfo.IME_ACTION_DONE){
				mLoginDalleVikButton.performClick();
			}
			// Returning false lets the system's own Done handling run as well.
			return false;
		}
	};

	private View.OnClickListener mLoginDalleVikButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The fields are sent exactly as typed, with no trimming and no empty check, so any
			// checking is left to the server.
			sendLogin(
					mLoginEmailEditText.getText().toString(),
					mLoginPasswordEditText.getText().toString() );
		}
	};

	private View.OnClickListener mBackImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private View.OnClickListener mRecoverPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Password recovery opens a URL from string resources in the app's WebViewActivity.
			startActivity(WebViewActivity.newInstance(
					getApplicationContext(),
					getString(R.string.login_ln_activity_recover_pass_url)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_la_nacion);
		// Controls must be looked up first, because the handlers wired next use these fields.
		initializeControls();
		initializeEventHandlers();
	}

	private void initializeControls(){
		mLoginEmailEditText = (EditText) findViewById( R.id.login_ln_email );
		mLoginPasswordEditText = (EditText) findViewById( R.id.login_ln_password );
		mLoginDalleVikButton = (Button) findViewById( R.id.login_ln_btn );
		mBackImageView = (ImageView) findViewById( R.id.loginLN_backImageView );
		mInvalidHintTextView =(TextView) findViewById( R.id.login_ln_connection_error );
		mRecoverPasswordTextView = (TextView) findViewById(R.id.login_ln_recoverPassword);
	}

	private void initializeEventHandlers(){
		mLoginDalleVikButton.setOnClickListener( mLoginDalleVikButtonListener );
		mBackImageView.setOnClickListener(mBackImageListener);
		mLoginPasswordEditText.setOnEditorActionListener(mPasswordEditTextEditorListener);
		mRecoverPasswordTextView.setOnClickListener(mRecoverPasswordListener);
	}

	private void sendLogin(String email, String password) {
		Bundle requestParams = new Bundle();
		requestParams.putString("user", email);
		requestParams.putString("password", password);

		// Hiding the hint before each try keeps a message from an earlier attempt from showing
		// while the new request runs.
		mInvalidHintTextView.setVisibility( View.GONE ); // Clean previous error hint
		showProgressDialog();
		LoginRequestLN request = new LoginRequestLN(requestParams,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();

				CurrentUser currentUser = new Gson().fromJson(response.toString(), CurrentUser.class);
				// A body without an access token leaves the user on this screen with no message.
				if (currentUser.getAccessToken() != null) {
					EntreTiemposApp.getInstance().getUserService().logIn(currentUser);
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					// setFlags replaces any flags already set, and clearing the task means Back
					// cannot return here after a login.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();

				// A response body means the server answered, so its error subcode decides what is
				// shown.
				if(error.networkResponse != null && error.networkResponse.data != null) {
					try {
						EntretiemposError errorResponse = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
						switch((int)errorResponse.getContent().getSubCode()) {
							// Only this subcode shows the hint; other subcodes and bodies that
							// cannot be parsed leave it hidden.
							case LoginRequestLN.Subcode.INVALID_USERNAME_PASSWORD: // Invalid email or password
								mInvalidHintTextView.setText(R.string.ln_login_error_email_password_invalid);
								mInvalidHintTextView.setVisibility(View.VISIBLE);
								break;
						}
					} catch(Exception serverError) {
						// No se pudo deserealizar el error del servidor
					}
				} else {
					// An error with no response body is treated as a lost connection.
					mInvalidHintTextView.setText(R.string.ln_login_error_no_connection);
					mInvalidHintTextView.setVisibility(View.VISIBLE);
				}

			}
		});

		EntreTiemposApp.getInstance().addToRequestQueue(request);
	}

}
