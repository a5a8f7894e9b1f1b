/*
 * Posts a request for the user to continue a match, to an endpoint addressed by user id rather
 * than match id.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class ContinueMatchRequest extends BaseJsonRequest {

	protected final static String TAG = ContinueMatchRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("users/{id}/continuePlaying?access_token={token}");

	/**
	 * Only USER_ID and TOKEN shape the URL; the other keys travel in the bundle handed to the base
	 * request.
	 */
	public static class Parameters {
		public static final String MATCH_ID = "matchId";
		public static final String USER_ID = "userId";
		public static final String TOKEN = "token";
		public static final String PRICE = "price";
		public static final String RESPONSE = "response";
	}

	public ContinueMatchRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}

	/**
	 * Both values are read with getString, so the user id must be stored as a String. For example,
	 * userId "7" and token "abc" give users/7/continuePlaying?access_token=abc after the base URL.
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{token}", parameters.getString(Parameters.TOKEN))
		.replace("{id}", parameters.getString(Parameters.USER_ID));
	}
}
