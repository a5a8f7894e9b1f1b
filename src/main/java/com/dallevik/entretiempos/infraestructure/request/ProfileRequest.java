/*
 * Builds a GET for a user's profile that expects a JSON object. Both the user id (as a path
 * segment) and the access token (as a query value) come from the caller's Bundle.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class ProfileRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = ProfileRequest.class.getSimpleName();

    /**
     * Resolved once against API_URL; {id} and {token} are filled per instance.
     */
    private static final String mUrl = RestConstants
            .getUrl("users/{id}/profile?access_token={token}");


    /**** Methods ****/

    public ProfileRequest(Bundle params, Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        super( Method.GET, getUrlWithParameters(params), params, responseListener,
               errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // getLong yields 0 if "id" is missing. For example, id 15 with token "k" gives
        // users/15/profile?access_token=k.
        url = url.replace("{id}", String.valueOf(parameters.getLong(Parameters.ID)));
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /*** Internal classes ***/

    public static class Parameters {
        public static final String ID = "id";
        public static final String TOKEN = "token";
    }

}
