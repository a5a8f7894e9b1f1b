/*
 * Fetches the featured list as a JSON array with GET, passing the access token in the query
 * string.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

public class FeatureRequest extends BaseArrayJsonRequest {

	protected final static String TAG = FeatureRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("Featureds?access_token={token}");

	public static class Parameters {
		public static final String TOKEN = "token";
	}

	public FeatureRequest(Bundle parameters, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getUrlWithParameters(parameters), parameters,
				listener, errorListener);
	}


	/**
	 * Only {token} is replaced; a missing TOKEN makes getString return null, and String.replace
	 * then throws.
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{token}", parameters.getString(Parameters.TOKEN));

	}

}
