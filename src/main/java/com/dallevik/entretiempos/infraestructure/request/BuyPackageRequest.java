/*
 * Posts the purchase of one card set, building the URL from the pack id and the access token held
 * in the bundle.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class BuyPackageRequest extends BaseJsonRequest {

	protected final static String TAG = BuyPackageRequest.class.getSimpleName();
	private static String mUrl = RestConstants.getUrl("cardsets/{id}/purchase?access_token={token}");

	public static class Parameters {
		public static final String PACKID = "packid";
		public static final String TOKEN = "token";
		public static final String FILTER = "filter";
	}	

	public BuyPackageRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}
	
	/**
	 * Fills the template by replacing {token} and then {id} with the string values under TOKEN and
	 * PACKID. Both must be put as strings, because a missing key makes getString return null and
	 * String.replace throw. A filter is appended only when one is given and the URL already
	 * contains "&filter".
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		
		if ((parameters.getString(Parameters.FILTER) != null) && mUrl.contains("&filter")) {
            mUrl = mUrl + "&filter=" + parameters.getString(Parameters.FILTER);
        }
		
		return mUrl.replace("{token}", parameters.getString(Parameters.TOKEN))
		.replace("{id}", parameters.getString(Parameters.PACKID));
	}

}
