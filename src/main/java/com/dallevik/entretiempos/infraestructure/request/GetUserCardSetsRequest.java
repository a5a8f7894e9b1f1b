/*
 * Fetches the card sets owned by one user as a JSON array with GET.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

/**
 * users/{id}/cardSets
 */
public class GetUserCardSetsRequest extends BaseArrayJsonRequest {

	protected final static String TAG = GetUserCardSetsRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("users/{id}/cardSets?access_token={token}");

	public static class Parameters {
		public static final String ID = "id";
		public static final String TOKEN = "token";
	}

	public GetUserCardSetsRequest(Bundle parameters, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}

	/**
	 * The id is read as a long and turned into decimal text, so 42 gives users/42/cardSets. The
	 * token must be present as a String, or replace throws NullPointerException.
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{id}", String.valueOf(parameters.getLong(Parameters.ID)))
				.replace("{token}", parameters.getString(Parameters.TOKEN));
	}
}
