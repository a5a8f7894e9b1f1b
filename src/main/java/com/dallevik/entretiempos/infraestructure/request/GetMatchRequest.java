/*
 * Reads one match as a JSON object with GET, by match id and access token.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class GetMatchRequest extends BaseJsonRequest {

	protected final static String TAG = GetMatchRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("matches/{id}?access_token={token}");

	public static class Parameters {
		public static final String ID = "id";
		public static final String TOKEN = "token";
	}

	public GetMatchRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}

	/**
	 * The id comes from getLong, so callers must put it as a long; an absent id gives 0 and the
	 * path matches/0. Replacing {id} before {token} cannot change the result, because the decimal
	 * text of a number never contains "{token}".
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{id}", String.valueOf(parameters.getLong(Parameters.ID)))
		.replace("{token}", parameters.getString(Parameters.TOKEN));
	}
}
