/*
 * Builds a POST for a random challenge. Both the access token and the card set id are substituted
 * into the URL query from the caller's Bundle, and that Bundle is also passed to BaseJsonRequest.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class RandomChallengeRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = RandomChallengeRequest.class.getSimpleName();

    /**
     * Holds two placeholders, {token} and {cardsetid}; both are replaced in getUrlWithParameters.
     */
    private static final String mUrl = RestConstants.getUrl("challenges/randomChallenge?access_token={token}&&cardset_id={cardsetid}");


    /**** Methods ****/

    public RandomChallengeRequest(Bundle params,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        url = url.replace("{token}", parameters.getString(RandomChallengeRequest.Parameters.TOKEN));
        // Read with getString, so callers must store the card set id as a String; a value stored
        // as another type reads as null, and replace then throws. For example, "3" fills
        // cardset_id=3.
        url = url.replace("{cardsetid}", parameters.getString(RandomChallengeRequest.Parameters.CARDSETID));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN = "token";
        public static final String CARDSETID = "cardSetId";
    }

}
