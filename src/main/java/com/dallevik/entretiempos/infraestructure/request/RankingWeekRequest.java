/*
 * Builds a GET for the weekly ranking, parsed as a JSON array by BaseArrayJsonRequest. Its URL
 * carries one placeholder, filled from the caller's Bundle before the superclass constructor runs.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

public class RankingWeekRequest extends BaseArrayJsonRequest {

    /**** Fields ****/

    protected static final String TAG = RankingWeekRequest.class.getSimpleName();

    private static final String mUrl = RestConstants
            .getUrl("users/rankingWeek?access_token={token}");


    /**** Methods ****/

    public RankingWeekRequest(Bundle params,
            Response.Listener<JSONArray> responseListener,
            Response.ErrorListener errorListener) {
        // The Bundle is forwarded as well, although the token is already in the URL.
        super( Method.GET, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // The token is inserted as-is. An absent key makes getString return null, and replace then
        // throws.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN = "token";
    }

}
