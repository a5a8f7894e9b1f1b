/*
 * Builds a GET for the user's played challenges that expects a single JSON object, so it extends
 * BaseJsonRequest rather than the array base. Only the token is substituted into the fixed URL
 * template.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class PlayedChallengesRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = PlayedChallengesRequest.class.getSimpleName();

    private static final String mUrl = RestConstants
            .getUrl("users/played_challenges?access_token={token}");


    /**** Methods ****/

    public PlayedChallengesRequest(Bundle params,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        // A GET that still forwards the Bundle and both listeners to the base request.
        super( Method.GET, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // Raw substitution with no encoding; an absent token makes getString return null and
        // replace throws NullPointerException.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN = "token";
    }

}
