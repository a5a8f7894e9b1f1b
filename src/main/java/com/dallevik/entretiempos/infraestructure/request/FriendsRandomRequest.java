/*
 * Fetches a JSON array of friends for one user with GET, addressed by user id and authenticated by
 * access token.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

// users/{id}/friendsRandom
public class FriendsRandomRequest extends BaseArrayJsonRequest {

	protected final static String TAG = FriendsRandomRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("users/{id}/friendsRandom?access_token={token}");

	public static class Parameters {
		public static final String ID = "id";
		public static final String TOKEN = "token";
	}

	public FriendsRandomRequest(Bundle parameters, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}

	/**
	 * The id is read with getLong and turned into text, so it must be put as a long; a missing id
	 * becomes 0 and yields users/0/friendsRandom. The token must be a non-null String, or replace
	 * throws.
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{id}", String.valueOf(parameters.getLong(Parameters.ID)))
				.replace("{token}", parameters.getString(Parameters.TOKEN));
	}
}
