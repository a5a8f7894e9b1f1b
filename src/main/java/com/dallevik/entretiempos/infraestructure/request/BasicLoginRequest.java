/*
 * Posts a username and password to the users/login endpoint. The URL is fixed, so the bundle only
 * supplies the posted fields.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

/**
 * Basic login request
 */
public class BasicLoginRequest extends BaseJsonRequest {

	protected final static String TAG = LoginRequestLN.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("users/login");

	public static class Parameters {
		/**
		 * Bundle keys the caller fills in; the whole bundle is handed to the base request.
		 */
		public static final String USER = "username";
        public static final String PASS = "password";
	}
	
	public static class Subcode {
		/**
		 * Constant for callers to compare against an error's status code; 401 is the HTTP
		 * Unauthorized status.
		 */
		public static final int INVALID_USERNAME_PASSWORD = 401;
	}

	public BasicLoginRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, mUrl, parameters, listener, errorListener);
	}
}
