/*
 * Builds a POST request that links a Facebook account, with the endpoint path prefixed by
 * RestConstants.API_URL once at class load. The constructor fills the {access_token} placeholder
 * from the caller's Bundle, then hands the URL, the same Bundle and both listeners to
 * BaseJsonRequest.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class LinkFacebookRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = LinkFacebookRequest.class.getSimpleName();

    private static final String mUrl = RestConstants
            .getUrl("Auth/fb/link?access_token={access_token}");


    /**** Methods ****/

    public LinkFacebookRequest(Bundle params,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        // getUrlWithParameters is static because an argument to super(...) cannot use instance
        // members.
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // Reads the Bundle key "access_token" (Parameters.TOKEN), not "token". If the key is
        // absent, getString returns null and String.replace throws NullPointerException. For
        // example, "abc" gives API_URL + "Auth/fb/link?access_token=abc", inserted without
        // URL-encoding.
        url = url.replace("{access_token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Subcode {
        public static final int LINKED_WITH_OTHER = 410;
        public static final int ALREADY_LINKED    = 411;
    }

    public static class Parameters {
        public static final String TOKEN = "access_token";
        public static final String FACEBOOK_ID = "token";
    }

}
