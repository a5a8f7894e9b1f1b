/*
 * Builds a POST to the Facebook login endpoint. The URL has no placeholders, so it is fixed at
 * class load, and the caller's Bundle goes to BaseJsonRequest unchanged along with the listeners.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class LoginLNFacebookRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = LoginLNFacebookRequest.class.getSimpleName();

    private static final String mUrl = RestConstants.getUrl("Auth/fb/login");


    /**** Methods ****/

	public LoginLNFacebookRequest(Bundle params,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		super( Method.POST, mUrl, params, responseListener, errorListener );
	}


    /**** Internal classes ****/

    public static class Subcode {
        public static final int NOT_LA_NACION_USER = 402;
        public static final int EXISTING_USERNAME  = 403;
    }

    public static class Parameters {
        /**
         * The token is not part of the URL; it travels in the Bundle passed to the base request.
         */
        public static final String TOKEN = "token";
    }

}
