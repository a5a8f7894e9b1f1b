/*
 * Sends the result of a finished match with PUT to the match's own URL, the same path
 * GetMatchRequest reads with GET.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

public class EndMatchRequest extends BaseJsonRequest {

	protected final static String TAG = EndMatchRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("matches/{id}?access_token={token}");

	/**
	 * Keys for the bundle passed to the base request; MATCH_ID and TOKEN are also used to build
	 * the URL.
	 */
	public static class Parameters {
		public static final String MATCH_ID = "matchId";
		public static final String TIME = "time";
		public static final String POINTS = "points";
		public static final String CARD_SET_ID = "cardSetId";
		public static final String CORRECT_CARDS = "correct_cards";
		public static final String INCORRECT_CARDS = "incorrect_cards";
        public static final String CONSECUTIVE_CARDS = "consecutives";
		public static final String HAS_USE_MULTIPLIER = "multipliers";
		public static final String EXPIRED = "expired";
		public static final String TOKEN = "token";
		public static final String STATUS = "status";
	}

	public EndMatchRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.PUT, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}

	/**
	 * Unlike GetMatchRequest, which reads its id with getLong, this method reads the match id with
	 * getString, so the id must be put as a String. A long under that key makes getString return
	 * null, and replace then throws NullPointerException.
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{token}", parameters.getString(Parameters.TOKEN))
		.replace("{id}", parameters.getString(Parameters.MATCH_ID));
	}
}
