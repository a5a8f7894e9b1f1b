/*
 * Fetches a user's history with GET as a single JSON object, not an array.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

/**
 * Historial
 */
public class HistoryRequest extends BaseJsonRequest {

	protected final static String TAG = HistoryRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("users/{id}/history?access_token={token}");

	/**
	 * ID must be put as a long and TOKEN as a String; the whole bundle also goes to the base
	 * request.
	 */
	public static class Parameters {
		public static final String ID = "id";
		public static final String TOKEN = "token";
	}

	public HistoryRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getUrlWithParameters(parameters), parameters, listener, errorListener);
	}

	/**
	 * An absent ID is read as 0 by getLong, giving users/0/history. An absent TOKEN makes replace
	 * throw NullPointerException.
	 */
	protected static String getUrlWithParameters(Bundle parameters) {
		return mUrl.replace("{id}", String.valueOf(parameters.getLong(Parameters.ID)))
		.replace("{token}", parameters.getString(Parameters.TOKEN));
	}

}
