/*
 * Builds a GET for a user's open matches whose response is a JSON array, handled through
 * BaseArrayJsonRequest. The URL template is resolved once at class load, then the {id} and {token}
 * placeholders are filled from the caller's Bundle before construction.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

public class MatchesOpenRequest extends BaseArrayJsonRequest {

    /**** Fields ****/

    protected static final String TAG = MatchesOpenRequest.class.getSimpleName();

    private static final String mUrl = RestConstants
            .getUrl("users/{id}/matches/open?access_token={token}");


    /**** Methods ****/

    public MatchesOpenRequest(Bundle params,
            Response.Listener<JSONArray> responseListener,
            Response.ErrorListener errorListener) {
        // GET with the Bundle still passed on, so keys beyond the two used in the URL are
        // available to the base request.
        super( Method.GET, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // getLong returns 0 when "id" is missing, so the path silently becomes
        // users/0/matches/open. With id 42 and token "t", the result is
        // users/42/matches/open?access_token=t.
        url = url.replace("{id}", String.valueOf(parameters.getLong(Parameters.ID)));
        // A missing token makes getString return null, and replace then throws
        // NullPointerException.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String ID = "id";
        public static final String TOKEN = "token";
    }

}
