/*
 * Builds a POST that creates a challenge. Only the access token is placed into the URL; the card
 * set id and the friends entry remain in the Bundle passed to BaseJsonRequest with the listeners.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class MultiplayerChallengeRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = MultiplayerChallengeRequest.class.getSimpleName();

    /**
     * The {token} placeholder stays literal here and is replaced per request in
     * getUrlWithParameters.
     */
    private static final String mUrl = RestConstants.getUrl("Challenges?access_token={token}");


    /**** Methods ****/

    public MultiplayerChallengeRequest(Bundle params,
                                     Response.Listener<JSONObject> responseListener,
                                     Response.ErrorListener errorListener) {
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // The token is inserted as raw text without URL-encoding. A missing key leads to a
        // NullPointerException from String.replace.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN = "token";
        /**
         * CARDSETID and FRIENDS are not in the URL; they are carried only in the Bundle given to
         * the base request.
         */
        public static final String CARDSETID = "cardSetId";
        public static final String FRIENDS = "friends";
    }

}
