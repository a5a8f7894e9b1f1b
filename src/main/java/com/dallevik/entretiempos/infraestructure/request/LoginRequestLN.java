/*
 * Builds a POST to the username-and-password login endpoint. The URL is fixed once at class load,
 * and the credentials stay in the Bundle that the constructor hands to BaseJsonRequest with the
 * listeners.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class LoginRequestLN extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = LoginRequestLN.class.getSimpleName();

    private static final String mUrl = RestConstants.getUrl("Auth/ln/login");


    /**** Methods ****/

	public LoginRequestLN(Bundle params,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		super( Method.POST, mUrl, params, responseListener, errorListener );
	}


    /**** Internal classes ****/

    public static class Subcode {
    	/**
    	 * Shares the value 401 with RestConstants.Subcode.INVALID_TOKEN.
    	 */
    	public static final int INVALID_USERNAME_PASSWORD = 401;
    }

    public static class Parameters {
        /**
         * Credentials are kept in the Bundle rather than the URL.
         */
        public static final String PASS = "password";
        public static final String USER = "user";
    }

}
