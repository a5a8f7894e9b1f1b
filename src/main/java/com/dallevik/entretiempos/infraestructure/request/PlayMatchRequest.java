/*
 * Builds a POST that plays one match, identified by id in the URL path. The constructor fills {id}
 * and {token} from the Bundle, then passes the URL, the Bundle and the listeners to
 * BaseJsonRequest.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

/**
 * This class sends the signal to the server that the given match should be played.
 */
public class PlayMatchRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = PlayMatchRequest.class.getSimpleName();

    /**
     * Two placeholders; both must be filled before the request is sent.
     */
    private static final String mUrl = RestConstants
                                        .getUrl("matches/{id}/play?access_token={token}");


    /**** Methods ****/

    public PlayMatchRequest(Bundle params,
                            Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener) {
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
               errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        // The placeholders do not overlap, so the order of the two replace calls does not change
        // the result. A missing id reads as 0 via getLong, so id 7 with token "t" gives
        // matches/7/play?access_token=t.
        url = url.replace("{id}", String.valueOf(parameters.getLong(Parameters.MATCH_ID)));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN = "token";
        /**
         * Note that the key is "id" while the constant is named MATCH_ID; callers must store it as
         * a long.
         */
        public static final String MATCH_ID = "id";
    }

}
