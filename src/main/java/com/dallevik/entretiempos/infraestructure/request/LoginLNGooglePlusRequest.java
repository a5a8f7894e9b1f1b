/*
 * Builds a POST to the Google+ login endpoint. The URL is a constant with no placeholders, and the
 * caller's Bundle, expected to hold the keys in Parameters, is passed untouched to BaseJsonRequest
 * with the listeners.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class LoginLNGooglePlusRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = LoginLNGooglePlusRequest.class.getSimpleName();

    private static final String mUrl = RestConstants.getUrl("Auth/gp/login");


    /**** Methods ****/

	public LoginLNGooglePlusRequest(Bundle params,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		super( Method.POST, mUrl, params, responseListener, errorListener );
	}


    /**** Internal classes ****/

    public static class Subcode {
        public static final int NOT_LA_NACION_USER = 402;
        /**
         * Both subcode values match those in LoginLNFacebookRequest.Subcode.
         */
        public static final int EXISTING_USERNAME  = 403;
    }

    public static class Parameters {
        public static final String TOKEN = "token";
        /**
         * Sent alongside TOKEN in the Bundle; neither key is substituted into the URL.
         */
        public static final String USERNAME = "username";
    }

}
