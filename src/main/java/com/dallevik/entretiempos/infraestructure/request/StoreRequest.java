/*
 * Builds a GET for the store's list of consumables, returned as a JSON array through
 * BaseArrayJsonRequest. The access token from the caller's Bundle fills the single URL
 * placeholder.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

public class StoreRequest extends BaseArrayJsonRequest {

    /**** Fields ****/

    protected static final String TAG = RankingFSTRequest.class.getSimpleName();

    /**
     * Fixed at class load against API_URL; the placeholder stays until getUrlWithParameters runs.
     */
    private static final String mUrl = RestConstants
            .getUrl("Consumables?access_token={token}");


    /**** Methods ****/

    public StoreRequest(Bundle params,
            Response.Listener<JSONArray> responseListener,
            Response.ErrorListener errorListener) {
        super( Method.GET, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // Raw, unencoded substitution. For example, token "abc" gives
        // Consumables?access_token=abc, and a missing key throws NullPointerException.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN = "token";
    }

}
