/*
 * Builds a POST that sends a store purchase for verification. The access token goes into the URL,
 * and the purchase fields named in Parameters stay in the Bundle that BaseJsonRequest receives
 * together with the listeners.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class PurchaseRequest extends BaseJsonRequest {

    /**** Fields ****/

    protected static final String TAG = LoginRequestLN.class.getSimpleName();

    /**
     * Points at the playstoreVerification endpoint; the token placeholder is filled by
     * getUrlWithParameters.
     */
    private static final String mUrl = RestConstants.getUrl(
            "Consumables/playstoreVerification?access_token={token}");


    /**** Methods ****/

    public PurchaseRequest(Bundle params,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        super( Method.POST, getUrlWithParameters(params), params, responseListener,
                errorListener );
    }


    // ---- Protected ----

    protected static String getUrlWithParameters(Bundle parameters) {

        String url = mUrl;
        // The token is inserted unencoded. If it is absent, getString returns null and replace
        // throws NullPointerException.
        url = url.replace("{token}", parameters.getString(Parameters.TOKEN));
        return url;

    }


    /**** Internal classes ****/

    public static class Parameters {
        public static final String TOKEN          = "token";
        /**
         * PRODUCT_ID through STATE name the purchase fields the Bundle carries to the base
         * request; none of them is substituted into the URL.
         */
        public static final String PRODUCT_ID     = "productId";
        public static final String PURCHASE_TOKEN = "purchaseToken";
        public static final String PACKAGENAME    = "packageName";
        public static final String PAYLOAD        = "developerPayload";
        public static final String DATE_TIME      = "purchaseTime";
        public static final String ORDER_ID       = "orderId";
        public static final String STATE          = "purchaseState";
    }

}
