/*
 * Builds a POST that changes the user's privacy setting. The token is placed into the URL, while
 * the privacy value stays in the Bundle passed to BaseJsonRequest with the listeners.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class SetPrivacyRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = SetPrivacyRequest.class.getSimpleName();

    /**
     * The template is resolved once; {token} is filled per request.
     */
    private static final String mUrl = RestConstants.getUrl("users/setPrivacy?access_token={token}");


    /**** Methods ****/

    public SetPrivacyRequest(Bundle params,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
               errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // Only the token is substituted. If it is absent, getString returns null and replace
        // throws NullPointerException.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        /**
         * Not placed in the URL; it is carried in the Bundle handed to the base request.
         */
        public static final String PRIVACY = "privacy";
        public static final String TOKEN   = "token";
    }

}
