/*
 * Builds a POST that asks for a new match for the token's user. The token fills the URL query,
 * while the card set id and the allow_transaction flag stay in the Bundle handed to
 * BaseJsonRequest.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

/**
 * This class sends the signal to the server that a new random match should be made for the given user.
 */
public class NewMatchRequest extends BaseJsonRequest {

    /**** Fields ****/

    public static final int DEFAULT_CARD_SET_ID = 1;

    protected static final String TAG = NewMatchRequest.class.getSimpleName();

    /**
     * Lowercase "matches" path; the placeholder is resolved in getUrlWithParameters.
     */
    private static final String mUrl = RestConstants.getUrl("matches?access_token={token}");


    /**** Methods ****/

    public NewMatchRequest(Bundle params,
                           Response.Listener<JSONObject> responseListener,
                           Response.ErrorListener errorListener) {
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
               errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // Only {token} is substituted. If the "token" key is absent, getString returns null and
        // replace throws NullPointerException.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Subcode {
        /**
         * Two of the subcode values this request declares; the spelling NOT_ENOUGTH_COINS is the
         * constant's actual name.
         */
        public static final int NO_DAILY_MATCHES_LEFT = 405;
        public static final int NOT_ENOUGTH_COINS     = 407;
    }

    public static class Parameters {
        public static final String TOKEN = "token";
        /**
         * Not substituted into the URL. DEFAULT_CARD_SET_ID (1) is available for callers to put
         * here.
         */
        public static final String CARD_SET_ID = "cardSetId";
        public static final String ALLOW_TRANSACTION = "allow_transaction";
    }

}
